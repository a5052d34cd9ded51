package com.lordetor.utils.net;

/**
 * Failure is reported by throwing, not by a return value.
 */
public interface IAuthenticateIF {
	/**
	 * Authenticate a user and a password
	 * @param user
	 * @param password
	 */
	void authenticate(String user, String password) throws Exception;
}

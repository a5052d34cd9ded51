package com.lordetor.utils.network;

/**
 * 所有connection (主要指client site) 如果需要认证,应该实现这个接口
 * 对于不同的连接,认证的方法是不一样的
 * 仅仅需要username:password这些东西
 * 
 */
public interface IAuthenticateIF{
	/**
	 * Failure is signalled by throwing; any checked Exception may be thrown.
	 */
	void authenticate(String user, String pass) throws Exception;
}

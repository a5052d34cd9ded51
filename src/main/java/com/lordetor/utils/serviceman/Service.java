package com.lordetor.utils.serviceman;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Service interface <br>
 */
public interface Service extends Remote {

	/**
	 * Start server
	 * 
	 * @throws RemoteException if a remote/network error occurs
	 */
	public void start() throws RemoteException;

	/**
	 * Stop server
	 * 
	 * @throws RemoteException if a remote/network error occurs
	 */
	public void stop() throws RemoteException;

	/**
	 * Restart server
	 * 
	 * @throws RemoteException if a remote/network error occurs
	 */
	public void restart() throws RemoteException;

	/**
	 * Get Current server state
	 *
	 * @return Current server state
	 * @throws RemoteException if a remote/network error occurs
	 */
	public String getState() throws RemoteException;

	/**
	 * Get the console prompt
	 *
	 * @return Prompt (String)
	 * @throws RemoteException if a remote/network error occurs
	 */
	public String getConsolePrompt() throws RemoteException;

	/**
	 * Stops server
	 *
	 * @throws RemoteException if a remote/network error occurs
	 */
	public void stopServer() throws RemoteException;
	
	/**
	 * Every method of this Remote interface must declare RemoteException, or RMI refuses to export
	 * it.
	 */
	public void reloadConfig() throws RemoteException;
	
	public void refresh() throws RemoteException;
	
	public void serviceCommand(String command) throws RemoteException;
}

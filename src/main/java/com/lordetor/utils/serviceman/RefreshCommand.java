/*
 * Command that asks the ServiceRunner instance to refresh and then exits with status 1; on a
 * RemoteException it prints the trace and does not exit.
 */
package com.lordetor.utils.serviceman;

import java.rmi.RemoteException;

/**
 * RefreshCommand class.
 * 
 */
class RefreshCommand extends ServiceCommand {

	/**
	 * Constructor for RefreshCommand.
	 */
	protected RefreshCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.serviceman.ServiceCommand#doit()
	 */
	@Override
	void doit() {
		try {
			ServiceRunner rn = ServiceRunner.getInstance();
			rn.refresh();
			System.exit(1);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
}

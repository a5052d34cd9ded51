/*
 * Command that turns console mode off on the ServiceRunner instance, tears down its log viewer and
 * exits with status 1; a RemoteException is printed instead.
 */
package com.lordetor.utils.serviceman;

import java.rmi.RemoteException;

/**
 * ConsoleCommand class <br>
 *  
 */
class ConsoleCommand extends ServiceCommand {

	/**
	 * Constructor for ConsoleCommand.
	 */
	protected ConsoleCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.serviceman.ServiceCommand#doit()
	 */
	@Override
	void doit() {
		try {
			ServiceRunner rn = ServiceRunner.getInstance();
			rn.console(false);
			rn.tearDownLogViewer();

			System.exit(1);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
}

package com.lordetor.utils.serviceman;

import java.rmi.RemoteException;

/**
 * MenuCommand class <br>
 * Console menu of commands
 */
class MenuCommand extends ServiceCommand {

	/**
	 * Constructor for MenuCommand.
	 */
	protected MenuCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.serviceman.ServiceCommand#doit()
	 */
	@Override
	void doit() {
		try {
			ServiceRunner rn = ServiceRunner.getInstance();
			rn.menu();
			rn.tearDownLogViewer();

			// Exits with status 1 after the menu and log viewer teardown, even when both succeed.
			System.exit(1);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
}

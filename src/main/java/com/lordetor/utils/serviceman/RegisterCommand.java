package com.lordetor.utils.serviceman;

import java.rmi.RemoteException;

/**
 * RegisterCommand class.
 * 
 */
class RegisterCommand extends ServiceCommand {

	/**
	 * Constructor for RegisterCommand.
	 */
	protected RegisterCommand() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.lordetor.utils.serviceman.ServiceCommand#doit()
	 */
	@Override
	void doit() {
		try {
			ServiceRunner rn = ServiceRunner.getInstance();
			// Unlike the other commands, this one does not call System.exit after its action.
			rn.registerServer();
		} catch (RemoteException ex) {
			// there isn't much we can do at this point
			ex.printStackTrace();
		}
	}
}

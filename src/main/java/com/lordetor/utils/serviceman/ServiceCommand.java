package com.lordetor.utils.serviceman;

/**
 * ServiceCommand class <br>
 *  
 */
abstract class ServiceCommand {

	/**
	 * Constructor for ServiceCommand.
	 */
	protected ServiceCommand() {
		// Subclasses must be in this package, because doit is package-private.
		super();
	}

	/**
	 * Definition of body (executable code)
	 */
	abstract void doit();
}

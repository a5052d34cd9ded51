package com.lordetor.utils.examples;

import com.lordetor.utils.serviceman.ApplicationBase;

/**
 * The shortest application: ApplicationBase's own command shell, run by ServiceRunner or at the keyboard.
 */
public class ExampleApplication extends ApplicationBase {
	private static ExampleApplication instance;

	/**
	 * Creates the single instance on first use; synchronized so two threads never build two.
	 */
	public static synchronized ExampleApplication getInstance() {
		if (instance == null) {
			instance = new ExampleApplication();
		}
		return instance;
	}

	public static void main(String[] args) {
		// Passes the first argument to mainHelper, or null when none is given.
		mainHelper(getInstance(), args.length > 0 ? args[0] : null);
	}
}

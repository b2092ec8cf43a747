package com.briviza.ops.hashpack;

import java.util.ResourceBundle;

/**
 * Resources class.
 *
 */
public class Resources {

	/** messages resource bundle */
	private static ResourceBundle messageResource;

	/** error resource bundle */
	private static ResourceBundle errorResource;

	/**
	 * Gets message resource bundle.
	 *
	 * @return the {@link ResourceBundle}
	 */
	public static ResourceBundle getMessageResource() {
		// Lazy load with no synchronization; concurrent first calls may each load the bundle,
		// which is harmless since the result is the same.
		if (messageResource == null) {
			messageResource = ResourceBundle
					.getBundle("hashpack-messages");
		}
		return messageResource;
	}

	/**
	 * Gets error resource bundle.
	 *
	 * @return the {@link ResourceBundle}
	 */
	public static ResourceBundle getErrorResource() {
		if (errorResource == null) {
			// Loads the same bundle name as the message resource, so message and error keys share
			// one bundle.
			errorResource = ResourceBundle.getBundle("hashpack-messages");
		}
		return errorResource;
	}

	/**
	 * Private Constructor : utils class.
	 *
	 */
	private Resources() {
		super();
	}
}

package com.briviza.ops.hashpack;

import java.text.MessageFormat;

/**
 * Checks that a pack name is a plain file name.
 *
 */
public class NameValidator {

	/**
	 * Checks a pack name.
	 *
	 * @param name
	 *            The name
	 * @throws IllegalArgumentException
	 *             If the name is null, empty, holds a separator or is a
	 *             relative directory name
	 */
	public void check(final String name) {
		// Both separators are rejected on every platform, and "." or ".." would name a directory,
		// so a pack name cannot point outside its folder.
		if (name == null || name.length() == 0 || name.indexOf('/') >= 0
				|| name.indexOf('\\') >= 0 || ".".equals(name)
				|| "..".equals(name)) {
			final String message = MessageFormat.format(Resources
					.getErrorResource().getString("hashpack-err-008"),
					new Object[] { name });
			throw new IllegalArgumentException(message);
		}
	}
}

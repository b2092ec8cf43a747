package com.briviza.ops.hashpack;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose path relative to a root directory matches an
 * Ant-style pattern: <code>**</code> stands for any folders, <code>*</code>
 * for any characters in one name and <code>?</code> for one character.
 *
 */
public class GenericFileFilter implements FileFilter {

	/** The root directory */
	private final File root;

	/** The pattern as a regular expression */
	private final Pattern pattern;

	/**
	 * Constructor.
	 *
	 * @param root
	 *            The root directory
	 * @param pattern
	 *            The Ant-style pattern
	 */
	public GenericFileFilter(final File root, final String pattern) {
		this.root = root;
		final StringBuffer regex = new StringBuffer();
		for (int index = 0; index < pattern.length(); index++) {
			final char c = pattern.charAt(index);
			if (pattern.startsWith("**/", index)) {
				regex.append("(.*/)?");
				index += 2;
			} else if (pattern.startsWith("**", index)) {
				regex.append(".*");
				index++;
			} else if (c == '*') {
				regex.append("[^/]*");
			} else if (c == '?') {
				regex.append("[^/]");
			} else {
				// Quoting each remaining character keeps regex metacharacters such as "." literal.
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		this.pattern = Pattern.compile(regex.toString());
	}

	/** {@inheritDoc} */
	public boolean accept(final File file) {
		// matches() requires the whole relative name to fit the pattern, not just a part of it.
		return this.pattern.matcher(ToolSet.getRelativeFileName(this.root, file))
				.matches();
	}
}

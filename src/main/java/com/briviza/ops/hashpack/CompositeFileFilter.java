package com.briviza.ops.hashpack;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accepts a file that any of its filters accepts.
 *
 */
public class CompositeFileFilter implements FileFilter {

	/** The filters */
	private final List fileFilters = new ArrayList();

	/**
	 * Adds a filter.
	 *
	 * @param fileFilter
	 *            The {@link FileFilter}
	 */
	public void addFileFilter(final FileFilter fileFilter) {
		this.fileFilters.add(fileFilter);
	}

	/** {@inheritDoc} */
	public boolean accept(final File file) {
		// Filters are asked in the order they were added, and the first one that accepts ends the
		// loop. With no filter added, every file is rejected.
		for (final Iterator i = this.fileFilters.iterator(); i.hasNext();) {
			if (((FileFilter) i.next()).accept(file)) {
				return true;
			}
		}
		return false;
	}
}

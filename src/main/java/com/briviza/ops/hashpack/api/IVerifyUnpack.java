package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.io.IOException;

/**
 * Interface shared by verify and unpack mechanisms.
 *
 */
public interface IVerifyUnpack {

	/**
	 * Loads the hash codes list <code>name.lst</code> of a directory.
	 *
	 * @param directory
	 *            The directory
	 * @param name
	 *            The name
	 * @return the {@link IHashCodes}
	 * @throws IOException
	 */
	IHashCodes loadHashCodes(File directory, String name) throws IOException;

	/**
	 * Saves a report as <code>name-report.xml</code> in a directory.
	 *
	 * @param report
	 *            The {@link IReport}
	 * @param directory
	 *            The directory
	 * @param name
	 *            The name
	 * @throws IOException
	 */
	void saveReport(IReport report, File directory, String name)
			throws IOException;
}

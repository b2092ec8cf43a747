package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.report.IReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * High level interface for unpack mechanism.
 *
 */
public interface IUnpack extends IShared, IVerifyUnpack {

	/**
	 * Verifies pack is well formed
	 *
	 * @param file
	 *            The pack {@link File}
	 * @param entryPassword
	 *            the entry password
	 * @return the {@link IReport}
	 * @throws FileNotFoundException
	 */
	IReport verify(File file, String entryPassword)
			throws FileNotFoundException;

	/**
	 * Unpacks a package
	 *
	 * @param file
	 *            The pack {@link File}
	 * @param entryPassword
	 *            the entry password
	 * @param directory
	 *            The target {@link File} destination directory
	 * @param flatSubdirectoryName
	 *            Tells if subdirectories name should be kept
	 * @return the {@link IReport}
	 * @throws IOException
	 */
	IReport unpack(File file, String entryPassword, File directory,
			boolean flatSubdirectoryName) throws IOException;

}

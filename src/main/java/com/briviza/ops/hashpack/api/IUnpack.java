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
	 * @param name
	 *            the pack name
	 * @return the {@link IReport}
	 * @throws FileNotFoundException
	 */
	IReport verify(File file, String name)
			throws FileNotFoundException;

	/**
	 * Unpacks a package
	 *
	 * @param file
	 *            The pack {@link File}
	 * @param name
	 *            the pack name
	 * @param directory
	 *            The target {@link File} destination directory
	 * @param overwrite
	 *            Tells if existing files may be overwritten
	 * @return the {@link IReport}
	 * @throws IOException
	 */
	IReport unpack(File file, String name, File directory,
			boolean overwrite) throws IOException;

}

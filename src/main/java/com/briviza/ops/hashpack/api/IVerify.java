package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;

import java.io.File;

/**
 * High level interface for verify mechanism.
 *
 */
public interface IVerify extends IShared, IVerifyUnpack {

	/**
	 * Verifies the files of a directory against hash codes.
	 *
	 * @param hashCodes
	 *            The {@link IHashCodes}
	 * @param directory
	 *            The directory
	 * @return the {@link IReport}
	 */
	IReport verify(IHashCodes hashCodes, File directory);
}

package com.briviza.ops.hashpack.report;

import com.briviza.ops.hashpack.service.Result;

import java.util.Map;

/**
 * The result of a verification.
 *
 */
public interface IReport {

	/**
	 * @return true when the check code and every file are valid
	 */
	boolean isSuccessfull();

	/**
	 * @return the map of file names to their {@link Result}
	 */
	Map getDetail();

	/**
	 * @return the {@link Result} of the check code
	 */
	Result getCheckCodeResult();
}

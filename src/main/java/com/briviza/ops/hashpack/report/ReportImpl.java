package com.briviza.ops.hashpack.report;

import com.briviza.ops.hashpack.service.Result;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation of {@link IReport}.
 *
 */
public class ReportImpl implements IReport {

	/** file names to results */
	private Map detail;

	/** check code result */
	private Result checkCodeResult;

	/** date of the verification, when known */
	private Calendar date;

	/** {@inheritDoc} */
	public boolean isSuccessfull() {
		// The check code must be valid before any file counts; a null check code result fails
		// here.
		if (!Result.VALID_HASH_CODE.equals(this.checkCodeResult)) {
			return false;
		}
		// Throws NullPointerException if no detail map was set; an empty map with a valid check
		// code counts as success.
		for (final Iterator i = this.detail.values().iterator(); i.hasNext();) {
			if (!Result.VALID_HASH_CODE.equals(i.next())) {
				return false;
			}
		}
		return true;
	}

	/** {@inheritDoc} */
	public Map getDetail() {
		// Returns the stored map itself, so changes to it show in isSuccessfull.
		return this.detail;
	}

	/**
	 * @param detail
	 *            the map of file names to results to set
	 */
	public void setDetail(final Map detail) {
		this.detail = detail;
	}

	/** {@inheritDoc} */
	public Result getCheckCodeResult() {
		return this.checkCodeResult;
	}

	/**
	 * @param checkCodeResult
	 *            the check code result to set
	 */
	public void setCheckCodeResult(final Result checkCodeResult) {
		this.checkCodeResult = checkCodeResult;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(final Calendar date) {
		this.date = date;
	}
}

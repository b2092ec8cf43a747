/*
 * Verifies a directory against a loaded hash code list. Each listed name becomes a file under the
 * directory, and the verify services check those files against their expected codes. The results
 * come back keyed by file and are put back under their listed names in a sorted map. The check
 * code of the list is verified on its own, and both results go into the report that is returned.
 */
package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.api.IVerify;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.ReportImpl;
import com.briviza.ops.hashpack.service.IVerifyServices;
import com.briviza.ops.hashpack.service.impl.VerifyServicesImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation for Verify mechanism.
 *
 */
public class VerifyImpl extends AbstractVerifyUnpack implements IVerify {

	/** Logger */
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	/**
	 * Constructor.
	 *
	 */
	public VerifyImpl() {
		// The services are created here as verify services, which is what lets verify cast
		// getServices() to IVerifyServices.
		super(new VerifyServicesImpl());
	}

	/** {@inheritDoc} */
	public IReport verify(final IHashCodes hashCodes, final File directory) {
		final IVerifyServices services = (IVerifyServices) getServices();

		// each listed name becomes a file of the directory
		final Map files = new HashMap();
		// Reverse lookup from each built file back to its listed name, used once the results come
		// back keyed by file.
		final Map names = new HashMap();
		for (final Iterator i = hashCodes.getHashCodes().entrySet().iterator(); i
				.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			final File file = new File(directory, (String) entry.getKey());
			files.put(file, entry.getValue());
			names.put(file, entry.getKey());
		}

		// results go back under the listed names
		final Map detail = new TreeMap();
		// The version stored in the list is passed, not this tool's own version.
		final Map results = services.verifyHashCodes(files, hashCodes
				.getToolVersion());
		// The TreeMap sorts the detail by listed name, so "a/x.txt" comes before "b.txt" whatever
		// order the services return.
		for (final Iterator i = results.entrySet().iterator(); i.hasNext();) {
			final Map.Entry entry = (Map.Entry) i.next();
			detail.put(names.get(entry.getKey()), entry.getValue());
		}

		final ReportImpl report = new ReportImpl();
		report.setDetail(detail);
		report.setCheckCodeResult(verifyCheckCode(hashCodes, services));

		// The failure is only logged; the report is returned either way, and the caller must read
		// it.
		if (!report.isSuccessfull() && LOGGER.isLoggable(Level.SEVERE)) {
			LOGGER.log(Level.SEVERE, Resources.getErrorResource().getString(
					"hashpack-err-032"));
		}
		return report;
	}
}

package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IVerifyUnpack;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.hashcodes.dao.HashCodesReaderFactoryImpl;
import com.briviza.ops.hashpack.hashcodes.dao.IHashCodesReader;
import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.report.dao.v1_0.ReportWriterImpl;
import com.briviza.ops.hashpack.service.IServices;
import com.briviza.ops.hashpack.service.IVerifyServices;
import com.briviza.ops.hashpack.service.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation shared by Verify and Unpack mechanisms.
 *
 */
abstract class AbstractVerifyUnpack extends AbstractShared implements
		IVerifyUnpack {

	/** Logger */
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	/**
	 * Opens a new stream on the same hash codes list at each call.
	 */
	interface InputStreamCreator {

		/**
		 * @return a new stream
		 * @throws IOException
		 */
		InputStream createInputStream() throws IOException;
	}

	/**
	 * Constructor.
	 *
	 * @param services
	 *            The {@link IServices}
	 */
	public AbstractVerifyUnpack(final IServices services) {
		super(services);
	}

	/**
	 * Loads hash codes: a first stream gives the list version, a second one
	 * is read by the reader of that version.
	 *
	 * @param creator
	 *            The {@link InputStreamCreator}
	 * @return the {@link IHashCodes}
	 * @throws IOException
	 */
	protected IHashCodes loadHashCodes(final InputStreamCreator creator)
			throws IOException {
		IHashCodesReader reader;
		// The list is read twice. The first stream only serves to find the version and may be
		// consumed by it, so a fresh stream is opened for the reader. Each stream is closed even
		// when reading fails.
		InputStream in = creator.createInputStream();
		try {
			reader = new HashCodesReaderFactoryImpl().getHashCodesReader(in);
		} catch (final InstantiationException e) {
			// InstantiationException means no reader was found for the version. It becomes an
			// IOException, with the original as cause, to fit the throws clause.
			final IOException ioException = new IOException(e.getMessage());
			ioException.initCause(e);
			throw ioException;
		} finally {
			in.close();
		}
		in = creator.createInputStream();
		try {
			return reader.read(in);
		} finally {
			in.close();
		}
	}

	/** {@inheritDoc} */
	public IHashCodes loadHashCodes(final File directory, final String name)
			throws IOException {
		final File file = new File(directory, name + ".lst");
		// Fails with a readable message before any stream is opened. Each call of the creator
		// reopens the same file.
		ToolSet.checkCanRead(file);
		return loadHashCodes(new InputStreamCreator() {
			public InputStream createInputStream() throws IOException {
				return new FileInputStream(file);
			}
		});
	}

	/**
	 * Verifies the check code of hash codes: by signature against their
	 * certificate when they hold one, else by digest.
	 *
	 * @param hashCodes
	 *            The {@link IHashCodes}
	 * @param services
	 *            The {@link IVerifyServices}
	 * @return the {@link Result}
	 */
	protected Result verifyCheckCode(final IHashCodes hashCodes,
			final IVerifyServices services) {
		// When a certificate is present, the check code is verified as a signature with it;
		// otherwise it is verified as a digest. The list's tool version is passed in both cases.
		if (hashCodes.getCertificate() != null) {
			return services.verifyCheckCode(hashCodes.getHashCodes(), hashCodes
					.getCheckCode(), hashCodes.getCertificate(), hashCodes
					.getToolVersion());
		}
		return services.verifyCheckCode(hashCodes.getHashCodes(), hashCodes
				.getCheckCode(), hashCodes.getToolVersion());
	}

	/** {@inheritDoc} */
	public void saveReport(final IReport report, final File directory,
			final String name) throws IOException {
		final File file = new File(directory, name + "-report.xml");
		// FileOutputStream truncates, so an existing report of the same name is replaced.
		final OutputStream out = new FileOutputStream(file);
		try {
			new ReportWriterImpl().write(out, report);
		} finally {
			// Closed in finally so the file is released even when writing fails. The log line
			// below runs only after a successful write.
			out.close();
		}
		if (LOGGER.isLoggable(Level.INFO)) {
			final String message = MessageFormat.format(Resources
					.getMessageResource().getString("hashpack-020"),
					new Object[] { ToolSet.getFileName(file) });
			LOGGER.log(Level.INFO, message);
		}
	}
}

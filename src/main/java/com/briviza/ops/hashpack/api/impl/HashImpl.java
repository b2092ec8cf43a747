/*
 * Hashes a set of files under a root directory and writes the result as a list file. Both
 * computeHashCodes variants first check that the root is a readable directory and that each file
 * lies below it, then let the IHashServices compute one hash per file and a check code over that
 * map. The map is turned into a HashCodesImpl keyed by paths relative to root. The keyed variant
 * builds the check code with the key store's private key and attaches its certificate.
 * saveHashCodes serializes any result to "<name>.lst".
 */
package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.NameValidator;
import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IHash;
import com.briviza.ops.hashpack.hashcodes.HashCodesImpl;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.keystore.IKeyStore;
import com.briviza.ops.hashpack.service.IHashServices;
import com.briviza.ops.hashpack.service.impl.HashServicesImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation for Hash mechanism.
 *
 */
public class HashImpl extends AbstractHashPack implements IHash {

	/** logger */
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	/**
	 * Constructor.
	 *
	 */
	public HashImpl() {
		// The default constructor wires in HashServicesImpl.
		this(new HashServicesImpl());
	}

	/**
	 * Constructor.
	 *
	 * @param services
	 *            The {@link IHashServices}
	 */
	public HashImpl(final IHashServices services) {
		super(services);
	}

	/**
	 * @return inner service object
	 */
	private IHashServices getHashServices() {
		// The cast holds because each constructor here passes an IHashServices up to the
		// superclass.
		return (IHashServices) super.getServices();
	}

	/** {@inheritDoc} */
	public IHashCodes computeHashCodes(final File root, final File[] files)
			throws IOException {

		// check access
		ToolSet.checkIsDirectory(root);
		// checkFiles below throws if any file is missing, unreadable or outside the canonical root
		// path.
		ToolSet.checkCanRead(root);

		// check files
		checkFiles(root, files);

		// compute hash codes
		final Map hashCodes = getHashServices().computeHashCodes(files);

		// create hash code object
		return convertMapToHashCodes(root, hashCodes, getHashServices()
				.computeCheckCode(hashCodes));
	}

	/** {@inheritDoc} */
	public IHashCodes computeHashCodes(final File root, final File[] files,
			final IKeyStore keyInfo) throws IOException, InvalidKeyException,
			CertificateException {

		// check access
		ToolSet.checkIsDirectory(root);
		ToolSet.checkCanRead(root);

		// check files
		checkFiles(root, files);

		// check certificate
		if (keyInfo.getCertificate() == null) {
			// The certificate is checked before any hashing, so a key store without one fails
			// early.
			throw new CertificateException();
		}

		// compute hash codes
		final Map hashCodes = getHashServices().computeHashCodes(files);

		// create hash code object
		final HashCodesImpl result = convertMapToHashCodes(root, hashCodes,
				getHashServices().computeCheckCode(hashCodes,
						keyInfo.getPrivateKey()));

		// set certificate
		result.setCertificate(keyInfo.getCertificate());

		return result;
	}

	/** {@inheritDoc} */
	public void saveHashCodes(final IHashCodes hashCodes, final File file,
			final String name) throws IOException {

		// check file
		ToolSet.checkIsDirectory(file);
		// The file argument must be a writable directory, and the name is validated before any
		// output file is created.
		ToolSet.checkCanWrite(file);

		// check name
		new NameValidator().check(name);

		// output name
		final File outName = new File(file, name + ".lst");

		// serialize
		final OutputStream outStream = new FileOutputStream(outName);
		try {
			// The writer is requested for list format version 1.0.
			getHashCodesWriter().write(outStream, hashCodes);

			// info
			if (LOGGER.isLoggable(Level.INFO)) {
				final String message = MessageFormat.format(Resources
						.getMessageResource().getString("hashpack-035"),
						new Object[] { ToolSet.getFileName(outName) });
				LOGGER.log(Level.INFO, message);
			}
		} finally {
			// Closing in finally releases the file even when writing throws.
			outStream.close();
		}
	}
}

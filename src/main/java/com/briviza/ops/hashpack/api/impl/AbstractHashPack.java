package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.CompositeFileFilter;
import com.briviza.ops.hashpack.GenericFileFilter;
import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.api.IHashPack;
import com.briviza.ops.hashpack.hashcodes.HashCodesImpl;
import com.briviza.ops.hashpack.hashcodes.dao.HashCodesWriterFactoryImpl;
import com.briviza.ops.hashpack.hashcodes.dao.IHashCodesWriter;
import com.briviza.ops.hashpack.hashcodes.dao.IHashCodesWriterFactory;
import com.briviza.ops.hashpack.keystore.IKeyStore;
import com.briviza.ops.hashpack.keystore.dao.IKeyStoreReader;
import com.briviza.ops.hashpack.keystore.dao.jks.JKSKeyStoreReader;
import com.briviza.ops.hashpack.keystore.dao.pkcs12.PKCS12KeyStoreReader;
import com.briviza.ops.hashpack.service.IServices;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation for Hash and Pack mechanism.
 *
 */
abstract class AbstractHashPack extends AbstractShared implements IHashPack {

	/** Logger */
	private static Logger LOGGER = Logger.getLogger("log.hashpack");

	/** {@link IHashCodesWriterFactory} */
	private IHashCodesWriterFactory hashCodesWriterFactory;

	/**
	 * Constructor.
	 *
	 * @param services
	 *            The {@link IServices}
	 */
	public AbstractHashPack(final IServices services) {
		super(services);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.briviza.ops.hashpack.api.IHashPack#getFiles(java.io.File,
	 *      java.lang.String[], java.lang.String[])
	 */
	public File[] getFiles(final File root, final String[] includes,
			final String[] excludes) throws FileNotFoundException,
			SecurityException {

		if (root == null) {
			throw new NullPointerException();
		}

		// check root existence and access
		ToolSet.checkIsDirectory(root);

		FileFilter includeFilter;

		// A null or empty include list leaves the filter null, and then the walk below never runs,
		// so no files are returned whatever the excludes say.
		if (includes != null && includes.length != 0) {

			// init composite file filter
			final CompositeFileFilter compositeIncludeFilter = new CompositeFileFilter();

			// add file filters from end of list to beginning of lists
			for (int index = includes.length - 1; index >= 0; index--) {
				// create a generic filters
				final FileFilter filter = new GenericFileFilter(root,
						includes[index]);

				// add filter to composite filter
				compositeIncludeFilter.addFileFilter(filter);
			}

			// parameterize includes
			includeFilter = compositeIncludeFilter;

		} else {
			// no includes
			includeFilter = null;
		}

		// excludes
		FileFilter excludeFilter;

		if (excludes != null && excludes.length != 0) {

			// init composite file filter
			final CompositeFileFilter compositeExcludeFilter = new CompositeFileFilter();

			// add file filters from end of list to beginning of lists
			for (int index = excludes.length - 1; index >= 0; index--) {

				// create a generic filter
				final FileFilter filter = new GenericFileFilter(root,
						excludes[index]);

				// add filter to composite filter
				compositeExcludeFilter.addFileFilter(filter);
			}

			// parameterize excludes
			excludeFilter = compositeExcludeFilter;

		} else {
			// no exclusions
			excludeFilter = null;
		}

		if (LOGGER.isLoggable(Level.INFO)) {
			final String message = Resources.getMessageResource().getString(
					"hashpack-009");
			LOGGER.log(Level.INFO, message);
		}

		// select only file with include filters
		final Set<File> selectedFiles = new HashSet<File>();

		// if include filters are given
		if (includeFilter != null) {

			// use stack to browse file hierarchy
			final Stack<File> stack = new Stack<File>();
			// Depth-first walk; children are pushed in reverse so they pop in listing order.
			// Directories themselves are never tested against the filters, only regular files.
			stack.push(root);

			// while we have element
			while (!stack.isEmpty()) {

				// get the next file
				final File file = stack.pop();

				// if file is a directory, we must browse
				if (file.isDirectory()) {

					// push all files
					final File[] files = file.listFiles();

					// listFiles returns null for a directory that cannot be listed
					if (files == null) {
						final String message = MessageFormat.format(Resources
								.getErrorResource().getString("hashpack-err-005"),
								new Object[] { ToolSet.getFileName(file) });
						throw new FileNotFoundException(message);
					}

					// add file in reverse order
					for (int index = files.length - 1; index >= 0; index--) {
						stack.push(files[index]);
					}
				} else {

					// file is a normal file
					// if file matches include filter and is not excluded
					if (includeFilter.accept(file)
							&& (excludeFilter == null || !excludeFilter.accept(file))) {

						// The set drops duplicates, but the array returned below has no guaranteed
						// order.
						selectedFiles.add(file);

						if (LOGGER.isLoggable(Level.INFO)) {
							final String message = MessageFormat.format(
									Resources.getMessageResource().getString(
											"hashpack-010"), ToolSet
											.getFileName(file));
							LOGGER.log(Level.INFO, message);
						}
					} else {

						if (LOGGER.isLoggable(Level.INFO)) {

							final String message = MessageFormat
									.format(Resources.getMessageResource()
											.getString("hashpack-011"),
											ToolSet.getFileName(file));
							LOGGER.log(Level.INFO, message);
						}
					}
				}
			}
		}

		return selectedFiles.toArray(new File[0]);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.briviza.ops.hashpack.api.IHashPack#loadKeyStore(java.io.File,
	 *      java.lang.String, char[], java.lang.String, char[])
	 */
	public IKeyStore loadKeyStore(final File file, final String type,
			final char[] filePwd, final String alias, final char[] entryPwd)
			throws IOException {

		// null check
		if (file == null || type == null || filePwd == null) {
			// The alias and entry password may be null here; only file, type and store password
			// are required.
			throw new NullPointerException();
		}

		// init reader
		IKeyStoreReader reader = null;

		// find the right reader
		if (PKCS12_KEYSTORE_FORMAT.equals(type)) {
			reader = new PKCS12KeyStoreReader();
		} else if (JKS_KEYSTORE_FORMAT.equals(type)) {
			reader = new JKSKeyStoreReader();
		}

		// The type must equal one of the two format constants exactly, case included; any other
		// value is rejected.
		if (reader == null) {

			// error: a reader must be found
			final String message = MessageFormat.format(Resources
					.getErrorResource().getString("hashpack-err-027"),
					new Object[] { type });
			throw new IllegalArgumentException(message);
		}

		// read the store
		final InputStream stream = new FileInputStream(file);
		// Every failure, including an expired or not-yet-valid certificate, is rethrown as an
		// IOException that keeps the original cause; the stream is closed either way.
		try {
			final IKeyStore keyStore = reader.readKeyStore(stream, filePwd,
					alias, entryPwd);

			// check certificate validity
			ToolSet.checkCertificateValidity(keyStore.getCertificate());

			// return key store
			return keyStore;
		} catch (final Exception e) {

			// rethrow encapsulated exception
			final String message = MessageFormat.format(Resources
					.getErrorResource().getString("hashpack-err-028"),
					new Object[] { e.getMessage() });
			// IOException gets its cause through initCause because this code uses the message-only
			// constructor.
			final IOException ioException = new IOException(message);
			ioException.initCause(e);
			throw ioException;
		} finally {
			stream.close();
		}
	}

	/**
	 * Checks that file list belongs to root directory.
	 *
	 * @param root
	 *            The root directory
	 * @param files
	 *            The file list
	 * @throws FileNotFoundException
	 */
	protected void checkFiles(final File root, final File[] files)
			throws FileNotFoundException {

		// folder
		final String canonicalRootName = ToolSet.getFileName(root);

		// check files
		for (int index = files.length - 1; index >= 0; index--) {
			final File file = files[index];

			// check file can be read
			ToolSet.checkFileExist(file);
			ToolSet.checkCanRead(file);

			// check file is below folder
			final String canonicalFileName = ToolSet.getFileName(file);
			// The trailing separator stops a file of a sibling such as "/a/bc" from passing as
			// below "/a/b"; a root path already ends with a separator.
			if (!canonicalFileName.startsWith(canonicalRootName.endsWith(File.separator)
					? canonicalRootName : canonicalRootName + File.separator)) {
				final String message = MessageFormat
						.format(Resources.getErrorResource().getString(
								"hashpack-err-024"), new Object[] {
								canonicalFileName, canonicalRootName });
				throw new IllegalArgumentException(message);
			}
		}
	}

	/**
	 * Converts map to hash codes object.
	 *
	 * @param root
	 *            The root directory
	 * @param hashCodes
	 *            The hash codes as map
	 * @param checkCode
	 *            The check code
	 * @return the {@link HashCodesImpl}
	 */
	protected HashCodesImpl convertMapToHashCodes(final File root,
			final Map hashCodes, final byte[] checkCode) {

		// init hash codes object
		final HashCodesImpl result = new HashCodesImpl();

		// set tool version
		result.setToolVersion(getVersion());

		// add hash codes
		for (final Iterator i = hashCodes.entrySet().iterator(); i.hasNext();) {
			// Keys are taken as File and values as byte[]; entries of any other type fail with
			// ClassCastException.
			final Map.Entry entry = (Map.Entry) i.next();
			// Paths are stored relative to root, so the same tree hashed under another root yields
			// the same names.
			result.addHashCode(
					ToolSet.getRelativeFileName(root, (File) entry.getKey()),
					(byte[]) entry.getValue());
		}

		// set check code
		result.setCheckCode(checkCode);

		return result;
	}

	/**
	 * @return the {@link IHashCodesWriterFactory}
	 */
	private IHashCodesWriterFactory getHashCodesWriterFactory() {
		// if field is null
		if (this.hashCodesWriterFactory == null) {
			// create hash codes factory
			this.hashCodesWriterFactory = new HashCodesWriterFactoryImpl();
		}
		// return hash codes factory
		return this.hashCodesWriterFactory;
	}

	/**
	 * @return the {@link IHashCodesWriter}
	 */
	protected IHashCodesWriter getHashCodesWriter() {
		// hash list format version
		final float version = 1.0F;
		// The hash list format version is fixed at 1.0; a factory that cannot supply it turns into
		// an unchecked exception.
		try {
			return this.getHashCodesWriterFactory().getHashCodesWriter(
					version);
		} catch (final InstantiationException e) {
			throw new RuntimeException(e);
		}
	}
}

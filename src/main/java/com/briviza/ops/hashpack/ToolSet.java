package com.briviza.ops.hashpack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * File, stream and certificate helpers shared by the tools.
 *
 */
public class ToolSet {

	/**
	 * Checks that a file is a directory.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws FileNotFoundException
	 *             If file is not a directory
	 */
	public static void checkIsDirectory(final File file)
			throws FileNotFoundException {
		// isDirectory is false both for a missing path and for a plain file, so one message covers
		// both cases.
		if (!file.isDirectory()) {
			throw new FileNotFoundException(message("hashpack-err-001", file));
		}
	}

	/**
	 * Checks that a file is a normal file.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws FileNotFoundException
	 *             If file is not a normal file
	 */
	public static void checkIsFile(final File file)
			throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(message("hashpack-err-002", file));
		}
	}

	/**
	 * Checks that a file exists.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws FileNotFoundException
	 *             If file does not exist
	 */
	public static void checkFileExist(final File file)
			throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(message("hashpack-err-003", file));
		}
	}

	/**
	 * Checks that a file does not exist, so that it is not overwritten.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws IOException
	 *             If file exists
	 */
	public static void checkFileNotExist(final File file) throws IOException {
		// Lets callers refuse to replace a file that already exists before they create their
		// output.
		if (file.exists()) {
			throw new IOException(message("hashpack-err-004", file));
		}
	}

	/**
	 * Checks that a file can be read.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws FileNotFoundException
	 *             If file cannot be read
	 */
	public static void checkCanRead(final File file)
			throws FileNotFoundException {
		if (!file.canRead()) {
			throw new FileNotFoundException(message("hashpack-err-005", file));
		}
	}

	/**
	 * Checks that a file can be written.
	 *
	 * @param file
	 *            The {@link File}
	 * @throws IOException
	 *             If file cannot be written
	 */
	public static void checkCanWrite(final File file) throws IOException {
		if (!file.canWrite()) {
			throw new IOException(message("hashpack-err-006", file));
		}
	}

	/**
	 * Checks that a certificate is valid now.
	 *
	 * @param certificate
	 *            The {@link Certificate}
	 * @throws CertificateException
	 *             If the certificate has expired or is not yet valid
	 */
	public static void checkCertificateValidity(final Certificate certificate)
			throws CertificateException {
		// Only X.509 certificates are checked for dates; a certificate of any other type passes
		// without a check.
		if (certificate instanceof X509Certificate) {
			final X509Certificate x509 = (X509Certificate) certificate;
			try {
				x509.checkValidity();
			} catch (final CertificateException e) {
				// The message names the subject and both validity bounds so the user can see which
				// date failed. The original exception is kept as the cause.
				final String message = MessageFormat.format(Resources
						.getErrorResource().getString("hashpack-err-007"),
						new Object[] { x509.getSubjectX500Principal().getName(),
								x509.getNotBefore(), x509.getNotAfter() });
				throw new CertificateException(message, e);
			}
		}
	}

	/**
	 * Gets the canonical name of a file, or its absolute name when the
	 * canonical one cannot be computed.
	 *
	 * @param file
	 *            The {@link File}
	 * @return the file name
	 */
	public static String getFileName(final File file) {
		// The canonical form resolves ".." and links, so two spellings of one file give the same
		// name. The absolute form is used when that lookup fails.
		try {
			return file.getCanonicalPath();
		} catch (final IOException e) {
			return file.getAbsolutePath();
		}
	}

	/**
	 * Gets the '/' separated name of a file relative to a root directory.
	 *
	 * @param root
	 *            The root directory
	 * @param file
	 *            The {@link File} below root
	 * @return the relative name
	 */
	public static String getRelativeFileName(final File root, final File file) {
		// Root and file both go through getFileName so their prefixes agree. The file must lie
		// below root, because the prefix is cut by length and never compared.
		final String rootName = getFileName(root);
		// The separator is added so that root "/data/a" and file "/data/a/x.txt" give "x.txt", not
		// "/x.txt". A root that already ends with it, such as "/", is kept as is.
		final String prefix = rootName.endsWith(File.separator) ? rootName
				: rootName + File.separator;
		// Example: root "C:\data" and file "C:\data\sub\x.txt" give "sub/x.txt". Using '/' keeps
		// names the same on every platform.
		return getFileName(file).substring(prefix.length()).replace(
				File.separatorChar, '/');
	}

	/**
	 * Removes a file from an array.
	 *
	 * @param files
	 *            The array
	 * @param file
	 *            The {@link File} to remove
	 * @return a new array without the file
	 */
	public static File[] removeFromArray(final File[] files, final File file) {
		// Entries are compared by canonical name, so every spelling of the same file is dropped.
		// Other entries keep their order, and the input array is left unchanged.
		final String fileName = getFileName(file);
		final List<File> result = new ArrayList<File>();
		for (int index = 0; index < files.length; index++) {
			if (!getFileName(files[index]).equals(fileName)) {
				result.add(files[index]);
			}
		}
		return result.toArray(new File[0]);
	}

	/**
	 * Copies a stream into another one; neither stream is closed.
	 *
	 * @param in
	 *            The {@link InputStream}
	 * @param out
	 *            The {@link OutputStream}
	 * @throws IOException
	 */
	public static void copy(final InputStream in, final OutputStream out)
			throws IOException {
		final byte[] buffer = new byte[8192];
		// Only the count bytes actually read are written, since a read may fill the buffer only in
		// part.
		for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Writes an XML document to a stream, which stays open.
	 *
	 * @param document
	 *            The {@link Document}
	 * @param out
	 *            The {@link OutputStream}
	 * @param encoding
	 *            The encoding
	 * @throws IOException
	 */
	public static void writeDocumentToStream(final Document document,
			final OutputStream out, final String encoding) throws IOException {
		try {
			final Transformer transformer = TransformerFactory.newInstance()
					.newTransformer();
			// ENCODING sets both the XML declaration and the byte encoding of the output.
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(
					out));
		} catch (final TransformerException e) {
			// The TransformerException is wrapped so callers deal with IOException only; initCause
			// keeps it as the cause.
			final IOException ioException = new IOException(e.getMessage());
			ioException.initCause(e);
			throw ioException;
		}
	}

	/**
	 * Formats an error message naming a file.
	 */
	private static String message(final String key, final File file) {
		// The file is shown by its canonical or absolute name, so messages always hold a full
		// path.
		return MessageFormat.format(Resources.getErrorResource().getString(key),
				new Object[] { getFileName(file) });
	}

	/**
	 * Private Constructor : utils class.
	 *
	 */
	private ToolSet() {
		super();
	}
}

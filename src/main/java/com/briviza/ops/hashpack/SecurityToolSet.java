package com.briviza.ops.hashpack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;

/**
 * Digest and signature helpers; every stream is read to its end and left
 * open.
 *
 */
public class SecurityToolSet {

	/**
	 * Computes the digest of a stream.
	 *
	 * @param in
	 *            The {@link InputStream}
	 * @param messageDigest
	 *            The {@link MessageDigest}
	 * @return the digest
	 * @throws IOException
	 */
	public static byte[] computeDigest(final InputStream in,
			final MessageDigest messageDigest) throws IOException {
		// reset drops any bytes left in the digest from an earlier, unfinished use, so only this
		// stream is hashed.
		messageDigest.reset();
		final byte[] buffer = new byte[8192];
		// A read may fill the buffer only in part, so just count bytes are fed. The stream is read
		// to its end and not closed.
		for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
			messageDigest.update(buffer, 0, count);
		}
		return messageDigest.digest();
	}

	/**
	 * Computes the signature of a stream.
	 *
	 * @param in
	 *            The {@link InputStream}
	 * @param signature
	 *            The {@link Signature}
	 * @param privateKey
	 *            The {@link PrivateKey}
	 * @return the signature
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public static byte[] computeSignature(final InputStream in,
			final Signature signature, final PrivateKey privateKey)
			throws IOException, InvalidKeyException, SignatureException {
		// initSign resets the signature, so one instance can be reused; it must come before any
		// update.
		signature.initSign(privateKey);
		update(in, signature);
		return signature.sign();
	}

	/**
	 * Verifies the digest of a stream.
	 *
	 * @param in
	 *            The {@link InputStream}
	 * @param messageDigest
	 *            The {@link MessageDigest}
	 * @param expected
	 *            The expected digest
	 * @return true if the digest of the stream is the expected one
	 * @throws IOException
	 */
	public static boolean verifyDigest(final InputStream in,
			final MessageDigest messageDigest, final byte[] expected)
			throws IOException {
		final byte[] digest = computeDigest(in, messageDigest);
		// Both digests are compared byte by byte as streams, and a result of 0 counts as equal.
		return new InputStreamComparator().compare(new ByteArrayInputStream(
				digest), new ByteArrayInputStream(expected)) == 0;
	}

	/**
	 * Verifies the signature of a stream.
	 *
	 * @param in
	 *            The {@link InputStream}
	 * @param signature
	 *            The {@link Signature}
	 * @param certificate
	 *            The {@link Certificate} holding the public key
	 * @param expected
	 *            The expected signature
	 * @return true if the signature matches the stream
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 */
	public static boolean verifySignature(final InputStream in,
			final Signature signature, final Certificate certificate,
			final byte[] expected) throws IOException, InvalidKeyException,
			SignatureException {
		// Only the certificate's public key is used here; its validity dates are not checked by
		// this method.
		signature.initVerify(certificate);
		update(in, signature);
		// A mismatch returns false, but a malformed expected value can throw SignatureException
		// instead.
		return signature.verify(expected);
	}

	/**
	 * Feeds a whole stream to a signature.
	 */
	private static void update(final InputStream in, final Signature signature)
			throws IOException, SignatureException {
		final byte[] buffer = new byte[8192];
		for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
			signature.update(buffer, 0, count);
		}
	}

	/**
	 * Private Constructor : utils class.
	 *
	 */
	private SecurityToolSet() {
		super();
	}
}

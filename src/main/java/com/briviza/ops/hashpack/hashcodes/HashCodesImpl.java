package com.briviza.ops.hashpack.hashcodes;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default implementation of {@link IHashCodes}.
 *
 */
public class HashCodesImpl implements IHashCodes {

	/** relative file names to hash codes, sorted as when they were hashed */
	private final Map hashCodes = new TreeMap();

	/** check code */
	private byte[] checkCode;

	/** certificate */
	private Certificate certificate;

	/** tool version */
	private float toolVersion;

	/** {@inheritDoc} */
	public Map getHashCodes() {
		// The map itself is returned, not a copy, so changes made by a caller alter these hash
		// codes.
		return this.hashCodes;
	}

	/**
	 * Adds the hash code of a file.
	 *
	 * @param name
	 *            The relative file name
	 * @param hashCode
	 *            The hash code
	 */
	public void addHashCode(final String name, final byte[] hashCode) {
		// The TreeMap keeps names in natural String order. A repeated name replaces the earlier
		// code, and the array is stored as given.
		this.hashCodes.put(name, hashCode);
	}

	/** {@inheritDoc} */
	public byte[] getCheckCode() {
		return this.checkCode;
	}

	/**
	 * @param checkCode
	 *            the check code to set
	 */
	public void setCheckCode(final byte[] checkCode) {
		this.checkCode = checkCode;
	}

	/** {@inheritDoc} */
	public Certificate getCertificate() {
		// Null until set. verifyCheckCode reads null as unsigned and checks a digest instead.
		return this.certificate;
	}

	/**
	 * @param certificate
	 *            the certificate to set
	 */
	public void setCertificate(final Certificate certificate) {
		this.certificate = certificate;
	}

	/** {@inheritDoc} */
	public float getToolVersion() {
		// 0 until setToolVersion is called.
		return this.toolVersion;
	}

	/**
	 * @param toolVersion
	 *            the tool version to set
	 */
	public void setToolVersion(final float toolVersion) {
		this.toolVersion = toolVersion;
	}
}

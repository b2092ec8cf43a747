package com.briviza.ops.hashpack.hashcodes;

import java.security.cert.Certificate;
import java.util.Map;

/**
 * The hash codes of a set of files, with their check code.
 *
 */
public interface IHashCodes {

	/**
	 * @return the map of relative file names to hash codes (byte[]), sorted by
	 *         name
	 */
	Map getHashCodes();

	/**
	 * @return the check code, a digest or a signature of the hash codes
	 */
	byte[] getCheckCode();

	/**
	 * @return the certificate of the signature, null when unsigned
	 */
	Certificate getCertificate();

	/**
	 * @return the version of the tool that computed the hash codes
	 */
	float getToolVersion();
}

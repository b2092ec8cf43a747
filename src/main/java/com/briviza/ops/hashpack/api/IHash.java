package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.keystore.IKeyStore;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;

/**
 * High level interface for hash mechanism.
 *
 */
public interface IHash extends IShared, IHashPack {

	/**
	 * Computes hash codes.
	 *
	 * @param root
	 *            The root directory
	 * @param files
	 *            array of all files
	 * @return the {@link IHashCodes}
	 * @throws IOException
	 */
	IHashCodes computeHashCodes(File root, File[] files) throws IOException;

	/**
	 * Computes hash codes and check code with certificate.
	 *
	 * @param root
	 *            The root directory
	 * @param files
	 *            array of all files
	 * @param keyInfo
	 *            The {@link IKeyStore}
	 * @return the {@link IHashCodes}
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws CertificateException
	 */
	IHashCodes computeHashCodes(File root, File[] files, IKeyStore keyInfo)
			throws IOException, InvalidKeyException, CertificateException;

	/**
	 * Saves hash codes.
	 *
	 * @param hashCodes
	 *            The {@link IHashCodes}
	 * @param file
	 *            The {@link File}
	 * @param name
	 *            The name
	 * @throws IOException
	 */
	void saveHashCodes(IHashCodes hashCodes, File file, String name)
			throws IOException;
}

package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.keystore.IKeyStore;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;

/**
 * High level interface for pack mechanism.
 *
 */
public interface IPack extends IShared, IHashPack {

	/**
	 * Packs files
	 *
	 * @param root
	 *            The root directory
	 * @param files
	 *            The files
	 * @param target
	 *            The target {@link File} output directory
	 * @param name
	 *            The pack name
	 * @param includeResource
	 *            tell if resource folder should be included in pack file
	 * @param includeHashCodes
	 *            tell if hash codes should be included in pack file
	 * @throws IOException
	 */
	void pack(File root, File[] files, File target, String name,
			boolean includeResource, boolean includeHashCodes)
			throws IOException;

	/**
	 * Packs files
	 *
	 * @param root
	 *            The root directory
	 * @param files
	 *            The files
	 * @param target
	 *            The target {@link File} output directory
	 * @param name
	 *            The pack name
	 * @param includeResource
	 *            tell if resource folder should be included in pack file
	 * @param includeHashCodes
	 *            tell if hash codes should be included in pack file
	 * @param keyInfo
	 *            the key store to use
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws CertificateException
	 */
	void pack(File root, File[] files, File target, String name,
			boolean includeResource, boolean includeHashCodes,
			IKeyStore keyInfo) throws IOException, InvalidKeyException,
			CertificateException;
}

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
	 * @param sfx
	 *            tell if one self-extracting jar is written in place of the
	 *            list, the archive and the unpacker jar
	 * @param overwrite
	 *            tell if existing output files may be overwritten
	 * @throws IOException
	 */
	void pack(File root, File[] files, File target, String name,
			boolean sfx, boolean overwrite)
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
	 * @param sfx
	 *            tell if one self-extracting jar is written in place of the
	 *            list, the archive and the unpacker jar
	 * @param overwrite
	 *            tell if existing output files may be overwritten
	 * @param keyInfo
	 *            the key store to use
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws CertificateException
	 */
	void pack(File root, File[] files, File target, String name,
			boolean sfx, boolean overwrite,
			IKeyStore keyInfo) throws IOException, InvalidKeyException,
			CertificateException;
}

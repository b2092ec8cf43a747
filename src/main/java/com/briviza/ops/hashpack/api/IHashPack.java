package com.briviza.ops.hashpack.api;

import com.briviza.ops.hashpack.keystore.IKeyStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Interface for utility methods.
 *
 */
public interface IHashPack {

	/** Key store format for PKCS#12. */
	String PKCS12_KEYSTORE_FORMAT = "pkcs#12";

	/** Key store format for Java Key Store. */
	String JKS_KEYSTORE_FORMAT = "jks";

	/**
	 * Returns the files which belong to the include list after applying
	 * exclusion filters.
	 *
	 * @param root
	 *            The file that acts as root directory
	 * @param includes
	 *            The include filters
	 * @param excludes
	 *            The exclusion filters
	 * @return the array of file which belong to pack.
	 * @throws SecurityException
	 * @throws FileNotFoundException
	 */
	File[] getFiles(File root, String[] includes, String[] excludes)
			throws FileNotFoundException, SecurityException;

	/**
	 * Loads key store
	 *
	 * @param file
	 *            The store {@link File}
	 * @param format
	 *            The store format
	 * @param filePwd
	 *            The store password
	 * @param alias
	 *            The store alias to use
	 * @param entryPwd
	 *            The entry password
	 * @return the key store
	 * @throws IOException
	 */
	IKeyStore loadKeyStore(File file, String format, char[] filePwd,
			String alias, char[] entryPwd) throws IOException;
}

package com.briviza.ops.hashpack;

import com.briviza.ops.hashpack.api.IHashPack;

/**
 * Interface of default arguments.
 *
 */
public interface IDefaultArgument {

	/** default include filter. */
	String DEFAULT_INCLUDE_FILTER = "**";

	/** default pack name. */
	String DEFAULT_NAME = "pack";

	/** default format. */
	String DEFAULT_FORMAT = IHashPack.PKCS12_KEYSTORE_FORMAT;

	/** default output directory. */
	String DEFAULT_OUT_DIR = ".";
}

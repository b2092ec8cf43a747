package com.briviza.ops.hashpack.api;

/**
 * Interface shared by every high level mechanism.
 *
 */
public interface IShared {

	/**
	 * @return the tool version
	 */
	float getVersion();
}

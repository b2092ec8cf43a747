package com.briviza.ops.hashpack.api.impl;

import com.briviza.ops.hashpack.api.IShared;
import com.briviza.ops.hashpack.service.IServices;

/**
 * Abstract implementation shared by every high level mechanism.
 *
 */
abstract class AbstractShared implements IShared {

	/** The {@link IServices} */
	private final IServices services;

	/**
	 * Constructor.
	 *
	 * @param services
	 *            The {@link IServices}
	 */
	public AbstractShared(final IServices services) {
		// The services are fixed at construction, and getVersion reports their version, not a
		// value of its own.
		this.services = services;
	}

	/**
	 * @return the {@link IServices}
	 */
	protected IServices getServices() {
		return this.services;
	}

	/** {@inheritDoc} */
	public float getVersion() {
		return this.services.getVersion();
	}
}

/*
 * Base for the Unpacker and SfxUnpacker entry points, which take no -name option. It supplies a
 * default output directory of "." and takes the pack name from UnpackImpl.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.api.IUnpack;
import com.briviza.ops.hashpack.api.impl.UnpackImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractUnpacker extends AbstractUnpack {

	public AbstractUnpacker(IUnpack iUnpack) {
		super(iUnpack);		
	}
	
	/**
	 * Maps each option name to its value array, the same shape getArgumentValues returns, so
	 * -outdir maps to {"."}.
	 */
	protected Map getDefaultArguments() {
		Map defArgs = new HashMap();
		String[] values = {"."};
		defArgs.put("-outdir", values);
		return defArgs;
	}

	public String getName() {
		return UnpackImpl.getName();
	}
}

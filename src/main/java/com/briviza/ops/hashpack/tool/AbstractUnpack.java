/*
 * Base for the unpack tools: it stores an IUnpack through AbstractTool and returns it, cast, from
 * getUnpack.
 */
package com.briviza.ops.hashpack.tool;

import com.briviza.ops.hashpack.api.IUnpack;

public abstract class AbstractUnpack extends AbstractTool {
	
	public AbstractUnpack(IUnpack iUnpack) {
		super(iUnpack);
	}
	
	public IUnpack getUnpack() {
		return (IUnpack)getTool();
	}
}

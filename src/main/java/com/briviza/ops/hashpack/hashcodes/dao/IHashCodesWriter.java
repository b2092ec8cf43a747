/*
 * Contract for serializing a set of hash codes to an output stream, with failures reported as
 * IOException.
 */
package com.briviza.ops.hashpack.hashcodes.dao;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;
import java.io.OutputStream;

public interface IHashCodesWriter extends IDao {
  public void write(OutputStream out, IHashCodes hashCodes) throws IOException;
}

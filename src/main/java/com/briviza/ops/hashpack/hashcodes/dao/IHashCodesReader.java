package com.briviza.ops.hashpack.hashcodes.dao;

import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a hash code set from a stream; the stream stays owned by the caller.
 */
public interface IHashCodesReader extends IDao {
  /**
   * HashCodesReaderImpl reports every parse failure as one IOException.
   */
  public IHashCodes read(InputStream in) throws IOException;
}

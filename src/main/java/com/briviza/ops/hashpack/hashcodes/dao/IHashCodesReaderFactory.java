package com.briviza.ops.hashpack.hashcodes.dao;

import java.io.IOException;
import java.io.InputStream;

/**
 * Returns the reader registered for the format version found in a stream.
 */
public interface IHashCodesReaderFactory {
  /**
   * Finding the version may consume the stream, so callers reopen it before reading.
   */
  public IHashCodesReader getHashCodesReader(InputStream in)
      throws IOException, InstantiationException;
}

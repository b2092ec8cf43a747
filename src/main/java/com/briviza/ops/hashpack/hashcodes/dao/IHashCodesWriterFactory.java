/*
 * Supplies a hash codes writer for a requested format version.
 */
package com.briviza.ops.hashpack.hashcodes.dao;

public interface IHashCodesWriterFactory {
  public IHashCodesWriter getHashCodesWriter(float version)
      throws InstantiationException;
}

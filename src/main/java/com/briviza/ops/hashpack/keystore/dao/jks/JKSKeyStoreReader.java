package com.briviza.ops.hashpack.keystore.dao.jks;

import com.briviza.ops.hashpack.keystore.dao.AbstractKeyStoreReader;

/**
 * Reads key stores of type jks.
 */
public class JKSKeyStoreReader extends AbstractKeyStoreReader {

  /**********
   * <p>
   * Create a new instance of JKSKeyStoreReader
   * </p>
   * 
   *********/
  public JKSKeyStoreReader() {
    super("jks");
  }

}

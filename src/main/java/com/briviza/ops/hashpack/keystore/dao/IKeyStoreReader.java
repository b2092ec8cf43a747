/*
 * Loads a key store from a stream and returns the private key and certificate held under an alias,
 * using the given store and alias passwords.
 */
package com.briviza.ops.hashpack.keystore.dao;

import com.briviza.ops.hashpack.keystore.IKeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

public interface IKeyStoreReader {

  public IKeyStore readKeyStore(InputStream inputStream, char[] ksPassword,
      String ksAlias, char[] ksAliasPassword) throws IOException,
      GeneralSecurityException;
  
}

/*
 * Holds a private key and a certificate, read through two getters.
 */
package com.briviza.ops.hashpack.keystore;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface IKeyStore {

  
  public PrivateKey getPrivateKey();

  
  public Certificate getCertificate();
}

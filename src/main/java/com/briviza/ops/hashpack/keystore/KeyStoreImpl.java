package com.briviza.ops.hashpack.keystore;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Both fields start null and can only be set to non-null values.
 */
public class KeyStoreImpl implements IKeyStore {

  
  private PrivateKey privateKey;

  
  private Certificate certificate;

  
  public KeyStoreImpl() {
    super();
  }

  
  /******
   * <pre>
   * Post:     return privateKey
   * </pre>
   * 
   * @see com.briviza.ops.hashpack.keystore.IKeyStore#getPrivateKey()
   *****/
  public PrivateKey getPrivateKey() {
    return this.privateKey;
  }

  /******
   * <p>
   * Set private key
   * </p>
   * 
   * <pre>       privateKey = old privateKey
   * Pre:      privateKey != null
   * Post:     privateKey = privateKey
   * </pre>
   * 
   * @param newPrivateKey
   *          the privateKey to set
   *****/
  public void setPrivateKey(PrivateKey newPrivateKey) {
    // Rejects null so a set key can never be cleared.
    if (newPrivateKey == null) {
      throw new NullPointerException();
    }
    this.privateKey = newPrivateKey;
  }

  /**
   * @see com.briviza.ops.hashpack.keystore.IKeyStore#getCertificate()
   */
  public Certificate getCertificate() {
    return this.certificate;
  }

  /******
   * <p>
   * Set certificat
   * </p>
   * 
   * <pre>       certificate = old certificate
   * Pre:      certificate != null
   * Post:     certificate = certificate
   * </pre>
   * 
   * @param newCertificate
   *          the certificate to set
   *****/
  public void setCertificate(Certificate newCertificate) {
    // Rejects null so a set certificate can never be cleared.
    if (newCertificate == null) {
      throw new NullPointerException();
    }
    this.certificate = newCertificate;
  }

}

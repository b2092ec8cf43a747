package com.briviza.ops.hashpack.keystore.dao;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.keystore.IKeyStore;
import com.briviza.ops.hashpack.keystore.KeyStoreImpl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * Loads a key store of a fixed type and extracts one private key with its certificate; subclasses
 * only choose the type.
 */
public abstract class AbstractKeyStoreReader implements IKeyStoreReader {

  
  private String keyStoreType;

  
  /********
   * <p>
   * Create a new instance of AbstractKeyStoreReader
   * </p>
   *
   *******/
  protected AbstractKeyStoreReader(String type) {
    super();
    setKeyStoreType(type);
  }

  
  /*******
   * <p>
   * Return the key store type
   * </p>
   *
   * <pre>
   *       keyStoreType = this.keyStoreType
   * Post: usual result is
   *       result = this.keyStoreType
   * </pre>
   *
   * @return The key store type
   ******/
  protected String getKeyStoreType() {

    return this.keyStoreType;

  } // end of getKeyStoreType


  
  /******
   * <p>
   * Set the key store type
   * </p>
   *
   * <pre>
   *       keyStoreType = this.keyStoreType
   * Pre:  type != null
   * Post: usual result is
   *       this.keyStoreType = type
   *       exceptions:
   *        type == null
   *        => result = NullPointerException
   * </pre>
   *
   * @param type
   *          The key store type
   * @throws NullPointerException
   *           If type == null
   *****/
  private void setKeyStoreType(String type) {

    // The type must be known before any read, since KeyStore.getInstance uses it.
    if (type == null) {
      throw new NullPointerException();
    }

    this.keyStoreType = type;

  } // end of setKeyStoreType


  /******
   * <p>
   * Get a key store instance
   * </p>
   * 
   * <pre>
   *  Post: usual result is
   *       the private key and certificate stored under ksAlias,
   *       or under the first alias if ksAlias == null
   * </pre>
   * 
   * {@inheritDoc}
   * 
   ******/
  public IKeyStore readKeyStore(InputStream ksStream, char[] ksPassword,
      String ksAlias, char[] ksAliasPassword) throws IOException,
      GeneralSecurityException {

    // Get java key store
    KeyStore javaKeyStore = KeyStore.getInstance(getKeyStoreType());
    // Loading must come before aliases or keys are queried.
    javaKeyStore.load(ksStream, ksPassword);

    // Look if alias is null
    if (ksAlias == null) {
      // Get the first alias
      Enumeration aliases = javaKeyStore.aliases();
      if (aliases.hasMoreElements()) {
        ksAlias = (String) aliases.nextElement();
      } else {
        // No element in keyStore
        String message = Resources.getErrorResource().getString(
            "hashpack-err-009");
        // An empty store cannot supply a default alias, so reading fails.
        throw new KeyStoreException(message);
      }
    }

    // Define key password
    if (ksAliasPassword == null) {
      ksAliasPassword = ksPassword;
    }

    // Get the private key
    Key key = javaKeyStore.getKey(ksAlias, ksAliasPassword);
    // An alias holding only a certificate, or a secret key, fails here as not found.
    if (key != null && key instanceof PrivateKey) {
      PrivateKey privateKey = (PrivateKey) key;

      // Get the certificate
      Certificate certificate = javaKeyStore.getCertificate(ksAlias);
      // A key without a certificate is rejected, since callers need both.
      if (certificate == null) {
        // No certificate found
        String message = Resources.getErrorResource().getString(
            "hashpack-err-011");
        throw new CertificateException(message);
      }

      // Create new key store
      KeyStoreImpl keyStore = new KeyStoreImpl();
      keyStore.setPrivateKey(privateKey);
      keyStore.setCertificate(certificate);

      // Return the keystore
      return keyStore;
    } else {
      // No key found
      String message = MessageFormat.format(Resources.getErrorResource()
          .getString("hashpack-err-010"), ksAlias);
      // The message includes the alias that was tried, including a defaulted one.
      throw new KeyStoreException(message);
    }
  } // end of readKeyStore


} // end of AbstractKeyStoreReader

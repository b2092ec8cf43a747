package com.briviza.ops.hashpack.keystore.dao.pkcs12;

import com.briviza.ops.hashpack.keystore.IKeyStore;
import com.briviza.ops.hashpack.keystore.dao.AbstractKeyStoreReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Reads key stores of type pkcs12 and requires a stream.
 */
public class PKCS12KeyStoreReader extends AbstractKeyStoreReader {

  
  /*********
   * <p>
   * Create a new instance of PKCS12KeyStoreReader
   * </p>
   * 
   ********/
  public PKCS12KeyStoreReader() {

    super("pkcs12");

  } // end of PKCS12KeyStoreReader


  /*****
   * <p>
   * Offer to read a keyStore
   * </p>
   * 
   * <pre>
   *        
   * Pre:   inputStream != null
   * Post:  usual result is
   *        result = super.readKeyStore(inputStream, 
   *                                    ksPassword, 
   *                                    ksAlias, 
   *                                    ksAliasPassword)
   *        exceptions:
   *          inputStream == null throws a NullPointerException
   * </pre>
   * 
   *****/
  public IKeyStore readKeyStore(
      InputStream inputStream, 
      char[] ksPassword, 
      String ksAlias, 
      char[] ksAliasPassword)
      throws IOException, GeneralSecurityException {

    // A null stream is rejected up front; KeyStore.load would accept null and create an empty
    // store, which would then fail later with a misleading no-alias error.
    if (inputStream == null) {
      throw new NullPointerException();
    }
    
    return super
        .readKeyStore(inputStream, ksPassword, ksAlias, ksAliasPassword);
    
  } // end of readKeyStore


} // end of PKCS12KeyStoreReader

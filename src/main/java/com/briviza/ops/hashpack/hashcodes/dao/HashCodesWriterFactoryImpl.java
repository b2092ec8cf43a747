/*
 * Maps a format version number to a hash codes writer class. The constructor registers version
 * 1.0, and the inherited getDaoInstance does the lookup and instantiation.
 */
package com.briviza.ops.hashpack.hashcodes.dao;

import com.briviza.ops.hashpack.shared.dao.AbstractDaoFactory;

public class HashCodesWriterFactoryImpl extends AbstractDaoFactory
    implements
      IHashCodesWriterFactory {

  public HashCodesWriterFactoryImpl() {
    super();
    // The key is a boxed Float, so only a request for 1.0f matches this entry.
    getDaoClassNames().put(new Float(1.0), "com.briviza.ops.hashpack.hashcodes.dao.v1_0.HashCodesWriterImpl");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.briviza.ops.hashpack.hashcodes.dao.IHashCodesWriterFactory#getHashCodesWriter
   * (float)
   */
  public IHashCodesWriter getHashCodesWriter(float version)
      throws InstantiationException {
    // If the registered class does not implement IHashCodesWriter, this cast throws
    // ClassCastException.
    return (IHashCodesWriter) getDaoInstance(version);
  }

}

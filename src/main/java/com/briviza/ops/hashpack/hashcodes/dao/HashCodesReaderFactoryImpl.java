/*
 * Chooses the hash codes reader for a list from the version the list declares. The constructor
 * registers the reader class name for version 1.0. getHashCodesReader reads the version from the
 * stream and lets the base factory create the reader registered for it.
 */
package com.briviza.ops.hashpack.hashcodes.dao;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.shared.dao.AbstractDaoFactory;

import java.io.IOException;
import java.io.InputStream;

public class HashCodesReaderFactoryImpl extends AbstractDaoFactory
    implements
      IHashCodesReaderFactory {

  public HashCodesReaderFactoryImpl() {
    super();
    getDaoClassNames().put(new Float(1.0), "com.briviza.ops.hashpack.hashcodes.dao.v1_0.HashCodesReaderImpl");
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.briviza.ops.hashpack.hashcodes.dao.IHashCodesReaderFactory#getHashCodesReader
   * (java.io.InputStream)
   */
  public IHashCodesReader getHashCodesReader(InputStream in)
      throws IOException, InstantiationException {
    // The version is taken from the XML itself; a list without one has no reader.
    Float version = getVersionFromXML(in);
    if (version == null) {
      throw new InstantiationException(Resources.getErrorResource().getString(
          "hashpack-err-029"));
    }
    // The stream has already been read to find the version, so the returned reader needs a fresh
    // stream; loadHashCodes in AbstractVerifyUnpack opens a second one for this.
    return (IHashCodesReader) getDaoInstance(version.floatValue());
  }

}

/*
 * Gives the version 1.0 hash codes readers and writers a DOM document builder and reports their
 * format version as 1.0.
 */
package com.briviza.ops.hashpack.hashcodes.dao.v1_0;

import com.briviza.ops.hashpack.shared.dao.IDao;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Common base of the version 1.0 hash codes XML format.
 */
public abstract class AbstractHashCodesDao implements IDao {

  /**
   * A new factory and builder are made on each call, so no parser state is shared between reads; a
   * ParserConfigurationException is rethrown as an IOException with the original kept as its
   * cause.
   */
  protected DocumentBuilder getDocumentBuilder() throws IOException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw (IOException) new IOException(e.getMessage()).initCause(e);
    }
  }

  public float getVersion() {
    return 1.0F;
  }

}

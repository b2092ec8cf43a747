package com.briviza.ops.hashpack.shared.dao;

import com.briviza.ops.hashpack.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Creates the DAO registered for a format version.
 */
public abstract class AbstractDaoFactory {

  /**
   * Format version (Float) to DAO class name.
   */
  private Map daoClassNames = new HashMap();

  protected Map getDaoClassNames() {
    return this.daoClassNames;
  }

  /**
   * Creates the DAO of a version.
   * 
   * @throws InstantiationException
   *           If no class is registered for the version, or it cannot be created.
   */
  protected IDao getDaoInstance(float version) throws InstantiationException {
    // Lookup boxes the version as Float, so registrations must use Float keys; a Double key of the
    // same number is never found.
    String className = (String) getDaoClassNames().get(new Float(version));
    // An unregistered version fails with hashpack-err-021 naming the version.
    if (className == null) {
      throw new InstantiationException(MessageFormat.format(Resources
          .getErrorResource().getString("hashpack-err-021"), String.valueOf(version)));
    }
    try {
      // The class needs a public no-argument constructor; an exception thrown inside it passes
      // through newInstance unwrapped, and a class that is not an IDao throws ClassCastException.
      return (IDao) Class.forName(className).newInstance();
    } catch (ClassNotFoundException | IllegalAccessException e) {
      throw (InstantiationException) new InstantiationException(e.getMessage()).initCause(e);
    }
  }

  /**
   * Reads the version attribute of the root element of an XML stream.
   * 
   * @return the version, or null when the root element has none.
   */
  protected Float getVersionFromXML(InputStream in) throws IOException {
    String version;
    try {
      // This parses the whole stream, so the caller needs a new one for the actual read.
      version = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getDocumentElement().getAttribute("version");
    } catch (SAXException | ParserConfigurationException e) {
      throw (IOException) new IOException(e.getMessage()).initCause(e);
    }
    // A missing version attribute reads as an empty string and gives null; a non-numeric one
    // throws NumberFormatException.
    return version.length() == 0 ? null : Float.valueOf(version);
  }

}

/*
 * Parses a version 1.0 hash codes XML document into a HashCodesImpl. It reads the tool version
 * from the root's toolVersion attribute, then an optional Base64 X.509 certificate and the Base64
 * check code. Each hashedfile element becomes an entry from its href to its decoded digest. Any
 * failure along the way, whether parsing, decoding or a missing element, ends as one IOException
 * built from the error resources.
 */
package com.briviza.ops.hashpack.hashcodes.dao.v1_0;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.hashcodes.HashCodesImpl;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.hashcodes.dao.IHashCodesReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.text.MessageFormat;
import java.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads hash codes written by {@link HashCodesWriterImpl}: the tool version,
 * the certificate if any, the check code and every hashed file.
 */
public class HashCodesReaderImpl extends AbstractHashCodesDao
    implements
      IHashCodesReader {

  public IHashCodes read(InputStream in) throws IOException {
    try {
      Element root = getDocumentBuilder().parse(in).getDocumentElement();
      // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet,
      // so wrapped text content still decodes.
      Base64.Decoder decoder = Base64.getMimeDecoder();
      HashCodesImpl hashCodes = new HashCodesImpl();
      // A missing or non-numeric toolVersion makes parseFloat throw, and the catch below reports
      // it.
      hashCodes.setToolVersion(Float.parseFloat(root.getAttribute("toolVersion")));

      NodeList certificates = root.getElementsByTagName("certificate");
      // Only the first certificate element is used; when there is none, the certificate is left
      // unset.
      if (certificates.getLength() != 0) {
        byte[] encoded = decoder.decode(certificates.item(0).getTextContent());
        hashCodes.setCertificate(CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded)));
      }

      // A document with no checkcode element makes item(0) return null, so this call throws; every
      // document accepted here therefore has a check code.
      hashCodes.setCheckCode(decoder.decode(root.getElementsByTagName(
          "checkcode").item(0).getTextContent()));

      // getElementsByTagName searches all descendants in document order, so hashedfile elements
      // are found at any depth.
      NodeList files = root.getElementsByTagName("hashedfile");
      for (int i = 0; i < files.getLength(); i++) {
        Element file = (Element) files.item(i);
        hashCodes.addHashCode(file.getAttribute("href"), decoder.decode(file
            .getTextContent()));
      }
      return hashCodes;
    } catch (Exception e) {
      // Catching Exception also wraps runtime failures such as NullPointerException and
      // NumberFormatException; the message joins the resource pattern with the cause's message,
      // and the cause is kept.
      String message = MessageFormat.format(Resources.getErrorResource()
          .getString("hashpack-err-025"), e.getMessage());
      throw (IOException) new IOException(message).initCause(e);
    }
  }

}

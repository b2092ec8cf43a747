/*
 * Serializes hash codes into an XML document and writes it to the stream as UTF-8 through ToolSet.
 * The document has a hashfilelist root carrying the format and tool versions, an optional Base64
 * certificate, one checkcode element, and one hashedfile element per map entry. The DOM builder
 * and the version come from AbstractHashCodesDao. The Base64 MIME encoder is created on first use
 * and reused by later calls.
 */
package com.briviza.ops.hashpack.hashcodes.dao.v1_0;

import com.briviza.ops.hashpack.ToolSet;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;
import com.briviza.ops.hashpack.hashcodes.dao.IHashCodesWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HashCodesWriterImpl extends AbstractHashCodesDao
    implements
      IHashCodesWriter {

  private Base64.Encoder base64Encoder;

  public void write(OutputStream out, IHashCodes hashCodes) throws IOException {

    //Create root element
    Document doc = getDocumentBuilder().newDocument();
    Element root = doc.createElement("hashfilelist");
    root.setAttribute("version", String.valueOf(getVersion()));
    root.setAttribute("toolVersion", String.valueOf(hashCodes.getToolVersion()));

    //Write the certificate, if any, Base64 encoded
    Certificate certificate = hashCodes.getCertificate();
    if (certificate != null) {
      Element certificateNode = doc.createElement("certificate");
      String encodedCertificate;
      try {
        encodedCertificate = getBase64Encoder().encodeToString(certificate.getEncoded());
      } catch (CertificateEncodingException e) {
        // The CertificateEncodingException becomes the cause of an IOException, so write keeps its
        // single declared exception type.
        IOException ioException = new IOException();
        ioException.initCause(e);
        throw ioException;
      }
      certificateNode.appendChild(doc.createTextNode(encodedCertificate));
      root.appendChild(certificateNode);
    }

    //Create checkcode node
    Map codes = hashCodes.getHashCodes();
    byte[] checkCode = hashCodes.getCheckCode();
    Element checkcode = doc.createElement("checkcode");
    createHashCode(checkcode, checkCode);
    root.appendChild(checkcode);

    //Create one node per hashed file
    for (Object item : codes.entrySet()) {
      // Each key is cast to String and each value to byte[], and any other type fails here with
      // ClassCastException.
      Map.Entry entry = (Map.Entry) item;
      createHashedFile(root, "hashedfile", (String) entry.getKey(),
          (byte[]) entry.getValue());
    }

    doc.appendChild(root);
    ToolSet.writeDocumentToStream(doc, out, "UTF-8");
  }

  /**
   * Builds one element named elementName, puts the file path in its href attribute and the encoded
   * checksum in its text, and appends it to node.
   */
  private void createHashedFile(Element node,
      String elementName, String href, byte[] checksum) {

    //Check if node is valid
    assert node != null : "Node is null";

    //Create document element
    Document doc = node.getOwnerDocument();
    Element hashedFile = doc.createElement(elementName);

    //Set atributes
    hashedFile.setAttribute("href", href);

    //Create checkcod node
    createHashCode(hashedFile, checksum);

    //Append hashedFile
    node.appendChild(hashedFile);
  }

  private void createHashCode(Element checkcode, byte[] checksum) {
    Document doc = checkcode.getOwnerDocument();
    // The MIME encoder breaks its output with CRLF every 76 characters. A 32-byte checksum becomes
    // 44 characters and stays on one line, but a certificate usually spans several lines.
    Text textNode = doc.createTextNode(getBase64Encoder().encodeToString(checksum));
    checkcode.appendChild(textNode);
  }

  private Base64.Encoder getBase64Encoder() {
    if (this.base64Encoder == null) {
      this.base64Encoder = Base64.getMimeEncoder();
    }
    return this.base64Encoder;
  }


}

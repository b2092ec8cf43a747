/*
 * End-to-end tests that run HashTool and VerifyTool in child JVMs on the sample folder, then read
 * the written lists back through VerifyImpl. They cover the SHA-256 digests, the include and
 * exclude filters, and refusing to overwrite without -force. They also cover detecting changed and
 * deleted files, signing lists from PKCS12 and JKS key stores, and the cases where signing is
 * refused.
 */
package com.briviza.ops.hashpack.tool;

import static com.briviza.ops.hashpack.ToolRunner.keytool;
import static com.briviza.ops.hashpack.ToolRunner.sampleFolder;
import static com.briviza.ops.hashpack.ToolRunner.tool;
import static com.briviza.ops.hashpack.ToolRunner.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briviza.ops.hashpack.ToolRunner.Run;
import com.briviza.ops.hashpack.api.impl.VerifyImpl;
import com.briviza.ops.hashpack.hashcodes.IHashCodes;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HashVerifyToolTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Reads a written list back in this JVM through VerifyImpl, so the test can inspect its entries
   * directly.
   */
  private IHashCodes load(File dir, String name) throws Exception {
    return new VerifyImpl().loadHashCodes(dir, name);
  }

  @Test
  public void hashWritesEveryFileWithItsSha256() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    // The child runs in the temporary root, so -dir D names the sample folder made there.
    Run run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list");
    assertEquals(run.output, 0, run.exit);

    IHashCodes hashCodes = load(dir, "list");
    // Keys are paths relative to the folder, separated by forward slashes, and include files at
    // any depth.
    assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "sub/b.txt", "sub/deep/c.bin")),
        hashCodes.getHashCodes().keySet());
    // The stored hash code of the 70000-byte file must equal its plain SHA-256 digest.
    byte[] expected = MessageDigest.getInstance("SHA-256").digest(
        Files.readAllBytes(new File(dir, "sub/deep/c.bin").toPath()));
    assertArrayEquals(expected, (byte[]) hashCodes.getHashCodes().get("sub/deep/c.bin"));
    assertEquals(1.0F, hashCodes.getToolVersion(), 0F);
    assertNotNull(hashCodes.getCheckCode());
  }

  @Test
  public void hashFiltersAndRefusesToOverwriteWithoutForce() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    write(new File(dir, "sub/deep/d.txt"), "delta".getBytes());
    write(new File(dir, "e.txt"), "e".getBytes());
    Run run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list", "-include",
        "**/*.txt", "?.bin", "-exclude", "sub/*.txt", "e*");
    assertEquals(run.output, 0, run.exit);
    assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "sub/deep/d.txt")),
        load(dir, "list").getHashCodes().keySet());

    // Without -force, an existing list.lst makes HashTool exit 1 and leaves the list untouched,
    // still holding two entries.
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("list.lst exists already"));
    assertEquals(2, load(dir, "list").getHashCodes().size());

    // With -force the list is rewritten with every file: the three sample files plus d.txt and
    // e.txt make five, and list.lst itself is left out.
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list", "-force");
    assertEquals(run.output, 0, run.exit);
    assertEquals(5, load(dir, "list").getHashCodes().size());
    assertFalse(load(dir, "list").getHashCodes().containsKey("list.lst"));
  }

  @Test
  public void verifyPassesThenFailsOnChangedOrMissingFile() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    assertEquals(0, tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list").exit);

    // -report writes list-report.xml into the folder, with one element per file giving its href
    // and result.
    Run run = tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "list", "-report");
    assertEquals(run.output, 0, run.exit);
    String report = new String(Files.readAllBytes(new File(dir, "list-report.xml").toPath()));
    assertTrue(report, report.contains("href=\"sub/deep/c.bin\" result=\"VALID_HASH_CODE\""));

    // Changing a.txt makes verification exit 1 and print Verification failed, and the report marks
    // that file INVALID_HASH_CODE.
    write(new File(dir, "a.txt"), "changed".getBytes());
    run = tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "list", "-report");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("Verification failed"));
    report = new String(Files.readAllBytes(new File(dir, "list-report.xml").toPath()));
    assertTrue(report, report.contains("href=\"a.txt\" result=\"INVALID_HASH_CODE\""));

    // Writing back the original bytes makes verification pass again; deleting sub/b.txt then makes
    // it fail.
    write(new File(dir, "a.txt"), "alpha".getBytes());
    assertEquals(0, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "list").exit);
    new File(dir, "sub/b.txt").delete();
    assertEquals(1, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "list").exit);
  }

  @Test
  public void signedListsVerifyAgainstTheirCertificate() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    // Two key stores: a PKCS12 one whose key uses the store password, and a JKS one with its own
    // alias and key password, which the -ceralias and -cerpassword switches supply later.
    keytool(temp.getRoot(), "-alias", "me", "-keystore", "ks.p12", "-storetype", "pkcs12",
        "-storepass", "storepw", "-validity", "30");
    keytool(temp.getRoot(), "-alias", "other", "-keystore", "ks.jks", "-storetype", "jks",
        "-storepass", "storepw", "-keypass", "keypass", "-validity", "30");

    // -sign takes the key store file and its password; the .p12 store signs with no -certype
    // given, and the written list carries the certificate.
    Run run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "p12", "-sign", "ks.p12",
        "storepw");
    assertEquals(run.output, 0, run.exit);
    assertNotNull(load(dir, "p12").getCertificate());
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "jks", "-sign", "ks.jks",
        "storepw", "-certype", "jks", "-ceralias", "other", "-cerpassword", "keypass");
    assertEquals(run.output, 0, run.exit);
    assertEquals(0, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "p12").exit);
    assertEquals(0, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "jks").exit);

    // an altered check code no longer matches the signature
    File list = new File(dir, "p12.lst");
    // Swapping the first Base64 character of the check code between A and B changes the decoded
    // bytes but keeps the text valid Base64, so the signature check fails and VerifyTool exits 1.
    String text = new String(Files.readAllBytes(list.toPath()), "UTF-8");
    int at = text.indexOf("<checkcode>") + "<checkcode>".length();
    char first = text.charAt(at) == 'A' ? 'B' : 'A';
    write(list, (text.substring(0, at) + first + text.substring(at + 1)).getBytes("UTF-8"));
    assertEquals(1, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "p12").exit);
  }

  @Test
  public void signingRefusesExpiredCertificateWrongPasswordAndUnknownType() throws Exception {
    sampleFolder(temp.getRoot());
    // With -startdate -2y and a validity of 5 days, this certificate has already expired when it
    // is used.
    keytool(temp.getRoot(), "-alias", "old", "-keystore", "old.p12", "-storetype", "pkcs12",
        "-storepass", "storepw", "-startdate", "-2y", "-validity", "5");
    keytool(temp.getRoot(), "-alias", "me", "-keystore", "ks.p12", "-storetype", "pkcs12",
        "-storepass", "storepw", "-validity", "30");

    // An expired certificate, a wrong store password and an unknown store type each make HashTool
    // exit 1 with its own message.
    Run run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-sign", "old.p12", "storepw");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("is only valid from"));
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-sign", "ks.p12", "wrong");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("Cannot load the key store"));
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-sign", "ks.p12", "storepw", "-certype",
        "x509");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("Unknown key store type x509"));
    // None of the refused runs leaves a list under the default name pack.lst.
    assertFalse(new File(temp.getRoot(), "D/pack.lst").exists());
  }
}

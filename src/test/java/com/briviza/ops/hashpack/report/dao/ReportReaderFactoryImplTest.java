/*
 * Tests that the report reader factory picks a reader from the version attribute of a report. The
 * inputs are a report saved by VerifyTool, a hand-written dated 1.1 report, a 1.1 report with no
 * date, and a report with no version. The factory and the reader each get their own stream on the
 * file.
 */
package com.briviza.ops.hashpack.report.dao;

import static com.briviza.ops.hashpack.ToolRunner.sampleFolder;
import static com.briviza.ops.hashpack.ToolRunner.tool;
import static com.briviza.ops.hashpack.ToolRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.ops.hashpack.report.IReport;
import com.briviza.ops.hashpack.service.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportReaderFactoryImplTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * One stream serves the factory and a fresh one on the same file serves the reader; each is
   * closed in a finally block, even when a step throws.
   */
  private static IReport read(File file) throws Exception {
    InputStream in = new FileInputStream(file);
    IReportReader reader;
    try {
      reader = new ReportReaderFactoryImpl().getReportReader(in);
    } finally {
      in.close();
    }
    in = new FileInputStream(file);
    try {
      return reader.read(in);
    } finally {
      in.close();
    }
  }

  @Test
  public void reportSavedByVerifyReadsBack() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    // HashTool lists the sample folder under the name list. Changing a.txt afterwards makes
    // VerifyTool exit 1, and because of -report it saves list-report.xml in the folder.
    assertEquals(0, tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "list").exit);
    write(new File(dir, "a.txt"), "changed".getBytes());
    assertEquals(1, tool(temp.getRoot(), "VerifyTool", "-dir", "D", "-name", "list", "-report")
        .exit);

    // The detail holds all three files. a.txt is INVALID_HASH_CODE, while the check code stays
    // valid because the list itself was not changed.
    IReport report = read(new File(dir, "list-report.xml"));
    assertFalse(report.isSuccessfull());
    assertEquals(Result.VALID_HASH_CODE, report.getCheckCodeResult());
    assertEquals(3, report.getDetail().size());
    assertEquals(Result.INVALID_HASH_CODE, report.getDetail().get("a.txt"));
    assertEquals(Result.VALID_HASH_CODE, report.getDetail().get("sub/deep/c.bin"));
  }

  @Test
  public void datedReportReadsThroughVersion11AndUnversionedHasNoReader() throws Exception {
    File file = new File(temp.getRoot(), "r.xml");
    // A version 1.1 report carries a date attribute on its root; with a valid check code and one
    // valid file, isSuccessfull is true.
    write(file, ("<report version=\"1.1\" date=\"2026-03-15T08:30:00\">"
        + "<checkcode result=\"VALID_HASH_CODE\"/>"
        + "<hashedfile href=\"a.txt\" result=\"VALID_HASH_CODE\"/></report>").getBytes());
    IReport report = read(file);
    assertTrue(report.isSuccessfull());
    assertEquals(Result.VALID_HASH_CODE, report.getDetail().get("a.txt"));

    // Without the date, the 1.1 reader fails with an IOException whose message mentions date.
    write(file, "<report version=\"1.1\"><checkcode result=\"VALID_HASH_CODE\"/></report>"
        .getBytes());
    try {
      read(file);
      fail("a 1.1 report needs its date");
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("date"));
    }

    // A root with no version attribute gets no reader: the factory returns null instead of
    // throwing.
    assertNull(new ReportReaderFactoryImpl().getReportReader(new ByteArrayInputStream(
        "<report><checkcode result=\"VALID_HASH_CODE\"/></report>".getBytes())));
  }
}

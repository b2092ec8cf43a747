/*
 * Runs PackTool and UnpackTool in a JUnit temporary folder, which serves as their working folder,
 * and checks the files they write. Each test first builds the sample folder D. It then packs D
 * into O under the name pkg and then unpacks, verifies or tampers with the result. The pack and
 * unpack helpers share the fixed switches, so unpack always reads from O what pack wrote there.
 * The tests cover the output layout, refusing to overwrite, a full round trip and detecting
 * altered packs.
 */
package com.briviza.ops.hashpack.tool;

import static com.briviza.ops.hashpack.ToolRunner.assertSameFiles;
import static com.briviza.ops.hashpack.ToolRunner.concat;
import static com.briviza.ops.hashpack.ToolRunner.sampleFolder;
import static com.briviza.ops.hashpack.ToolRunner.tool;
import static com.briviza.ops.hashpack.ToolRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviza.ops.hashpack.ToolRunner.Run;
import com.briviza.ops.hashpack.api.impl.PackImpl;
import com.briviza.ops.hashpack.api.impl.UnpackImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackUnpackToolTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Names go into a TreeSet, so the comparison with an expected set ignores entry order and any
   * duplicate names collapse; the finally block closes the ZipFile even if listing throws.
   */
  private static Set<String> entries(File zip) throws Exception {
    Set<String> names = new TreeSet<String>();
    ZipFile zipFile = new ZipFile(zip);
    try {
      for (ZipEntry entry : Collections.list(zipFile.entries())) {
        names.add(entry.getName());
      }
    } finally {
      zipFile.close();
    }
    return names;
  }

  /**
   * The caller's extra switches are appended after the fixed ones by concat, so tests can add
   * flags such as -force without repeating D, O and pkg.
   */
  private Run pack(String... more) throws Exception {
    return tool(temp.getRoot(), "PackTool", concat(new String[] { "-dir", "D", "-outdir", "O",
        "-name", "pkg" }, more));
  }

  /**
   * Reads pkg from O, where pack() writes it, and targets X; a later -outdir in the extras is used
   * to point at a fresh folder (Y, Z).
   */
  private Run unpack(String... more) throws Exception {
    return tool(temp.getRoot(), "UnpackTool", concat(new String[] { "-dir", "O", "-name", "pkg",
        "-outdir", "X" }, more));
  }

  @Test
  public void packWritesListArchiveAndUnpackerOrOneSfxJar() throws Exception {
    sampleFolder(temp.getRoot());
    Run run = pack();
    // The tool's output is passed as the failure message, so a failing exit code shows what the
    // tool printed.
    assertEquals(run.output, 0, run.exit);
    File out = new File(temp.getRoot(), "O");
    // Without -sfx exactly three files appear: the list, the archive and the unpacker jar.
    assertEquals(new TreeSet<String>(Arrays.asList("pkg-unpacker.jar", "pkg.dat", "pkg.lst")),
        new TreeSet<String>(Arrays.asList(out.list())));
    // The archive holds the sample folder's three files by relative path, with forward slashes for
    // subfolders.
    assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "sub/b.txt", "sub/deep/c.bin")),
        entries(new File(out, "pkg.dat")));
    assertTrue(entries(new File(out, "pkg-unpacker.jar")).contains(
        "com/briviza/ops/hashpack/tool/Unpacker.class"));

    // Called directly rather than through pack() so that -outdir S keeps the SFX output apart from
    // O.
    run = tool(temp.getRoot(), "PackTool", "-dir", "D", "-outdir", "S", "-name", "pkg", "-sfx");
    assertEquals(run.output, 0, run.exit);
    assertEquals(Arrays.asList("pkg-sfx.jar"), Arrays.asList(new File(temp.getRoot(), "S").list()));
    Set<String> sfx = entries(new File(temp.getRoot(), "S/pkg-sfx.jar"));
    // The single SFX jar bundles the list, the archive, a service config and the SFX unpacker
    // class.
    assertTrue(sfx.toString(), sfx.containsAll(Arrays.asList("pkg.lst", "pkg.dat",
        "META-INF/service/unpacker.cfg", "com/briviza/ops/hashpack/tool/SfxUnpacker.class")));
  }

  @Test
  public void packRefusesExistingOutputsAndBadNames() throws Exception {
    sampleFolder(temp.getRoot());
    assertEquals(0, pack().exit);
    File archive = new File(temp.getRoot(), "O/pkg.dat");
    // The archive's length is recorded so that the forced repack of the unchanged folder can be
    // shown to produce an archive of the same size.
    long written = archive.length();
    Run run = pack();
    // A second pack without -force finds pkg.dat already there and fails with exit code 1.
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("exists already"));
    assertEquals(0, pack("-force").exit);
    assertEquals(written, archive.length());

    // A name with a slash is rejected before anything is packed.
    run = tool(temp.getRoot(), "PackTool", "-dir", "D", "-outdir", "O", "-name", "a/b");
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("Invalid pack name \"a/b\""));
  }

  @Test
  public void packOverItsOwnOutputsInTheFolderStillVerifies() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    // The output folder is the input folder and the include pattern is "**", so on the second pass
    // the first pass's pkg files are among the inputs; verification must still succeed.
    PackImpl packImpl = new PackImpl();
    for (int i = 0; i < 2; i++) {
      packImpl.pack(dir, packImpl.getFiles(dir, new String[] { "**" }, null), dir, "pkg", false,
          true);
    }
    assertTrue(new UnpackImpl().verify(dir, "pkg").isSuccessfull());
  }

  @Test
  public void unpackRestoresTheFolder() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    assertEquals(0, pack().exit);
    // -verifyonly checks the pack and writes only the report; no payload files land in X.
    Run run = unpack("-verifyonly");
    assertEquals(run.output, 0, run.exit);
    File target = new File(temp.getRoot(), "X");
    assertEquals(Arrays.asList("pkg-report.xml"), Arrays.asList(target.list()));

    // X already holds the report from the verify-only run, and this run passes -force.
    run = unpack("-report", "-force");
    assertEquals(run.output, 0, run.exit);
    assertSameFiles(dir, target);
    String report = new String(Files.readAllBytes(new File(target, "pkg-report.xml").toPath()));
    assertTrue(report, report.contains("<checkcode result=\"VALID_HASH_CODE\"/>"));
  }

  @Test
  public void unpackWritesNothingWhenAFileExistsOrThePackWasAltered() throws Exception {
    sampleFolder(temp.getRoot());
    assertEquals(0, pack().exit);
    // b.txt is placed in the target before unpacking, so the clash must be found before any file
    // is written: a.txt must not appear either.
    write(new File(temp.getRoot(), "X/sub/b.txt"), "mine".getBytes());
    Run run = unpack();
    assertEquals(1, run.exit);
    assertTrue(run.output, run.output.contains("b.txt exists already"));
    assertFalse(new File(temp.getRoot(), "X/a.txt").exists());

    // pkg.dat holding another a.txt
    ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(temp.getRoot(),
        "O/pkg.dat").toPath()));
    // The new archive holds only a.txt with different bytes, so a.txt fails its hash check and
    // sub/b.txt is missing from the archive.
    zip.putNextEntry(new ZipEntry("a.txt"));
    zip.write("forged".getBytes());
    zip.close();
    run = unpack("-outdir", "Y", "-report");
    assertTrue(run.output, run.output.contains("Verification failed"));
    File target = new File(temp.getRoot(), "Y");
    // After a failed verification only the report is written to the fresh folder Y.
    assertEquals(Arrays.asList("pkg-report.xml"), Arrays.asList(target.list()));
    String report = new String(Files.readAllBytes(new File(target, "pkg-report.xml").toPath()));
    assertTrue(report, report.contains("href=\"a.txt\" result=\"INVALID_HASH_CODE\""));
    assertTrue(report, report.contains("href=\"sub/b.txt\" result=\"NOT_FOUND\""));

    // pkg.lst with a hash that no longer fits its check code
    assertEquals(0, pack("-force").exit);
    File list = new File(temp.getRoot(), "O/pkg.lst");
    String text = new String(Files.readAllBytes(list.toPath()), "UTF-8");
    // The first character after a.txt's href element is replaced by "x" ("$1" keeps the matched
    // href text), for example "ab12…" becomes "xb12…", so the list's stored check code no longer
    // matches its hash entries.
    write(list, text.replaceFirst("(href=\"a.txt\">)(.)", "$1" + "x").getBytes("UTF-8"));
    // Only the report is asserted; the exit code of this run is not checked.
    run = unpack("-outdir", "Z", "-verifyonly");
    report = new String(Files.readAllBytes(new File(temp.getRoot(), "Z/pkg-report.xml").toPath()));
    assertTrue(report, report.contains("<checkcode result=\"INVALID_HASH_CODE\"/>"));
  }
}

/*
 * Packs the sample folder, copies only the chosen outputs into a fresh folder and runs the
 * generated jar there with the jar helper. The tests cover the plain unpacker jar next to its list
 * and archive, the self-contained SFX jar, and an unpacker jar whose archive has been changed.
 */
package com.briviza.ops.hashpack.tool;

import static com.briviza.ops.hashpack.ToolRunner.assertSameFiles;
import static com.briviza.ops.hashpack.ToolRunner.concat;
import static com.briviza.ops.hashpack.ToolRunner.jar;
import static com.briviza.ops.hashpack.ToolRunner.sampleFolder;
import static com.briviza.ops.hashpack.ToolRunner.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.ops.hashpack.ToolRunner.Run;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generated jars run alone in a folder, with no other class path.
 */
public class UnpackerJarTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /** Packs the sample folder and copies the named outputs alone into a new folder. */
  private File packAndCopy(String[] outputs, String... more) throws Exception {
    Run run = tool(temp.getRoot(), "PackTool", concat(new String[] { "-dir", "D", "-outdir", "O",
        "-name", "pkg" }, more));
    assertEquals(run.output, 0, run.exit);
    // newFolder creates a new, uniquely named folder under the temporary root, so the copied
    // outputs sit apart from D and O.
    File alone = temp.newFolder();
    for (int i = 0; i < outputs.length; i++) {
      Files.copy(new File(temp.getRoot(), "O/" + outputs[i]).toPath(),
          new File(alone, outputs[i]).toPath());
    }
    return alone;
  }

  @Test
  public void unpackerJarVerifiesAndUnpacksItsFolder() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    File alone = packAndCopy(new String[] { "pkg.lst", "pkg.dat", "pkg-unpacker.jar" });
    // Verify-only writes just the report, here into R under the jar's folder.
    Run run = jar(alone, "pkg-unpacker.jar", "-verifyonly", "-outdir", "R");
    assertEquals(run.output, 0, run.exit);
    assertTrue(new File(alone, "R/pkg-report.xml").isFile());
    // With no switches, the jar unpacks into its own folder, which must then hold the same files
    // as the sample folder.
    run = jar(alone, "pkg-unpacker.jar");
    assertEquals(run.output, 0, run.exit);
    assertSameFiles(dir, alone);
    run = jar(alone, "pkg-unpacker.jar", "-version");
    assertTrue(run.output, run.output.contains("Unpacker version 1.0"));
  }

  @Test
  public void sfxJarUnpacksFromItself() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    File alone = packAndCopy(new String[] { "pkg-sfx.jar" }, "-sfx");
    // -lst also writes pkg.lst into X, and -report writes the report there.
    Run run = jar(alone, "pkg-sfx.jar", "-outdir", "X", "-lst", "-report");
    assertEquals(run.output, 0, run.exit);
    assertSameFiles(dir, new File(alone, "X"));
    assertTrue(new File(alone, "X/pkg.lst").isFile());
    assertTrue(new File(alone, "X/pkg-report.xml").isFile());
    run = jar(alone, "pkg-sfx.jar", "-help");
    assertTrue(run.output, run.output.contains("-lst"));
  }

  @Test
  public void alteredArchiveIsNotUnpacked() throws Exception {
    sampleFolder(temp.getRoot());
    File alone = packAndCopy(new String[] { "pkg.lst", "pkg.dat", "pkg-unpacker.jar" });
    RandomAccessFile data = new RandomAccessFile(new File(alone, "pkg.dat"), "rw");
    try {
      // flip a byte in the middle of the large entry's data
      long middle = data.length() / 2;
      data.seek(middle);
      int b = data.read();
      // read() moved the position one byte forward, so the seek is repeated to overwrite the same
      // byte; XOR with 0xFF flips all eight bits, so the value always changes.
      data.seek(middle);
      data.write(b ^ 0xFF);
    } finally {
      data.close();
    }
    Run run = jar(alone, "pkg-unpacker.jar", "-outdir", "X");
    assertTrue(run.output, run.output.contains("Verification failed"));
    // X must exist and stay empty: a failed verification unpacks no file at all.
    assertEquals(0, new File(alone, "X").list().length);
  }
}

package com.briviza.ops.hashpack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Runs the tools in a child JVM, since they call System.exit, and makes the folders they work on.
 */
public class ToolRunner {

  /** Exit code and merged standard output and error of a child run. */
  public static class Run {
    public int exit;
    public String output;
  }

  /**
   * Uses the running JDK's binaries, so the child runs on the same Java as the test.
   */
  private static final String JAVA = System.getProperty("java.home") + File.separator + "bin"
      + File.separator;

  /** Runs a tool's main from the build's classes in the given working folder. */
  public static Run tool(File workDir, String tool, String... args) throws Exception {
    // Made absolute here because the child runs in workDir, where the relative path would not
    // resolve.
    List<String> command = new ArrayList<String>(Arrays.asList(JAVA + "java", "-cp",
        new File("target/classes").getAbsolutePath(), "com.briviza.ops.hashpack.tool." + tool));
    command.addAll(Arrays.asList(args));
    return run(workDir, command);
  }

  /** Joins switches given before to those given after. */
  public static String[] concat(String[] first, String... more) {
    // For example {a, b} and c, d give {a, b, c, d}.
    String[] all = Arrays.copyOf(first, first.length + more.length);
    System.arraycopy(more, 0, all, first.length, more.length);
    return all;
  }

  /** Runs java -jar with no other class path. */
  public static Run jar(File workDir, String jar, String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(JAVA + "java", "-jar", jar));
    command.addAll(Arrays.asList(args));
    return run(workDir, command);
  }

  /** Runs the JDK's keytool; it must succeed. */
  public static void keytool(File workDir, String... args) throws Exception {
    // Every key pair is 2048-bit RSA with a fixed subject; callers add alias, key store and
    // validity.
    List<String> command = new ArrayList<String>(Arrays.asList(JAVA + "keytool", "-genkeypair",
        "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=hashpack test"));
    command.addAll(Arrays.asList(args));
    Run run = run(workDir, command);
    // The child's output becomes the failure message.
    assertEquals(run.output, 0, run.exit);
  }

  private static Run run(File workDir, List<String> command) throws Exception {
    // Merging error into output lets one reader drain both, so the child never blocks on a full
    // error pipe.
    Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true)
        .start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    ToolSet.copy(in, out);
    Run run = new Run();
    // Waits only after the output has been read to its end.
    run.exit = process.waitFor();
    // Decoded with the platform default charset.
    run.output = out.toString();
    return run;
  }

  /** Makes a folder with files in subfolders: a.txt, sub/b.txt and sub/deep/c.bin. */
  public static File sampleFolder(File parent) throws IOException {
    File dir = new File(parent, "D");
    write(new File(dir, "a.txt"), "alpha".getBytes());
    write(new File(dir, "sub/b.txt"), "beta".getBytes());
    // 70000 bytes is more than 65536, so the file spans more than one 64 KiB buffer; seed 7 gives
    // the same content on every run.
    byte[] bytes = new byte[70000];
    new Random(7).nextBytes(bytes);
    write(new File(dir, "sub/deep/c.bin"), bytes);
    return dir;
  }

  public static void write(File file, byte[] content) throws IOException {
    // Creates missing parent folders.
    file.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(content);
    } finally {
      out.close();
    }
  }

  /** Asserts that each file of the sample folder stands in actual with the same bytes. */
  public static void assertSameFiles(File expected, File actual) throws IOException {
    // Only the sample files are compared; extra files in actual pass.
    String[] names = { "a.txt", "sub/b.txt", "sub/deep/c.bin" };
    for (int i = 0; i < names.length; i++) {
      assertArrayEquals(names[i], Files.readAllBytes(new File(expected, names[i]).toPath()),
          Files.readAllBytes(new File(actual, names[i]).toPath()));
    }
  }
}

/*
 * Checks that the tools take their switches from a config file and answer -help, -version and
 * -verbose. A config file holds one switch per line in the form -key=value. With neither -dir nor
 * -conf, a tool falls back to hashpack.cfg in its working folder.
 */
package com.briviza.ops.hashpack.tool;

import static com.briviza.ops.hashpack.ToolRunner.sampleFolder;
import static com.briviza.ops.hashpack.ToolRunner.tool;
import static com.briviza.ops.hashpack.ToolRunner.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviza.ops.hashpack.ToolRunner.Run;
import com.briviza.ops.hashpack.api.impl.VerifyImpl;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolSwitchesTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void toolsReadTheirConfigFile() throws Exception {
    File dir = sampleFolder(temp.getRoot());
    write(new File(temp.getRoot(), "my.cfg"), "-dir=D\n-name=list\n-include=sub/** x/**\n"
        .getBytes());
    Run run = tool(temp.getRoot(), "HashTool", "-conf", "my.cfg");
    assertEquals(run.output, 0, run.exit);
    // The hash list named list, read back through VerifyImpl, must hold exactly the two files
    // under sub and not a.txt.
    assertEquals(new TreeSet<String>(Arrays.asList("sub/b.txt", "sub/deep/c.bin")),
        new VerifyImpl().loadHashCodes(dir, "list").getHashCodes().keySet());

    // without -dir nor -conf, hashpack.cfg of the working folder is read
    write(new File(temp.getRoot(), "hashpack.cfg"), "-dir=D\n-name=list\n-report=\n".getBytes());
    // VerifyTool gets no switches, so it can only have found D and the list name through
    // hashpack.cfg; the report file in D shows it did.
    run = tool(temp.getRoot(), "VerifyTool");
    assertEquals(run.output, 0, run.exit);
    assertTrue(new File(dir, "list-report.xml").isFile());
  }

  @Test
  public void helpVersionAndVerbose() throws Exception {
    sampleFolder(temp.getRoot());
    Run run = tool(temp.getRoot(), "PackTool", "-help");
    assertEquals(0, run.exit);
    assertTrue(run.output, run.output.contains("-sfx") && run.output.contains("-outdir"));
    run = tool(temp.getRoot(), "UnpackTool", "-version");
    assertEquals(0, run.exit);
    assertTrue(run.output, run.output.contains("UnpackTool version 1.0"));

    // A plain run logs no INFO lines.
    run = tool(temp.getRoot(), "HashTool", "-dir", "D");
    assertEquals(run.output, 0, run.exit);
    assertFalse(run.output, run.output.contains("INFO"));
    // With -verbose, each hashed file is logged with its canonical path; the name "other" makes
    // this run write its own list.
    run = tool(temp.getRoot(), "HashTool", "-dir", "D", "-name", "other", "-verbose");
    assertEquals(run.output, 0, run.exit);
    assertTrue(run.output, run.output.contains("Hashing " + new File(temp.getRoot(), "D/a.txt")
        .getCanonicalPath()));
  }
}

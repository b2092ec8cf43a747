/*
 * Tests ArgumentParserImpl on its own. It covers how many values each switch takes, the messages
 * for wrong counts and unknown switches, and the order of precedence: command line, then config
 * file, then defaults.
 */
package com.briviza.ops.hashpack.argument.impl;

import static com.briviza.ops.hashpack.ToolRunner.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArgumentParserImplTest {

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * Parses with no defaults and expects an IllegalArgumentException whose message contains the
   * given text; if parsing returns normally, the test fails.
   */
  private static void assertRefused(String expected, String... args) {
    try {
      new ArgumentParserImpl(new HashMap()).parseCommandLine(args);
      fail("accepted " + String.join(" ", args));
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(expected));
    }
  }

  @Test
  public void eachSwitchTakesItsNumberOfValues() {
    ArgumentParserImpl parser = new ArgumentParserImpl(new HashMap());
    // -include collects values until the next switch, -force takes none, and -sign takes exactly
    // two. -name is never given and has no default here, so it reads as null.
    parser.parseCommandLine(new String[] { "-include", "a/**", "*.txt", "-force", "-sign",
        "ks.p12", "pw", "-dir", "D" });
    assertArrayEquals(new String[] { "a/**", "*.txt" }, parser.getArgumentValues("-include"));
    assertArrayEquals(new String[0], parser.getArgumentValues("-force"));
    assertArrayEquals(new String[] { "ks.p12", "pw" }, parser.getArgumentValues("-sign"));
    assertNull(parser.getArgumentValues("-name"));

    // A switch token ends the values of the switch before it, so -exclude followed by -force has
    // no value. A bare word in first place is reported as an unknown switch, and -bogus is refused
    // even after a valid -dir pair.
    assertRefused("Switch -sign: exactly two values", "-sign", "ks.p12");
    assertRefused("Switch -dir: exactly one value", "-dir");
    assertRefused("Switch -force: no value", "-force", "yes");
    assertRefused("Switch -exclude: one or more", "-exclude", "-force");
    assertRefused("Unknown switch -bogus", "-dir", "D", "-bogus");
    assertRefused("Unknown switch D", "D");
  }

  @Test
  public void commandLineWinsOverConfigFileOverDefaults() throws Exception {
    Map defaults = new HashMap();
    defaults.put("-name", new String[] { "pack" });
    defaults.put("-outdir", new String[] { "." });
    ArgumentParserImpl parser = new ArgumentParserImpl(defaults);
    File config = new File(temp.getRoot(), "my.cfg");
    write(config, "-name=fromfile\n-include=a/**  b/**\n-force=\n-dir=D\n".getBytes());
    parser.parseCommandLine(new String[] { "-dir", "E" });
    // The config is loaded after the command line, yet -dir stays E, so it never overrides
    // command-line values. -name from the file replaces the default pack, while -outdir keeps its
    // default.
    parser.loadConfig(config);

    assertArrayEquals(new String[] { "E" }, parser.getArgumentValues("-dir"));
    assertArrayEquals(new String[] { "fromfile" }, parser.getArgumentValues("-name"));
    assertArrayEquals(new String[] { "a/**", "b/**" }, parser.getArgumentValues("-include"));
    assertArrayEquals(new String[0], parser.getArgumentValues("-force"));
    assertArrayEquals(new String[] { "." }, parser.getArgumentValues("-outdir"));

    // The value-count rules also apply to config files: a single value for -sign is refused, and
    // the message names the switch.
    write(config, "-sign=only-one\n".getBytes());
    try {
      parser.loadConfig(config);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("-sign"));
    }
    // A missing file surfaces from loadConfig as FileNotFoundException, not as
    // IllegalArgumentException.
    try {
      parser.loadConfig(new File(temp.getRoot(), "missing.cfg"));
      fail();
    } catch (FileNotFoundException e) {
      // the tools only warn
    }
  }
}

/*
 * Keeps switch values from three sources: the command line, a config file, and the defaults given
 * to the constructor. A lookup answers from the first source that holds the switch. Every switch
 * stored from the command line or the config file is first checked against the static table of
 * validators, so unknown switches and wrong value counts are rejected. The defaults map is stored
 * as given and never checked.
 */
package com.briviza.ops.hashpack.argument.impl;

import com.briviza.ops.hashpack.Resources;
import com.briviza.ops.hashpack.argument.IArgumentKeys;
import com.briviza.ops.hashpack.argument.IArgumentParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Knows every switch of {@link IArgumentKeys} and the number of values each
 * takes. The command line wins over the config file, the config file over the
 * defaults.
 */
public class ArgumentParserImpl implements IArgumentParser, IArgumentKeys {

  /**
   * Switch to its {@link IArgumentValidator}.
   */
  private static final Map VALIDATORS = new HashMap();

  static {
    // The validators hold no state, so a single instance of each is shared by every switch that
    // needs it.
    IArgumentValidator none = new NoArgumentValidator();
    IArgumentValidator one = new OneArgumentValidator();
    IArgumentValidator oneOrMore = new OneOrMoreArgumentValidator();
    // Flags take no value, single switches take exactly one value, include and exclude take one or
    // more, and sign gets its own validator.
    String[] flags = { VERSION_ARGUMENT_KEY, HELP_ARGUMENT_KEY, VERBOSE_ARGUMENT_KEY,
        FORCE_ARGUMENT_KEY, SFX_ARGUMENT_KEY, VERIFY_ONLY_ARGUMENT_KEY, REPORT_ARGUMENT_KEY,
        LST_ARGUMENT_KEY };
    for (int i = 0; i < flags.length; i++) {
      VALIDATORS.put(flags[i], none);
    }
    String[] singles = { CONFIG_ARGUMENT_KEY, DIR_ARGUMENT_KEY, NAME_ARGUMENT_KEY,
        CER_TYPE_ARGUMENT_KEY, CER_ALIAS_ARGUMENT_KEY, CER_PASSWORD_ARGUMENT_KEY,
        OUT_DIR_ARGUMENT_KEY };
    for (int i = 0; i < singles.length; i++) {
      VALIDATORS.put(singles[i], one);
    }
    VALIDATORS.put(INCLUDE_ARGUMENT_KEY, oneOrMore);
    VALIDATORS.put(EXCLUDE_ARGUMENT_KEY, oneOrMore);
    VALIDATORS.put(SIGN_ARGUMENT_KEY, new TwoArgumentValidator());
  }

  /**
   * Switches of the command line, of the config file and the defaults.
   */
  private final Map commandLine = new HashMap();
  private final Map config = new HashMap();
  private final Map defaults;

  /**
   * @param defaults
   *          the tool's default values: switch to String[]
   */
  public ArgumentParserImpl(Map defaults) {
    this.defaults = defaults;
  }

  /**
   * Any argument starting with "-" starts a new switch, and the arguments after it are its values.
   * For example, "-dir out -include *.txt *.xml -force" gives dir=[out], include=[*.txt, *.xml]
   * and force=[]. The first argument is always taken as a switch, dash or not, and a value can
   * never start with "-".
   */
  public void parseCommandLine(String[] args) {
    String key = null;
    List values = new ArrayList();
    for (int i = 0; i < args.length; i++) {
      if (key != null && !args[i].startsWith("-")) {
        values.add(args[i]);
      } else {
        if (key != null) {
          put(this.commandLine, key, (String[]) values.toArray(new String[0]));
        }
        key = args[i];
        values.clear();
      }
    }
    // The last switch has no following switch to trigger its store, so it is stored here.
    if (key != null) {
      put(this.commandLine, key, (String[]) values.toArray(new String[0]));
    }
  }

  public String[] getArgumentValues(String key) {
    // containsKey is used, so a flag stored with an empty array still counts as present and hides
    // any default.
    Map[] sources = { this.commandLine, this.config, this.defaults };
    for (int i = 0; i < sources.length; i++) {
      if (sources[i].containsKey(key)) {
        return (String[]) sources[i].get(key);
      }
    }
    return null;
  }

  public void loadConfig(File file) throws IOException {
    Properties properties = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      properties.load(in);
    } finally {
      in.close();
    }
    for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      // Trimming and the empty check matter because " a b".split gives ["", "a", "b"] and "".split
      // gives [""], which would be counted as one value.
      String value = ((String) entry.getValue()).trim();
      put(this.config, (String) entry.getKey(), value.length() == 0 ? new String[0] : value
          .split("\\s+"));
    }
  }

  /**
   * Checks a switch and its values, then stores them.
   */
  private void put(Map target, String key, String[] values) {
    // An unknown switch fails here, before its values are checked.
    IArgumentValidator validator = (IArgumentValidator) VALIDATORS.get(key);
    if (validator == null) {
      throw new IllegalArgumentException(MessageFormat.format(Resources.getErrorResource()
          .getString("hashpack-err-016"), key));
    }
    try {
      validator.check(values);
    } catch (IllegalArgumentException e) {
      // Rewraps the validator's message so that the error also names the switch.
      throw new IllegalArgumentException(MessageFormat.format(Resources.getErrorResource()
          .getString("hashpack-err-017"), key, e.getMessage()));
    }
    // Storing a switch a second time in the same source replaces its earlier values.
    target.put(key, values);
  }

}

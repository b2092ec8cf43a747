package com.briviza.ops.hashpack.argument;

import java.io.File;
import java.io.IOException;

/**
 * Gives the values of the switches of a tool, from its command line, its
 * config file and its defaults, in that order.
 */
public interface IArgumentParser {

  /**
   * Reads the switches of a command line.
   * 
   * @throws IllegalArgumentException
   *           On an unknown switch or a wrong number of values.
   */
  public void parseCommandLine(String[] args);

  /**
   * Gives the values of a switch.
   * 
   * @return the values, an empty array for a flag, or null when the switch is
   *         absent and has no default.
   */
  public String[] getArgumentValues(String key);

  /**
   * Reads the switches of a properties file whose keys are the switches and
   * whose values hold the switch values split on white space.
   * 
   * @throws IOException
   *           If the file cannot be read.
   * @throws IllegalArgumentException
   *           On an unknown switch or a wrong number of values.
   */
  public void loadConfig(File file) throws IOException;

}

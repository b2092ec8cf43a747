package com.briviza.ops.hashpack.argument.impl;

/**
 * Checks the number of values given to a switch.
 */
interface IArgumentValidator {

  /**
   * @throws IllegalArgumentException
   *           If the count is wrong.
   */
  public void check(String[] arguments);

}

/*
 * Rejects a switch stored with an empty value array. Any count of one or more passes, and the
 * values themselves are not checked.
 */
package com.briviza.ops.hashpack.argument.impl;

import com.briviza.ops.hashpack.Resources;

/**
 * Accepts one or more arguments and rejects none.
 */
class OneOrMoreArgumentValidator implements IArgumentValidator {

  public void check(String[] arguments) {
    if (arguments.length == 0) {
      String message = Resources.getErrorResource().getString(
          "hashpack-err-015");
      throw new IllegalArgumentException(message);
    }
  }

}

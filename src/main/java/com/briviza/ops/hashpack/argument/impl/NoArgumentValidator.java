/*
 * Rejects any value given to a flag switch. An empty array passes, while one or more values raise
 * IllegalArgumentException.
 */
package com.briviza.ops.hashpack.argument.impl;

import com.briviza.ops.hashpack.Resources;

/**
 * Accepts a switch given without any value.
 */
class NoArgumentValidator implements IArgumentValidator {

  public void check(String[] arguments) {
    if (arguments.length != 0) {
      String message = Resources.getErrorResource().getString(
          "hashpack-err-012");
      throw new IllegalArgumentException(message);
    }
  }

}

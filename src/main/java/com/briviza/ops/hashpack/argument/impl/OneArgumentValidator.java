package com.briviza.ops.hashpack.argument.impl;

import com.briviza.ops.hashpack.Resources;

/**
 * Accepts exactly one argument and rejects any other count.
 */
class OneArgumentValidator implements IArgumentValidator {

  public void check(String[] arguments) {
    // Both missing and extra values are rejected, for example "-dir a b".
    if (arguments.length != 1) {
      String message = Resources.getErrorResource().getString(
          "hashpack-err-014");
      throw new IllegalArgumentException(message);
    }
  }

}

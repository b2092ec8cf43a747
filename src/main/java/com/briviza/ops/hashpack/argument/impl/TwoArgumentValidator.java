/*
 * Rejects any argument array whose length is not exactly two, throwing IllegalArgumentException
 * with the localized message stored under hashpack-err-013.
 */
package com.briviza.ops.hashpack.argument.impl;

import com.briviza.ops.hashpack.Resources;

class TwoArgumentValidator implements IArgumentValidator {

  public TwoArgumentValidator() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.briviza.ops.hashpack.argument.impl.IArgumentValidator#check(java.lang.String
   * [])
   */
  public void check(String[] arguments) {
    // A null array fails here with NullPointerException rather than the localized error.
    if (arguments.length != 2) {
      String message = Resources.getErrorResource().getString(
          "hashpack-err-013");
      throw new IllegalArgumentException(message);
    }
  }

}

/*
 * Checks that NameValidator accepts a plain name and refuses null, the empty name, either path
 * separator, and the dot names.
 */
package com.briviza.ops.hashpack;

import static org.junit.Assert.fail;

import org.junit.Test;

public class NameValidatorTest {

  @Test
  public void onlyPlainFileNamesPass() {
    new NameValidator().check("pkg-1.0");
    String[] refused = { null, "", "a/b", "a\\b", "..", "." };
    for (int i = 0; i < refused.length; i++) {
      try {
        new NameValidator().check(refused[i]);
        // fail sits inside the try, but its AssertionError is not an IllegalArgumentException, so
        // it escapes the catch.
        fail("accepted " + refused[i]);
      } catch (IllegalArgumentException e) {
        // refused
      }
    }
  }
}

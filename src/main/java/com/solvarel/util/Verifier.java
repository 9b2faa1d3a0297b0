/*
 * Holds one static verify method with an empty body, so calling it has no effect.
 */
package com.solvarel.util;

public class Verifier {

  public static void verify() {
  }
}

package org.pelvera.gencode;

// STUB: to be written
public class ExpEval {
  public Object eval(ExpOperand tree) { return null; }
}

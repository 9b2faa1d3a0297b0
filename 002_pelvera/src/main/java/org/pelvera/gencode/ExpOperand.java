package org.pelvera.gencode;

// STUB: to be written
public class ExpOperand {
  public ExpOperand(double value) {}
  public ExpOperand(String value) {}
  public ExpOperand(int op, ExpOperand left, ExpOperand right) {}
}

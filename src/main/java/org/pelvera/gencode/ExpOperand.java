package org.pelvera.gencode;

/**
 * A node of a parse tree: a leaf value (a Double or a String) or an operator of ExpParser with
 * its operands (a unary one has no left operand).
 */
public class ExpOperand {

  static final int LEAF = -1;

  int op_ = LEAF;
  Object value_;
  ExpOperand left_;
  ExpOperand right_;

  public ExpOperand(double value) {
    value_ = Double.valueOf(value);
  }

  public ExpOperand(String value) {
    value_ = value;
  }

  public ExpOperand(int op, ExpOperand left, ExpOperand right) {
    op_ = op;
    left_ = left;
    right_ = right;
  }

  /**
   * The tree with each operator in parentheses, text quoted as the parser reads it:
   * "(1.0 + (2.0 * 3.0))", "(- 2.0)", "'ab'".
   */
  public String toString() {
    if (op_ == LEAF) {
      if (value_ instanceof String) return "'" + ((String)value_).replace("'", "''") + "'";
      return value_.toString();
    }
    return "(" + (left_ == null ? "" : left_ + " ") + ExpParser.opString(op_) + " " + right_ + ")";
  }
}

package org.pelvera.gencode;

/**
 * Evaluates a parse tree of ExpParser. Numbers are Doubles; + joins text when either side is
 * not a number; comparisons compare two numbers as numbers, anything else as text; comparisons
 * and && || ! give Booleans, where a non-zero number or "true" is true. A null tree gives null.
 */
public class ExpEval {

  public Object eval(ExpOperand tree) {
    if (tree == null) return null;
    if (tree.op_ == ExpOperand.LEAF) return tree.value_;
    Object l = tree.left_ == null ? null : eval(tree.left_);
    Object r = eval(tree.right_);
    switch (tree.op_) {
    case ExpParser.UMINUS: return Double.valueOf(-num(r));
    case ExpParser.NOT: return Boolean.valueOf(!bool(r));
    case ExpParser.AND: return Boolean.valueOf(bool(l) && bool(r));
    case ExpParser.OR: return Boolean.valueOf(bool(l) || bool(r));
    case ExpParser.PLUS:
      if (l instanceof Double && r instanceof Double) return Double.valueOf(num(l) + num(r));
      return "" + l + r;
    case ExpParser.MINUS: return Double.valueOf(num(l) - num(r));
    case ExpParser.MULT: return Double.valueOf(num(l) * num(r));
    case ExpParser.DIV: return Double.valueOf(num(l) / num(r));
    case ExpParser.EXP: return Double.valueOf(Math.pow(num(l), num(r)));
    }
    int c = !(l instanceof Double && r instanceof Double)
      ? String.valueOf(l).compareTo(String.valueOf(r))
      : num(l) < num(r) ? -1 : num(l) > num(r) ? 1 : 0;
    switch (tree.op_) {
    case ExpParser.EQUAL: return Boolean.valueOf(c == 0);
    case ExpParser.DIFF: return Boolean.valueOf(c != 0);
    case ExpParser.GT: return Boolean.valueOf(c > 0);
    case ExpParser.LT: return Boolean.valueOf(c < 0);
    case ExpParser.GE: return Boolean.valueOf(c >= 0);
    case ExpParser.LE: return Boolean.valueOf(c <= 0);
    }
    return null;
  }

  /**
   * A number, or text that reads as one (else NumberFormatException).
   */
  static double num(Object o) {
    return o instanceof Double ? ((Double)o).doubleValue() : Double.parseDouble(String.valueOf(o));
  }

  static boolean bool(Object o) {
    if (o instanceof Boolean) return ((Boolean)o).booleanValue();
    if (o instanceof Double) return ((Double)o).doubleValue() != 0;
    return "true".equals(o);
  }
}

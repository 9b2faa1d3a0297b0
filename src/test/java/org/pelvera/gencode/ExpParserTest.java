/*
 * Tests the expression parser and evaluator: ExpParser.parse builds a tree and ExpEval.eval
 * computes it, as eval() does here. main is run over a file of expressions and its printed output
 * is compared. The file covers precedence, left association, unary minus, text, a blank line and
 * exponent notation. The other test checks logic, comparisons and mixed number and text values.
 */
package org.pelvera.gencode;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Test;

public class ExpParserTest {

  static Object eval(String expr) throws Exception {
    return new ExpEval().eval(new ExpParser(expr).parse());
  }

  @Test
  public void mainPrintsTreeAndValue() throws Exception {
    File in = File.createTempFile("exp", ".txt");
    // The blank line gives a null tree and a null value, and -2 ^ 2 gives 4, so unary minus binds
    // before ^.
    Files.write(in.toPath(), ("1 + 2 * 3\n(1 + 2) * 3\n10 - 4 - 3\n-2 ^ 2\nab + cd\n\n"
      + "1 - 2 * 3 + 4\n2 * 3 ^ 2 + 1\n10 - 4 / 2 * 3 + 1\n2.5e-1 * 4\n").getBytes());
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Output is captured by swapping System.out, which is put back in finally even if main throws.
    System.setOut(new PrintStream(buf, true));
    try {
      ExpParser.main(new String[] { in.getPath() });
    } finally {
      System.setOut(old);
    }
    assertEquals(String.join(System.lineSeparator(),
      "INPUT: 1 + 2 * 3 PARSE TREE: (1.0 + (2.0 * 3.0)) EVAL: 7.0",
      "INPUT: (1 + 2) * 3 PARSE TREE: ((1.0 + 2.0) * 3.0) EVAL: 9.0",
      "INPUT: 10 - 4 - 3 PARSE TREE: ((10.0 - 4.0) - 3.0) EVAL: 3.0",
      "INPUT: -2 ^ 2 PARSE TREE: ((- 2.0) ^ 2.0) EVAL: 4.0",
      "INPUT: ab + cd PARSE TREE: ('ab' + 'cd') EVAL: abcd",
      "INPUT:  PARSE TREE: null EVAL: null",
      // an operator waiting lower on the stack that binds at least as tightly is reduced first
      "INPUT: 1 - 2 * 3 + 4 PARSE TREE: ((1.0 - (2.0 * 3.0)) + 4.0) EVAL: -1.0",
      "INPUT: 2 * 3 ^ 2 + 1 PARSE TREE: ((2.0 * (3.0 ^ 2.0)) + 1.0) EVAL: 19.0",
      "INPUT: 10 - 4 / 2 * 3 + 1 PARSE TREE: ((10.0 - ((4.0 / 2.0) * 3.0)) + 1.0) EVAL: 5.0",
      // the sign of an exponent belongs to the number
      "INPUT: 2.5e-1 * 4 PARSE TREE: (0.25 * 4.0) EVAL: 1.0", ""),
      buf.toString());
  }

  @Test
  public void logicAndComparisons() throws Exception {
    assertEquals(Boolean.TRUE, eval("3 > 2 && 'a b' == 'a b'"));
    assertEquals(Boolean.FALSE, eval("2 < 1 || ! (1 == 1)"));
    // numbers compare as numbers, text as text
    assertEquals(Boolean.TRUE, eval("10 > 9"));
    // 10 > 9 holds, but '10' > '9' fails, because '1' sorts before '9'.
    assertEquals(Boolean.FALSE, eval("'10' > '9'"));
    assertEquals(Boolean.TRUE, eval("- 0 == 0"));
    assertEquals(Boolean.TRUE, eval("1 # 2 && 3 >= 3 && 2 <= 1 + 1"));
    // a non-zero number or "true" is true
    assertEquals(Boolean.TRUE, eval("2 && 'true'"));
    assertEquals(Boolean.FALSE, eval("0 || 'yes'"));
    // A number plus text concatenates, with the number written as 1.0.
    assertEquals("1.0a", eval("1 + 'a'"));
    // Division is not truncated: 10 / 4 is 2.5.
    assertEquals(2.5, eval("10 / 4"));
  }
}

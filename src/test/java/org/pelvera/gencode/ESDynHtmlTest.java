/*
 * Tests page expansion by ESDynHtml: values from the request and the data table, empty output for
 * unknown names, actions written in any tag case and attribute quoting, and comment stripping.
 */
package org.pelvera.gencode;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import java.util.Hashtable;
import org.junit.Test;
import org.pelvera.util.ESSimpleDataTuple;

public class ESDynHtmlTest {

  @Test
  public void expandsValuesActionsAndComments() throws Exception {
    ESClient c = new TestShop().client();
    ESSimpleDataTuple conf = new ESSimpleDataTuple();
    conf.put("shop.Currency", "EUR");
    Hashtable data = new Hashtable();
    data.put("Conf", conf);
    ESDynHtml h = new ESDynHtml(c, data);
    h.setServletRequest(TestShop.request("Name", "Ann"));
    String page = "<!-- x -->$(Name) $(Conf.shop.Currency) [$(Nope)][$(Conf.nope)][$(Nope.x)]"
      + "<esservletaction NAME=CheckParams>\n<ESServletParam name=Mandatory value='$(Name)x'>"
      + " <ESServletParam name=\"All\" value=\"true\"></ESSERVLETACTION>|$(MissingField)|$(Message)";
    // Comments are kept by default. $(Name) inside the Mandatory value is expanded first, so
    // CheckParams looks for a parameter named Annx.
    assertEquals("<!-- x -->Ann EUR [][][]|Annx|Parameter Annx should have a value.",
      h.expandString(page));
    c.setNocomment(true);
    // With nocomment set, each comment is dropped whole, its content included, and an empty
    // comment is dropped too.
    assertEquals("a b", h.expandString("a<!-- $(Name) --> b<!---->"));
    try {
      // An action name with no matching class ends the expansion with ClassNotFoundException.
      h.expandString("<ESServletAction name=no.Such></ESServletAction>");
      fail();
    } catch (ClassNotFoundException e) {
    }
  }
}

/*
 * Tests page actions: CheckParams run from a served page and with an error template, WriteFile
 * with its path checks, and LogOff ending a session. The served tests write pages under the shop
 * root, start a server and fetch pages with TestShop.get, whose result holds the cookie at index 1
 * and the body at index 2. run() calls an action directly, as a page block would.
 */
package org.pelvera.actions;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import java.io.File;
import java.nio.file.Files;
import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.ESDynHtml;

public class ActionsTest {

  /**
   * Runs the action as a page block runs it, with the given name/value pairs added to the
   * request; returns the request.
   */
  static ESServletRequest run(ESAction a, ESClient c, String... params) throws Exception {
    ESServletRequest req = TestShop.request(params);
    // The action runs with a fresh page over the client and no data table.
    a.processRequest(c, req, new ESDynHtml(c, null), null);
    return req;
  }

  @Test
  public void checkParamsOnAPage() throws Exception {
    TestShop shop = new TestShop();
    shop.write("check.html", "<ESServletAction name=CheckParams>"
      + "<ESServletParam name=Mandatory value=\"Name,Email\"><ESServletParam name=All value=true>"
      + "</ESServletAction>$(MissingField)|$(Message)");
    Server server = shop.serve();
    try {
      // Only Name is sent, so Email appears both as the missing field and in the message; when
      // both are present, each is empty.
      assertEquals("Email|Parameter Email should have a value.",
        TestShop.get(server, "/check.html?Name=Ann", null)[2]);
      assertEquals("|", TestShop.get(server, "/check.html?Name=Ann&Email=a@b.org", null)[2]);
    } finally {
      server.stop();
    }
  }

  @Test
  public void checkParamsErrorTemplate() throws Exception {
    ESClient c = new TestShop().client();
    ESDynHtml page = new ESDynHtml(c, null);
    page.setServletRequest(TestShop.request("Name", "Ann"));
    // $(Name) is expanded by the page; $(MissingField), unknown then, reaches CheckParams as written
    assertEquals("[Sorry Ann, fill in Email!]", page.expandString("<ESServletAction name=CheckParams>"
      + "<ESServletParam name=Mandatory value=\"Name,Email\"><ESServletParam name=All value=\"true\">"
      + "<ESServletParam name=ErrorTemplate value=\"Sorry $(Name), fill in $(MissingField)!\">"
      + "</ESServletAction>[$(Message)]"));
  }

  @Test
  public void writeFile() throws Exception {
    TestShop shop = new TestShop();
    shop.write("t.txt", "Hello $(Name)");
    ESClient c = shop.client();
    // The template is expanded with the request parameters, so Name=Ann fills $(Name).
    run(new WriteFile(), c, "Template", "t.txt", "File", "out.txt", "Name", "Ann");
    assertEquals("Hello Ann", new String(Files.readAllBytes(new File(shop.root, "out.txt").toPath())));
    // a path leaving the root is refused, for the template and for a relative output file
    shop.write("sub/t.txt", "x");
    // Both paths hold a .. segment and are refused even though each would end inside the root, so
    // neither output file appears.
    run(new WriteFile(), c, "Template", "sub/../t.txt", "File", "a.txt");
    run(new WriteFile(), c, "Template", "t.txt", "File", "sub/../b.txt");
    assertFalse(new File(shop.root, "a.txt").exists());
    assertFalse(new File(shop.root, "b.txt").exists());
  }

  @Test
  public void logOffOnAPage() throws Exception {
    TestShop shop = new TestShop();
    shop.write("who.html", "[$(Cart.TaxZone)]");
    shop.write("logoff.html", "<ESServletAction name=LogOff></ESServletAction>bye");
    Server server = shop.serve();
    try {
      String cookie = TestShop.get(server, "/who.html", null)[1];
      // The cookie value after = is the client id, which the test uses to set the cart's tax zone
      // directly.
      ESStore.getInstance().getClient(cookie.split("=")[1]).getCart().setTaxZone("ZZ");
      assertEquals("[ZZ]", TestShop.get(server, "/who.html", cookie)[2]);
      assertEquals("bye", TestShop.get(server, "/logoff.html", cookie)[2]);
      String[] after = TestShop.get(server, "/who.html", cookie);
      // After LogOff the old cookie brings a new client, so the cookie changes and the tax zone is
      // empty.
      assertNotEquals(cookie, after[1]);
      assertEquals("[]", after[2]);
    } finally {
      server.stop();
    }
  }
}

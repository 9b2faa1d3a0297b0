/*
 * Tests the shop cart against a fresh database in each test. It covers adding and nesting lines,
 * quantities and iteration windows, tax, discount and shipping totals, the payment string, saving
 * and restoring, and preorders written to the order tables. The static helpers build the fixtures:
 * store() starts a store with settings and two products, opts() makes an option table, one() reads
 * a single value, and walk() renders the lines in iteration order. The order and product tests
 * import these helpers statically, so changing the products or prices here also moves the numbers
 * asserted there.
 */
package com.solvarel.shop;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import java.sql.*;
import java.util.Hashtable;
import org.junit.Test;
import org.pelvera.base.ESServletRequest;

public class CartTest {

  /** A store over a fresh database holding P1 and P2, with the given shop.* settings. */
  static ESStore store(String... kv) throws Exception {
    TestShop t = new TestShop();
    // Arguments are read as name/value pairs and set before start(), so the store is built with
    // them already in place.
    for (int i = 0; i < kv.length; i += 2) t.props.setProperty(kv[i], kv[i + 1]);
    ESStore s = t.start();
    ESClient c = s.newClient();
    // The prices 9.50 and 3.00 are the base of every subtotal, tax and total asserted here and in
    // the files that import these helpers.
    c.updateDB("INSERT INTO EProduct(ProdId,Name,Price) VALUES('P1','Pen',9.50)");
    c.updateDB("INSERT INTO EProduct(ProdId,Name,Price) VALUES('P2','Ink',3.00)");
    return s;
  }

  static Hashtable opts(String... kv) {
    Hashtable h = new Hashtable();
    for (int i = 0; i < kv.length; i += 2) h.put(kv[i], kv[i + 1]);
    return h;
  }

  /** The first column of the first row. */
  static String one(ESClient c, String sql) throws SQLException {
    // The connection is handed back in the finally block even when the query throws; when there is
    // no row the result is null.
    Connection con = c.getConnection(null);
    try {
      ResultSet rs = con.createStatement().executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    } finally {
      c.closeConnection(con, null);
    }
  }

  static String walk(ESCart cart) throws SQLException {
    StringBuilder sb = new StringBuilder();
    // open() restarts the iteration, so walk can be called again after the cart changes. Each line
    // adds its name, its color option and a space, so the string records the line order.
    cart.open();
    while (cart.next()) sb.append(cart.getTuple().get("NAME")).append(cart.getTuple().get("options.color")).append(' ');
    return sb.toString();
  }

  @Test
  public void linesQuantitiesAndIteration() throws Exception {
    ESCart cart = (ESCart)store().newClient().getCart();
    String red = cart.addItem("P1", opts("color", "red"));
    // Adding the same product with equal options returns the existing line instead of making a new
    // one.
    assertEquals(red, cart.addItem("P1", opts("color", "red")));
    String blue = cart.addItem("P1", opts("color", "blue"));
    String sub = cart.addItem("P2", red, opts("color", "black"), false);
    assertEquals(3, cart.getLineCount());
    // By these asserts, the item count sums the quantities of top-level lines only. Red 1 plus
    // blue 1 gives 2, and the nested Ink is left out; once red is 3 the count is 3 + 1 = 4.
    assertEquals(2, cart.getItemCount());
    // the nested line follows its superior, before lines added earlier
    assertEquals("Penred Inkblack Penblue ", walk(cart));
    cart.setQty(red, 3);
    assertEquals(4, cart.getItemCount());
    cart.open();
    // Boundaries are 1-based and inclusive over the walk order Pen red, Ink, Pen blue. So 2..3
    // yields Ink and then Pen blue, and a third next() fails.
    cart.setBoundaries(2, 3);
    assertTrue(cart.next());
    assertEquals("Ink", cart.getTuple().get("name"));
    // SUBTOTAL is the running sum through the current line and still counts lines before the
    // window: red 3 × 9.50 = 28.5 plus Ink 3.00 gives 31.5.
    assertEquals("31.5", cart.get("SUBTOTAL"));
    assertTrue(cart.next());
    assertFalse(cart.next());
    // A quantity of zero removes the line together with its nested line, which leaves only blue.
    cart.setQty(red, 0);
    assertEquals(1, cart.getLineCount());
    assertNull(cart.getContent().get(sub));
    assertEquals("Penblue ", walk(cart));
    try {
      cart.addItem("P9", null);
      fail();
    } catch (SQLException e) {
    }
  }

  @Test
  public void totalsUserInfoAndPaymentString() throws Exception {
    // Trace of the totals: the subtotal is 2 × 9.50 + 3.00 = 22 and the 10% discount is 2.2. Tax
    // at 10% of 22 − 2.2 = 19.8 is 1.98, shipping to CA by air is 5, and the total is 19.8 + 1.98
    // + 5 = 26.78.
    ESClient c = store("shop.tax.defaultzone", "QC", "shop.shippingcost.defaultzone", "CA",
        "shop.shippingcost.defaultmode", "air", "shop.tax.QC", "0.1", "shop.shippingcost.CA.air", "5",
        "shop.discount.D10", "0.1").newClient();
    ESCart cart = (ESCart)c.getCart();
    cart.setQty(cart.addItem("P1", null), 2);
    cart.addItem("P2", null);
    assertEquals(0.0, cart.getDiscount(), 0);
    cart.setDiscountCode("D10");
    cart.open();
    cart.next();
    assertEquals(2.2, Double.parseDouble(cart.get("DISCOUNT")), 1e-9);
    assertEquals(1.98, Double.parseDouble(cart.get("TAX")), 1e-9);
    assertEquals(5.0, Double.parseDouble(cart.get("SHIPPINGCOST")), 0);
    assertEquals(26.78, Double.parseDouble(cart.get("totalprice")), 1e-9);
    // the calculator walked list(), not the page's iteration
    assertEquals("19.0", cart.get("SUBTOTAL"));
    // User info keys match regardless of case: the value is set as gift and read back as Gift.
    cart.setUInfo("gift", "yes");
    assertEquals("yes", cart.get("UINFO.Gift"));
    // Each line is written as price, quantity, code, description and flags joined by ::, and lines
    // are joined by |. Shipping is appended as a line of quantity 1; discount and tax do not
    // appear.
    assertEquals("Price::Qty::Code::Description::Flags::SOLVAREL[" + c.getClientId() + "]"
        + "|9.50::2::P1::Pen::::|3.00::1::P2::Ink::::|5.0::1::SHIPPING::Shipping Cost::::",
        cart.getInternetSecurePString());
  }

  @Test
  public void taxIncludedAndMissingRates() throws Exception {
    ESCart cart = (ESCart)store("shop.tax.included", "true", "shop.tax.defaultzone", "QC",
        "shop.tax.QC", "0.1").newClient().getCart();
    cart.addItem("P1", null);
    cart.setDiscountCode("NOPE");
    // With tax included no tax is reported, an unknown discount code gives no discount, and with
    // no shipping zone set shipping is zero, so the total is the bare 9.5.
    assertEquals("0.0", cart.get("TAX"));
    assertEquals("0.0", cart.get("DISCOUNT"));
    assertEquals("0.0", cart.get("SHIPPINGCOST"));
    assertEquals("9.5", cart.get("TOTALPRICE"));
  }

  @Test
  public void saveAndRestore() throws Exception {
    ESStore s = store("shop.tax.defaultzone", "QC");
    ESCart cart = (ESCart)s.newClient().getCart();
    cart.configure(opts("Table", "EProduct"));
    // The note holds &, = and a space, so the round trip shows that save() escapes them.
    String p1 = cart.addItem("P1", opts("note", "a&b=c d"));
    cart.addItem("P2", null);
    cart.addItem("P2", p1, null, false);
    cart.setQty(p1, 2);
    cart.setPrice(p1, 8.25);
    cart.setShippingZone("CA");
    cart.setDiscountCode("D10");
    cart.setUInfo("gift", "yes");
    String id = cart.save();
    ESCart back = (ESCart)s.newClient().getCart();
    back.restore(id);
    assertEquals(walk(cart), walk(back));
    assertEquals(cart.getContent().keySet(), back.getContent().keySet());
    ESCartItem it = (ESCartItem)back.getContent().get(p1);
    assertEquals(2, it.getQty());
    assertEquals(8.25, it.getPrice(), 0);
    assertEquals("a&b=c d", it.get("OPTIONS.note"));
    assertEquals(1, it.getInferiors().size());
    assertEquals(3, back.getItemCount());
    assertEquals("QC", back.getTaxZone());
    assertEquals("CA", back.getShippingZone());
    assertEquals("D10", back.getDiscountCode());
    assertEquals("yes", back.getUInfo("gift"));
    assertEquals(cart.encodeHeader(), back.encodeHeader());
  }

  @Test
  public void preOrderDroppedOnChangeAndTimedOut() throws Exception {
    ESClient c = store().newClient();
    // The cookie entry W_ becomes the order's CustId, C7 in the row read below.
    c.getCookie().getInfo().put("W_", "C7");
    ESCart cart = (ESCart)c.getCart();
    String p1 = cart.addItem("P1", opts("color", "red"));
    cart.addItem("P2", null);
    String id = cart.getOrderId();
    cart.preOrder(new ESServletRequest(null));
    String w = " WHERE OrdId='" + id + "'";
    // 12.5 is 9.50 + 3.00, since no tax, shipping or discount is configured; a null DiscountCode
    // shows as '-'.
    assertEquals("PREORDER C7 12.5 -", one(c,
        "SELECT Status||' '||CustId||' '||TotalPrice||' '||COALESCE(DiscountCode,'-') FROM ECustOrder" + w));
    assertEquals("2", one(c, "SELECT COUNT(*) FROM EProdOrder" + w));
    // Changing the cart after a preorder deletes that preorder's rows from both order tables.
    cart.setQty(p1, 2);
    assertEquals("0", one(c, "SELECT COUNT(*) FROM ECustOrder" + w));
    assertEquals("0", one(c, "SELECT COUNT(*) FROM EProdOrder" + w));
    // The id is read again before the second preorder, so the TIMEOUT check looks at the order
    // that preorder wrote.
    id = cart.getOrderId();
    cart.preOrder(new ESServletRequest(null));
    // Emptying with true keeps the order row but marks it TIMEOUT and clears the preordered flag.
    cart.empty(true);
    assertEquals("TIMEOUT", one(c, "SELECT Status FROM ECustOrder WHERE OrdId='" + id + "'"));
    assertFalse(cart.isPreOrdered());
  }
}

/*
 * Tests reading, listing, changing and deleting orders written by cart preorders, including a
 * store whose order tables are renamed through dbmap settings. preOrder() fills a client's cart
 * with P1 and P2 and preorders it, so each order has two product rows. The tests then work through
 * ESOrderFactory and check the tables with one().
 */
package com.solvarel.shop;

import static com.solvarel.shop.CartTest.*;
import static org.junit.Assert.*;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import java.sql.*;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.junit.Test;
import org.pelvera.base.ESServletRequest;

public class OrderTest {

  /** The id of a new preorder of P1 with the options and P2, from c's cart. */
  static String preOrder(ESClient c, String... opts) throws Exception {
    ESCart cart = (ESCart)c.getCart();
    cart.addItem("P1", opts(opts));
    cart.addItem("P2", null);
    // The id is taken before preOrder, because the rows written are keyed by it.
    String id = cart.getOrderId();
    cart.preOrder(new ESServletRequest(null));
    return id;
  }

  @Test
  public void getListAndDeleteOrders() throws Exception {
    ESStore s = store();
    ESClient c = s.newClient();
    // Each order comes from its own client, so each has its own cart and order id.
    String a = preOrder(c), b = preOrder(s.newClient()), d = preOrder(s.newClient());
    ESOrderFactory f = new ESOrderFactory(c);
    assertEquals("PREORDER", f.getOrder(a).get("status"));
    assertNull(f.getOrder("none"));
    ESOrder o = f.getOrder(a);
    o.set("Status", "PAID");
    o.saveChanges();
    // a was saved as PAID, so only b and d match; their order is not fixed, which is why two
    // strings are accepted.
    ESOrderList l = f.listOrders("Status='PREORDER'");
    String ids = "";
    while (l.next()) ids += l.getCurrentOrder().get("OrdId") + " ";
    l.close();
    assertTrue(ids.equals(b + " " + d + " ") || ids.equals(d + " " + b + " "));
    f.deleteOrder(a);
    f.deleteOrders("OrdId='" + b + "'");
    // No pooled connection is still held after the list, the save and the deletes.
    assertEquals(0, ((StandardPoolDataSource)s.getPool().getDataSource().getDataSource()).getLockedObjectCount());
    assertNull(f.getOrder(a));
    assertNull(f.getOrder(b));
    // Deleting an order also removes its product rows, while d's two rows remain.
    assertEquals("2", one(c, "SELECT COUNT(*) FROM EProdOrder WHERE OrdId='" + d + "'"));
    assertEquals("0", one(c, "SELECT COUNT(*) FROM EProdOrder WHERE OrdId<>'" + d + "'"));
  }

  @Test
  public void deleteOrdersOfAStoreWithMappedTables() throws Exception {
    ESStore s = store("dbmap.ECustOrder", "CustOrder2", "dbmap.EProdOrder", "ProdOrder2");
    ESClient c = s.newClient();
    c.updateDB("CREATE TABLE CustOrder2 AS SELECT * FROM ECustOrder WITH NO DATA");
    // These are empty copies of the order tables. The dbmap settings send the preorders and
    // deletes here, giving 2 orders × 2 products = 4 rows.
    c.updateDB("CREATE TABLE ProdOrder2 AS SELECT * FROM EProdOrder WITH NO DATA");
    String a = preOrder(c), b = preOrder(s.newClient());
    assertEquals("4", one(c, "SELECT COUNT(*) FROM ProdOrder2"));
    ESOrderFactory f = new ESOrderFactory(c);
    f.deleteOrder(a);
    f.deleteOrders("OrdId='" + b + "'");
    assertEquals("0", one(c, "SELECT COUNT(*) FROM CustOrder2"));
    assertEquals("0", one(c, "SELECT COUNT(*) FROM ProdOrder2"));
  }

  @Test
  public void orderItemReadsProductAndOptions() throws Exception {
    ESClient c = store().newClient();
    String id = preOrder(c, "color", "red");
    Connection con = c.getConnection(null);
    ResultSet rs = con.createStatement().executeQuery(
        "SELECT * FROM EProdOrder WHERE OrdId='" + id + "' AND ProdId='P1'");
    rs.next();
    ESOrderItem it = new ESOrderItem(c, rs, true);
    // The connection is closed before the item is read. Product fields are read through PRODUCT.,
    // options through OPTIONS., and row columns by name.
    c.closeConnection(con, null);
    assertEquals("Pen", it.get("PRODUCT.NAME"));
    assertEquals("9.5", it.get("product.price"));
    assertEquals("red", it.get("OPTIONS.color"));
    assertEquals("1", it.get("Rank"));
    assertNull(it.get("Superior"));
  }
}

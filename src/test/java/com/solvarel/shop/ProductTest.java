/*
 * Tests the product factory from start to finish: creating a product from request parameters,
 * reading and changing it, and listing with a SQL filter. It also checks that a refused filter
 * frees its connection, that an id holding a quote works, and that deletion works.
 */
package com.solvarel.shop;

import static com.solvarel.shop.CartTest.*;
import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import java.sql.SQLException;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.junit.Test;

public class ProductTest {

  @Test
  public void newChangeListAndDeleteProduct() throws Exception {
    ESStore s = store();
    ESClient c = s.newClient();
    ESProductFactory f = new ESProductFactory(c);
    f.newProduct(TestShop.request("prodid", "P3", "Name", "Pad", "Price", "4.25", "Color", "red"));
    ESProduct p = f.getProduct("P3");
    assertEquals("Pad", p.get("NAME"));
    // getDbObject gives typed access to the same row, here the price as a double.
    assertEquals(4.25, f.getDbObject("P3").getDouble("price"), 0);
    p.set("Price", 5.5);
    p.saveChanges();
    assertEquals("5.5", f.getProduct("P3").get("Price"));
    assertEquals("9.5", f.getProduct("P1").get("Price"));
    // The filter is a SQL condition: P1 at 9.5 and P3 at 5.5 pass and P2 at 3.00 does not, in no
    // fixed order.
    ESProductList l = f.listProducts("Price>5");
    String ids = "";
    for (ESProduct q = l.next(); q != null; q = l.next()) ids += q.get("ProdId");
    l.close();
    assertTrue(ids.equals("P1P3") || ids.equals("P3P1"));
    // a filter the database refuses hands the connection back
    try {
      f.listProducts("NoColumn=1");
      fail();
    } catch (SQLException e) {
    }
    assertEquals(0, ((StandardPoolDataSource)s.getPool().getDataSource().getDataSource()).getLockedObjectCount());
    // an id holding a quote is updated as any other
    f.newProduct(TestShop.request("prodid", "Kid's", "Name", "Cap", "Price", "2"));
    ESProduct k = f.getProduct("Kid's");
    k.set("Price", 2.5);
    k.saveChanges();
    assertEquals("2.5", f.getProduct("Kid's").get("Price"));
    f.deleteProduct("P3");
    assertNull(f.getProduct("P3"));
  }
}

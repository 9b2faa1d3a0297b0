/*
 * Tests TableInsert, which inserts request parameters as a row into the table named by Table, but
 * only when that table is listed in actions.ESTableInsert.tables; refusals are reported through
 * ERRCODE in the request.
 */
package org.pelvera.actions;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import java.sql.*;
import org.junit.Test;
import org.pelvera.base.ESServletRequest;

public class TableInsertTest {

  @Test
  public void insertsIntoAllowedTablesOnly() throws Exception {
    TestShop t = new TestShop();
    t.props.setProperty("actions.ESTableInsert.tables", "EProduct");
    ESClient c = t.client();
    TableInsert a = new TableInsert();
    assertTrue(a.processRequest(c, TestShop.request("Table", "EProduct", "ProdId", "P1", "Name", "Pen", "Price", "9.50"), null, null));
    // An empty Price is stored as NULL, and the quote in O'Ink is kept as written.
    assertTrue(a.processRequest(c, TestShop.request("Table", "EProduct", "ProdId", "P2", "Name", "O'Ink", "Price", ""), null, null));
    Connection con = c.getConnection(null);
    ResultSet rs = con.createStatement().executeQuery("SELECT ProdId,Name,Price FROM EProduct ORDER BY ProdId");
    assertTrue(rs.next());
    assertEquals("P1 Pen 9.5", rs.getString(1) + " " + rs.getString(2) + " " + rs.getDouble(3));
    assertTrue(rs.next());
    assertEquals("P2 O'Ink null", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
    c.closeConnection(con, null);

    ESServletRequest r = TestShop.request("Table", "ECartSaver", "CartId", "x");
    // ECartSaver is not in the list, so the insert is refused: the action returns false with
    // ACCESSDENIED.
    assertFalse(a.processRequest(c, r, null, null));
    assertEquals("ACCESSDENIED", r.getParameter("ERRCODE"));
    r = TestShop.request("ProdId", "P3");
    // Without Table the action returns false with MISSINGFIELD and names Table as the missing
    // field.
    assertFalse(a.processRequest(c, r, null, null));
    assertEquals("MISSINGFIELD", r.getParameter("ERRCODE"));
    assertEquals("Table", r.getParameter("MissingField"));
  }
}

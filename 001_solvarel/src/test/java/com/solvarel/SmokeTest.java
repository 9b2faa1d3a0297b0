package com.solvarel;

import static org.junit.Assert.*;

import com.solvarel.base.ESClient;
import java.sql.*;
import org.junit.Test;

public class SmokeTest {
  @Test
  public void db() throws Exception {
    ESClient c = new TestShop().client();
    c.updateDB("INSERT INTO EProduct(ProdId,Name,Price) VALUES('P1','Pen',9.5)");
    Connection con = c.getConnection(null);
    ResultSet rs = con.createStatement().executeQuery("SELECT Name FROM EProduct");
    assertTrue(rs.next());
    assertEquals("Pen", rs.getString(1));
    c.closeConnection(con, null);
    assertTrue(c.getClientId().startsWith("Shop"));
  }
}

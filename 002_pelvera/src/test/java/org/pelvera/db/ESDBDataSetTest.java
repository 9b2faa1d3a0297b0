package org.pelvera.db;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import java.sql.Connection;
import java.sql.PreparedStatement;
import org.junit.Test;

public class ESDBDataSetTest {

  @Test
  public void closeHandsTheConnectionBack() throws Exception {
    ESClient c = new TestShop().client();
    Connection con = c.getConnection(null);
    PreparedStatement st = con.prepareStatement("SELECT * FROM EProduct");
    ESDBDataSet set = new ESDBDataSet(st.executeQuery(), c, con, null);
    assertFalse(set.dataAvailable());
    set.close();
    assertTrue(con.isClosed());
  }
}

package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.util.Order;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.pelvera.db.ESDbObject;

// STUB: to be written
public class ESOrder extends ESDbObject implements Order {
  public ESOrder(ESClient session) throws SQLException { super(session, "ECustOrder", null); }
  public ESOrder(ESClient session, ResultSet rs) throws SQLException { super(session, "ECustOrder", rs); }
  public void saveChanges() throws SQLException {}
  public static String makeOrdId() throws SQLException { return null; }
}

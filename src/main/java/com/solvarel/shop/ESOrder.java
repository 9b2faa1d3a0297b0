package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.util.Order;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.pelvera.db.ESDbObject;

/**
 * A customer's order: one row of ECustOrder.
 */
public class ESOrder extends ESDbObject implements Order {

  public ESOrder(ESClient session) throws SQLException {
    super(session, "ECustOrder", null);
  }

  public ESOrder(ESClient session, ResultSet rs) throws SQLException {
    super(session, "ECustOrder", rs);
  }

  /**
   * Writes the changed values to the row of this order's OrdId.
   */
  public void saveChanges() throws SQLException {
    String id = map_.getField("ECustOrder", "OrdId");
    Vector values = new Vector();
    values.addElement(get(id));
    saveChanges(id + "=?", values);
  }

  /**
   * A new unique order id.
   */
  public static String makeOrdId() throws SQLException {
    return ESStore.makeId(null, true);
  }
}

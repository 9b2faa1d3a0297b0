/*
 * Wraps one row of the product table as a database object whose edits are written back by key:
 * saveChanges puts this row's mapped product id value in a one-element list and hands it, with a
 * "field=?" filter, to the inherited saveChanges.
 */
package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Category;
import org.pelvera.db.ESDbObject;
import org.pelvera.util.ESCategory;

/**
ESProduct
*/
public class ESProduct extends ESDbObject {

  Category logger ;

  protected ESProduct(ESClient session, ResultSet rs) 
    throws SQLException {
    
    super(session, "EProduct", rs) ;

    logger = ESCategory.getCategory(session.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESProduct create a new Product");

  }

  public void saveChanges() 
    throws SQLException {
    // update the row identified by the mapped product id field
    String id = map_.getField("EProduct", "ProdId");
    Vector values = new Vector();
    values.addElement(get(id));
    saveChanges( id + "=?", values);
  }
} // EOC

/*
 * Reads one product row by id from a table whose table and column names default to the standard
 * product names and can be overridden by a configuration Hashtable. configure applies any
 * overrides, then queries the row and keeps it as an ESDbObject. Getters that need row data call
 * configure(null) first when nothing is loaded yet, so the query runs lazily with whatever names
 * are current. Only getProdId and the field-name getters work without loading the row.
 */
package com.solvarel.shop;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.pelvera.base.OpenClient;
import org.pelvera.db.ESDbObject;
import org.pelvera.util.ESCategory;

/**
ESProductReader
*/
public class ESProductReader {

  OpenClient session_ = null ;
  String prodid_ = null ;
  /**
   * Table and column names used in the query; configure replaces each with the matching "Table",
   * "ProdId", "Name" or "Price" entry of its Hashtable when that entry is present.
   */
  String neproduct_ = "EProduct" ;
  String nprodid_ = "ProdId" ;
  String nname_ = "Name" ;
  String nprice_ = "Price" ;
  ESDbObject dbo_ = null ;
  
  Category logger ;


  /**
  @param session OpenClient
  @param prodid Product Id
  */
  protected ESProductReader( OpenClient session, String prodid)
    throws SQLException {
    
    logger = ESCategory.getCategory(session.getShopName(), "solvarel.shop");
    logger.debug("ESProductReader constructor");

    session_ = session ;
    prodid_ = prodid ;
  }

  /**
  @param conf Hashtable context
  */
  public void configure(Hashtable conf)
    throws SQLException {
    
    String s ;
 logger.debug("ESProductReader configure");

    // A null conf keeps the names already set, so a later configure(null) from a getter reuses
    // earlier overrides.
    if (conf != null) {

 logger.debug(conf.toString());

      if ((s = (String) conf.get("Table")) != null)
        neproduct_ = s ;
      if ((s = (String) conf.get("ProdId")) != null)
        nprodid_ = s ;
      if ((s = (String) conf.get("Name")) != null)
        nname_ = s ;
      if ((s = (String) conf.get("Price")) != null)
        nprice_ = s ;
    }

    Connection c = null ;

    try {
      c = session_.getConnection(null) ;
      // The table and id column names are concatenated into the SQL text; only the product id
      // value is bound as a parameter.
      PreparedStatement st = c.prepareStatement("SELECT * from " + neproduct_ +
                           " WHERE " + nprodid_ + "=?") ;
      st.setString(1, prodid_) ;
      ResultSet rs = st.executeQuery() ;
      if (rs.next()) {
        dbo_ = new ESDbObject(session_, neproduct_, rs) ;
        rs.close() ; 
        if (st != null)
          st.close() ;
      }
      else {
        rs.close() ;
        if (st != null)
          st.close() ;
        // A missing row is an error rather than a null result, so getters that rely on
        // configure(null) throw instead of reading a null object.
        throw new SQLException(
          "No such product: " + nprodid_ + "=" + prodid_ + " in table " + neproduct_) ;
      }
    }
    catch(Exception e) {
      // Every failure, including the missing-row case above, surfaces as a new SQLException that
      // carries only the original message.
      throw new SQLException(e.getMessage()) ;
    }
    finally {
      session_.closeConnection(c, null) ;
    }
  }

  /**
  @return product's ID
  */
  public String getProdId()
    throws SQLException { 
    
    
    return prodid_ ; 
  }

  /**
  @return product's name
  */
  public String getName()
    throws SQLException {

    if (dbo_ == null)
      configure(null) ;
    return dbo_.get(nname_) ;
  }

  /**
  @param custid customer id, not used
  @return product's price
  */ 
  public double getPrice(String custid) 
    throws SQLException {

    if (dbo_ == null)
      configure(null) ;
    return dbo_.getDouble(nprice_) ;
  }

  /**
  @param attname attribute name
  @return a product's attribute
  */ 
  public String get(String attname) 
    throws SQLException {

    if (dbo_ == null)
      configure(null) ;
    return dbo_.get(attname) ;
  }
  /**
  @param attname attribute name
  @return a product's attribute
  */ 
  public double getDouble(String attname) 
    throws SQLException {

    if (dbo_ == null)
      configure(null) ;
    return dbo_.getDouble(attname) ;
  }

  /**
  @return product's table name
  */
  public String getTable()
    { return neproduct_ ; }
  /**
  @return product's ID field name
  */
  public String getProdIdField()
    { return nprodid_ ; }
  /**
  @return product's name field name
  */
  public String getNameField()
    { return nname_ ; }
  /**
  @return product's price field name
  */
  public String getPriceField()
    { return nprice_ ; }
  /**
  @return product's dbobject
  */
  public ESDbObject getDbObject() {
    // Unlike the other getters, a failed load is swallowed here and null is returned.
    if ( dbo_ == null ) {
      try { configure( null); }
      catch ( Exception e) { dbo_ = null; };
    }
    return dbo_ ; 
  }
}

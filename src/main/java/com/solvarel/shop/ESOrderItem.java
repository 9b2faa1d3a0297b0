package com.solvarel.shop;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.pelvera.base.OpenClient;
import org.pelvera.db.ESDbObject;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESParamList;

/**
ESOrderItem, an ESDbObject representing a product ordered
*/
public class ESOrderItem extends ESDbObject {

  /** ESProductReader PROD_ */
  ESProductReader prod_ = null ;
  /** Hashtable OPTIONS_ */
  Hashtable options_ = null ;
  /** Hashtable CONFIG_ */
  Hashtable config_ = null ;
  /** String OPTSTRING_ */
  String optstring_ = null ;

  Category logger ;


  /**
  @param session OpenClient
  @param rs ResultSet
  @param includeProduct true to attach a reader for the ordered product
  */
  public ESOrderItem( OpenClient session, 
                       ResultSet rs,
                       boolean includeProduct)
    throws SQLException {
    
    super( session, "EProdOrder", rs);

    logger = ESCategory.getCategory(session.getShopName(), "solvarel.shop");
    logger.debug("ESOrderItem create a new OrderItem");


    // create a ProductReader linked to this object

    if (includeProduct) {
      String prodid = get("ProdId") ;
      try {
        prod_ = new ESProductReader(session, prodid) ;
        prod_.configure(null) ;
      }
      catch(Exception e) {
        prod_ = null ;
      }
    }

    // read options from data record
    optstring_ = super.get("Options") ;
    if (optstring_ != null) {
      ESParamList pl = new ESParamList() ;
      pl.textdecode(optstring_, null) ;
      options_ = pl.toHashtable() ;
    }

    String s = super.get("Config") ;
    if (s != null) {
      ESParamList pl = new ESParamList() ;
      pl.textdecode(s, null) ;
      config_ = pl.toHashtable() ;
      if (prod_ != null)
        prod_.configure(config_) ;
    }

  }

  /**
  Return the product as ESDbObject
  @return an ESDbObject or null
  */
  public ESDbObject getProduct() {
    return (prod_ == null) ? 
             null : prod_.getDbObject() ;
  }

  /**
  Extended ESDbObject get
  If name starts with PRODUCT. the product's attribute is returned
  If name starts with OPTIONS. the option's attribute is returned
  If name starts with CONFIG. the configuration's attribute is returned
  else
    the super field get is called
  @param name field name
  @return the value of the field or null 
  */
  public String get(String name) 
    throws SQLException {

    if (name == null)
      return null ;

    if (name.toUpperCase().startsWith("PRODUCT.")) {
      if (prod_ == null) return null ;
     
      String nm = name.substring(8).toUpperCase() ;
      if (nm.equals("PRODID")) 
        return prod_.getProdId() ;
      else if (nm.equals("NAME"))
        return prod_.getName() ;
      else if (nm.equals("PRICE"))
        return Double.toString(prod_.getPrice(null)) ;
      else
        return prod_.get(nm) ;
    }
    else if (name.toUpperCase().startsWith("OPTIONS.")) {
      if (options_ == null) return null ;

      Object val = options_.get(name.substring(8)) ;
      return (val == null) ?  null : val.toString() ;
    }
    else if (name.toUpperCase().startsWith("CONFIG.")) {
      if (config_ == null) return null ;

      Object val = config_.get(name.substring(7)) ;
      return (val == null) ?  null : val.toString() ;
    }
    else
      return super.get(name) ;
  }

}

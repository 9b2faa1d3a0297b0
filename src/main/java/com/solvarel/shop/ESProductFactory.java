package com.solvarel.shop;

import com.solvarel.base.ESClient;
import com.solvarel.db.ESDbObjectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.pelvera.base.ESServletRequest;
import org.pelvera.db.ESDbObject;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDbMapper;

/**
ESProductFactory create ESProduct objects
*/
public class ESProductFactory implements ESDbObjectFactory {

  /** ESClient SESSION_ */
  ESClient session_ ;
  /** String TABNAME_ */
  String tabname_ = "EProduct" ;
  /** String ID_ */
  String id_ = "ProdId" ;
  
  Category logger ;


  /**
  ESProductFactory constructor
  @param c the attached ESClient
  */
  public ESProductFactory(ESClient c)
  {
    logger = ESCategory.getCategory(c.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESProductFactory creat a new ProductFactory");

    session_ = c ;
    // setup database mapping
    ESDbMapper map = c.getDbMapper() ;
    id_ = map.getField(tabname_, id_) ;
    tabname_ = map.getTable(tabname_) ;
  } 

  /**
  Implements ESDbObjectFactory interface
  @param id the product id
  @return an ESDbObject 
  */
  public ESDbObject getDbObject(String id) 
    throws SQLException {

    return getProduct(id) ;
  }

  /**
  Return the ESProduct with a given id
  @param id the product id
  @return an ESProduct 
  */
  public ESProduct getProduct( String id) 
    throws SQLException {
    
    Connection c = null ;

    try {

 logger.debug("ESProductFactory:getProduct Get a product given its reference");
      
      c = session_.getConnection(null) ;

      PreparedStatement st = c.prepareStatement("SELECT * from " + tabname_ +
                           " WHERE " + id_ + "=?") ;
      st.setString(1, id) ;
      ResultSet rs = st.executeQuery() ;
      if (rs.next()) {
        ESProduct p = new ESProduct(session_, rs) ;
        rs.close() ; st.close() ;
        return p ;
      }
      else {
        rs.close() ;
        if (st != null)
          st.close() ;
        return null ;
      }
    }
    catch(Exception e) {
      throw new SQLException(e.getMessage()) ;
    }
    finally {
      session_.closeConnection(c, null) ;
    }
  }

  /**
  Return an ESProductList with all products matching the constraint
  @param where DB filter
  @return an ESProductList
  */
  public ESProductList listProducts( String where ) 
    throws SQLException {

    Connection c = null ;
    Statement st = null ;
    try {

 logger.debug("ESProductFactory:listProducts List products, according to a database selection criterion");

      StringBuffer sql = new StringBuffer("SELECT * FROM " + tabname_) ;

      if (where != null)
        sql.append(" WHERE " + where) ;
      
      c = session_.getConnection(null) ;
      st = c.createStatement() ;
      ResultSet rs = st.executeQuery(sql.toString()) ;
      
      return new ESProductList(session_, rs, c) ;
    }
    catch(Exception e) {
      // the list was not made: its statement and connection are handed back here
      try {
        if (st != null) st.close() ;
      } catch(SQLException e2) {
      }
      session_.closeConnection(c, null) ;
      throw new SQLException(e.getMessage()) ;
    }
  }

  /**
  Create a new product and insert it in the database.
  @return an ESProduct 
  */
  public ESProduct newProduct( ESServletRequest req)
    throws SQLException {

 logger.debug("ESProductFactory:newProduct Create a new product and insert it in the database");

    try {
      ESProduct prod = new ESProduct(session_, null) ;
      prod.setFromRequest(req) ;
      session_.updateDB(prod.insertQuery()) ;
      return prod;
    }
    catch(SQLException e) {
      logger.error("ESProductFactory:newProduct updateDB exception", e);
      throw e ;
    }
    catch(Exception e) {
      logger.error("ESProductFactory:newProduct catch all exception", e);
      throw new SQLException(e.getMessage()) ;
    }
  }

  /**
  Delete one product, given its Id
  @param id the product Id
  */
  public void deleteProduct( String id) 
    throws SQLException, Exception {

    logger.debug("ESProductFactory:deleteProduct Delete one product, given its Id");


    
    Connection c = null ;
    try {
      c = session_.getConnection(null) ;
      PreparedStatement st = c.prepareStatement("DELETE FROM " + tabname_ +
                           " WHERE " + id_ + "=?") ;
      try {
        st.setString(1, id) ;
        st.executeUpdate() ;
      }
      finally {
        st.close() ;
      }
    }
    finally {
      session_.closeConnection(c, null) ;
    }
  }

} // EOC

package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;

import org.apache.log4j.Category;
import org.pelvera.base.ESServletRequest;
import org.pelvera.db.ESDbObject;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDbMapper;

/**
ESOrderFactory create ESOrder objects
*/
public class ESOrderFactory {
  /** ESClient SESSION_ */
  ESClient session_ ;
  /** String TABNAME_ */
  String tabname_ = "ECustOrder" ;
  /** String ID_ */
  String id_ = "OrdId" ;
  /** ESDbMapper MAP_ */
  ESDbMapper map_ ;

  Category logger ;


  /**
  ESOrderFactory constructor
  @param c the attached ESClient
  */
  public ESOrderFactory(ESClient c)
  {
    logger = ESCategory.getCategory(c.getStore().getShopName(), "solvarel.shop");
    logger.debug("ESOrderFactory create a new OrderFactory");

    session_ = c ;
    // setup database mapping
    map_ = c.getDbMapper() ;
    id_ = map_.getField(tabname_, id_) ;
    tabname_ = map_.getTable(tabname_) ;
  }

  /**
  Return the ESOrder with a given id
  @param id the order id
  @return an ESOrder
  */
  public ESOrder getOrder(String id) 
    throws SQLException {

    Connection c = null ;
    try {
      c = session_.getConnection(null) ;
      PreparedStatement st = c.prepareStatement("SELECT * from " + tabname_ +
                           " WHERE " + id_ + "=?") ;
      st.setString(1, id) ;
      ResultSet rs = st.executeQuery() ;
      if (rs.next()) {
        ESOrder o = new ESOrder(session_, rs) ;
        rs.close() ; st.close() ;
        return o ;
      }
      else {
        rs.close() ; st.close() ;
        return null ;
      }
    }
    catch(SQLException e) {
      logger.error("ESOrderFactory:getOrder close exception : " + e);
      throw e ;
    }
    catch(Exception e) {
      logger.error("ESOrderFactory:getOrder catch all exception : " + e);
      throw new SQLException(e.getMessage()) ;
    }
    finally {
      session_.closeConnection(c, null) ;
    }
  }

  /**
  Return an ESOrderList with all orders matching the constraint
  @param where DB filter
  @return an ESOrderList
  */
  public ESOrderList listOrders(String where) 
    throws SQLException {

    Connection c = null ;
    Statement st = null ;
    try {
      StringBuffer sql = new StringBuffer("SELECT * FROM " + tabname_) ;
      if (where != null)
        sql.append(" WHERE " + where) ;
      
      // the connection stays open, the returned list owns it
      c = session_.getConnection(null) ;
      st = c.createStatement() ;
      ResultSet rs = st.executeQuery(sql.toString()) ;
      return new ESOrderList(session_, rs, c) ;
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
  Delete all orders matching the constraint
  @param where DB filter
  */
  public void deleteOrders( String where) 
    throws SQLException, Exception {
    
    ESOrderList lst = listOrders(where) ;
    while(lst.next()) {
      ESOrder ord = lst.getCurrentOrder() ;

      // also delete from prodorder
      String poid = map_.getField("EProdOrder", "OrdId") ;
      String coid = map_.getField( "ECustOrder","OrdId") ;
      deleteWhere( "EProdOrder", poid, ord.get(coid)) ;
      deleteWhere( "ECustOrder", coid, ord.get(coid)) ;
    }
    lst.close() ;
  }

  /**
  Delete one order given its id 
  @param ordid order Id
  */
  public void deleteOrder(String ordid) 
    throws SQLException, Exception
  {
      String poid = map_.getField("EProdOrder", "OrdId") ;
      String coid = map_.getField( "ECustOrder","OrdId") ;
      deleteWhere( "EProdOrder", poid, ordid) ;
      deleteWhere( "ECustOrder", coid, ordid) ;
  }

  /**
  Delete the rows of a table whose field equals the given value
  @param table table name, before the mapping
  @param field field name
  @param value field value
  */
  private void deleteWhere(String table, String field, String value)
    throws Exception {

    Connection c = null ;
    try {
      c = session_.getConnection(null) ;
      PreparedStatement st = c.prepareStatement("DELETE FROM " + map_.getTable(table) +
                           " WHERE " + field + "=?") ;
      try {
        st.setString(1, value) ;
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
  
  /**
  @param session ESClient
  @param req ESServletRequest
  @return the new pre-ordered ESOrder (inserted in DB) or the updated
  pre-order if a checkout already exists
  */
  public ESOrder makePreOrder(ESClient session, ESServletRequest req) 
    throws Exception {

    ESCart c  = (ESCart) session.getCart() ;

    if (! c.dataAvailable() )
      throw new SQLException("Shopping Cart is EMPTY") ;

    // if a checkout exists, refresh the existing pre-order and save it

    String cid = session.getCookie().get("W_") ;
    String affid = session.getCookie().get("M_") ;
    String ordId = c.getOrderId() ;
    if (c.isPreOrdered()) {

      ESOrder ord = fillSecurePreOrder((ESOrder) c.getPreOrder(), req, ordId, cid, affid, c) ;
      // update the preorder in dataBase
      ord.saveChanges() ;
      return ord ;
    }

    ESOrder theOrder = null ;
    boolean firstitem = true ;
    Enumeration items = c.list() ;

    ESDbObject porder = new ESDbObject(session_, "EProdOrder", null) ;

    // get the allowed number of download attempts
    String dwlAttempts = session_.getShopConfiguration().get("shop.download.attempts");

    int rank = 0;
    while (items.hasMoreElements()) {

      if (firstitem) { 
        // insert a first line into the customer's orders table
        theOrder = fillSecurePreOrder( new ESOrder(session_), req, ordId, cid, affid, c) ;
        session_.updateDB(theOrder.insertQuery());
      }
      firstitem = false ;

      ESCartItem item = (ESCartItem) items.nextElement() ;

      // register each item 
      porder.set("OrdId", ordId) ;

      porder.set( "ItemId", item.getItemId());
      rank ++;
      porder.set("Rank", rank );
      porder.set("Superior", item.getSuperiorId() );

      porder.set( "ProdId", item.getProdId()) ;
      porder.set( "Qty", item.getQty()) ;
      porder.set( "Options", item.getOptions(true)) ;
      porder.set( "Config", item.getConfig( true)) ;
      porder.set( "Name", item.getProdName()) ;
      porder.set( "Price", item.getPrice()) ;
      // set the allowed number of download attempts
      if ( dwlAttempts != null) {
        porder.set( "DownloadAttempts", dwlAttempts) ;
      };

      session_.updateDB(porder.insertQuery()) ;
     }
    return theOrder ;
  }

  /**
  @param ord ESOrder
  @param req ESServletRequest
  @param ordId OrdId
  @param cid CustId
  @param affid AffId
  @param c ESCart
  @return the completed ESOrder
  */
  private ESOrder fillSecurePreOrder( ESOrder ord, 
                                      ESServletRequest req, 
                                      String ordId, 
                                      String cid, 
                                      String affid, 
                                      ESCart c )
  throws Exception {
    ord.setFromRequest( req);
    ord.set( "OrdId", ordId) ;
    ord.set( "OrderTime", System.currentTimeMillis()) ;
    ord.set( "TotalPrice", String.valueOf( c.getTotalPrice())) ;
    ord.set( "Tax", String.valueOf( c.getTax())) ;

    ord.set( "Discount", String.valueOf( c.getDiscount())) ;
    ord.set( "DiscountCode", c.getDiscountCode()) ;
    ord.set( "ShippingCost", String.valueOf( c.getShippingCost())) ;

    ord.set( "Status", "PREORDER") ;
    ord.set( "PayStatus", "UNKNOWN") ;
    if ( cid != null )
      ord.set( "CustId", cid) ;
    if ( affid != null ) 
      ord.set( "AffId", affid) ;

    return ord ;
  } 

} // EOC

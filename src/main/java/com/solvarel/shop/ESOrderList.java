package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.pelvera.db.ESDBDataSet;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

/**
ESOrderList
*/
public class ESOrderList {

  /** ESClient SESSION_ */
  ESClient session_ ;
  /** ESDBDataSet SET_ */
  ESDBDataSet set_ ;

  Category logger ;


  // constructor is protected, ESOrderFactory must be used
  /**
  @param c ESClient
  @param r ResultSet
  @param con Connection
  */
  protected ESOrderList(ESClient c,
                        ResultSet r,
                        Connection con) 
    throws SQLException {
    
    logger = ESCategory.getCategory(c.getStore().getShopName(), "solvarel.shop");

    session_ = c ;
    set_ = new ESDBDataSet(r, c, con, null) ;
  }

  /**
  open the set
  */
  public void open() 
    throws SQLException { set_.open() ; }

  /**
  Move the cursor to the next tuple in the set
  @return true if the next tuple was moved to
  */
  public boolean next() 
    throws SQLException { return set_.next() ; } 

  /**
  Return the current ESOrder
  @return an ESDataTuple object
  */
  public ESDataTuple getTuple() 
    throws SQLException { return getCurrentOrder() ; }

  /**
  @return true if the set holds data
  */
  public boolean dataAvailable()
    throws SQLException { return set_.dataAvailable() ; }

  /**
  Close the set
  */
  public void close() 
    throws SQLException { set_.close() ; }

  /**
  @return true if the underlying set is transient
  */
  public boolean isTransient() { return set_.isTransient() ; }

  /**
  Return the current ESOrder
  @return an ESOrder object
  */
  public ESOrder getCurrentOrder() 
    throws SQLException {

    try {
      return new ESOrder(session_, set_.getResultSet()) ;
    }
    catch(SQLException e) {
      logger.error("ESOrderList:getCurrentOrder new ESOrder exception : " + e) ;
      throw e ;
    }
    catch(Exception e) {
      logger.error("ESOrderList:getCurrentOrder catch all exception : " + e) ;
      throw new SQLException(e.getMessage()) ;
    }
  }

} // EOC

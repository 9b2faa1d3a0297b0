package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
ESProductList
*/
public class ESProductList {

  /** ESClient SESSION_ */
  ESClient session_ ;
  /** ResultSet RS_ */
  ResultSet rs_ ;
  /** Connection con_ */
  Connection con_ = null ;

  // constructor is protected, ESProductFactory must be used
  /**
  @param c ESClient
  @param r ResultSet
  @param con Connection
  */
  protected ESProductList(ESClient c, ResultSet r, Connection con) 
  {
    session_ = c ;
    rs_ = r ;
    con_ = con ;
  }

  /**
  Move the cursor to the next product
  @return the next ESProduct
  */
  public ESProduct next() 
    throws SQLException {

    if (! rs_.next()) return null ;
    return new ESProduct(session_, rs_) ;
  }

  /**
  Close the set and free the rs, st and con
  */
  public void close() 
    throws SQLException {

    Statement st = rs_.getStatement() ;

    rs_.close() ;
    if (st != null)
      st.close() ;

    session_.closeConnection(con_, null) ;
  }

} // EOC

package org.pelvera.base;

import java.sql.Connection;
import java.sql.SQLException;

import org.pelvera.util.Client;
import org.pelvera.util.ESDbMapper;

/**
 * What the data layer needs of a client. A null datasource names the shop's main pool, any other
 * name an entry of datasource.list.
 */
public interface OpenClient extends Client {

  public String getShopName();
  public Connection getConnection(String datasource) throws SQLException;
  public void closeConnection(Connection c, String datasource);
  public ESDbMapper getDbMapper();
  public String sqlEncode(String in);
}

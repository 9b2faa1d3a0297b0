package org.pelvera.util;

import java.sql.SQLException;
import java.util.Hashtable;

import org.pelvera.db.ESQuery;

/**
 * A visitor of a shop. The getters are also the attributes the administration reads over JMX.
 */
public interface Client {

  public String getClientId();
  public ShopConfiguration getShopConfiguration();
  public ESDataTuple getCookie();
  public Hashtable getInfo();
  public void updateDB(String sql) throws SQLException;
  public void updateDB(ESQuery query) throws SQLException;
  public long getTimeoutmillis();
  public Long getLastaccess();
  public boolean isAdm();
  public String getSqlencodesep();
  public String getSqlencoderules();
  public boolean isReconnect_on_err();
  public int getQryattempts();
  public boolean isLicensed();
  public boolean isNocomment();
}

/*
 * Holds the settings of one datasource as plain values: the name is fixed by the constructor and
 * every other field is filled through its setter, with no checking or conversion, so a field never
 * set reads as null, or 0 for the numbers.
 */
package org.pelvera.db;

/**
 * The settings of one datasource.&lt;name&gt;.* entry of the shop configuration.
 */
public class DatasourceProperty {

  /**
   * Fixed at construction; the only field without a setter.
   */
  String name_;
  String driver_;
  String url_;
  String user_;
  String password_;
  String resultSet_;
  int txIsolation_;
  String sqlEncodeSubst_;
  String sqlEncodeSeparator_;
  long lifeTime_;
  /**
   * Like maxConn_, this is 0 until set, and the setters store any int as given.
   */
  int minConn_;
  int maxConn_;

  /**
   * The name is stored as given, null included.
   */
  public DatasourceProperty(String name) {
    name_ = name;
  }

  public String getName() { return name_; }
  public String getDriver() { return driver_; }
  public void setDriver(String driver) { driver_ = driver; }
  public String getUrl() { return url_; }
  public void setUrl(String url) { url_ = url; }
  public String getUser() { return user_; }
  public void setUser(String user) { user_ = user; }
  public String getPassword() { return password_; }
  public void setPassword(String password) { password_ = password; }
  public void setResultSet(String resultSet) { resultSet_ = resultSet; }
  public int getTxIsolation() { return txIsolation_; }
  public void setTxIsolation(int txIsolation) { txIsolation_ = txIsolation; }
  public String getSqlEncodeSubst() { return sqlEncodeSubst_; }
  public void setSqlEncodeSubst(String subst) { sqlEncodeSubst_ = subst; }
  public String getSqlEncodeSeparator() { return sqlEncodeSeparator_; }
  public void setSqlEncodeSeparator(String sep) { sqlEncodeSeparator_ = sep; }
  public long getLifeTime() { return lifeTime_; }
  public void setLifeTime(long lifeTime) { lifeTime_ = lifeTime; }
  public int getMinConn() { return minConn_; }
  public void setMinConn(int minConn) { minConn_ = minConn; }
  public int getMaxConn() { return maxConn_; }
  public void setMaxConn(int maxConn) { maxConn_ = maxConn; }
}

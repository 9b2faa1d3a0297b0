package org.pelvera.util;

/**
 * A shop's connection pool: its data source and how its clients use it. Clients take the
 * reconnect and attempts values when they are made.
 */
public class ConnectionPool implements ConnectionPoolMBean {

  DataSourceWrapper dataSource_;
  boolean reconnect_on_err_ = false;
  int qryattempts_ = 1;
  boolean new_ = false;

  public ConnectionPool(DataSourceWrapper dataSource) {
    dataSource_ = dataSource;
  }

  public DataSourceWrapper getDataSource() { return dataSource_; }

  /**
   * Whether a failed update is tried again on a fresh connection.
   */
  public boolean isReconnect_on_err() { return reconnect_on_err_; }
  public void setReconnect_on_err(boolean reconnect) { reconnect_on_err_ = reconnect; }

  /**
   * How many times an update is tried when reconnect is on.
   */
  public int getQryattempts() { return qryattempts_; }
  public void setQryattempts(int attempts) { qryattempts_ = attempts; }

  /**
   * Whether each use opens a fresh connection instead of taking a pooled one.
   */
  public boolean isNew() { return new_; }
  public void setNew(boolean n) { new_ = n; }
}

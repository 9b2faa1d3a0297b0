/*
 * Wraps an xapool StandardPoolDataSource over a StandardConnectionPoolDataSource, both built in
 * build from a DatasourceProperty. The first constructor fills that property from the shop's jdbc
 * settings, and the second takes a datasource.list entry as given. Connection failures and the
 * peak number of taken connections are counted for the administration. The setters change the
 * running pool in place.
 */
package com.solvarel.db;

import com.solvarel.util.ESShopConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.enhydra.jdbc.standard.StandardConnectionPoolDataSource;
import org.pelvera.db.DatasourceProperty;
import org.pelvera.util.DataSourceWrapper;
import org.pelvera.util.ESCategory;

/**
 * A pool of connections to one database: the shop's main one, or an entry of datasource.list.
 */
public class ESDataSourceWrapper implements DataSourceWrapper {

  StandardPoolDataSource ds_;
  StandardConnectionPoolDataSource cpds_;
  DatasourceProperty prop_;
  /**
   * Highest locked-object count seen right after a connection was taken.
   */
  int maxCount_ = 0;
  /**
   * Counts failures of both getConnection and newConnection.
   */
  int errorCount_ = 0;
  Category logger;

  /**
   * The shop's main pool, from the jdbc.* settings.
   */
  public ESDataSourceWrapper(ESShopConfiguration conf) throws Exception {
    // Falls back to the shop name when no datasource name is configured.
    prop_ = new DatasourceProperty(conf.getDataSourceName() == null ? conf.getName() : conf.getDataSourceName());
    prop_.setDriver(conf.getJdbcDriverClass());
    prop_.setUrl(conf.getJdbcUrl());
    prop_.setUser(conf.getJdbcUser());
    prop_.setPassword(conf.getJdbcPassword());
    prop_.setTxIsolation(conf.getJdbcTxIsolation());
    prop_.setLifeTime(conf.getLifeTime());
    prop_.setMinConn(conf.getMinConn());
    prop_.setMaxConn(conf.getMaxConn());
    build(conf.getName());
    // Set after build, because ds_ exists only from then on.
    ds_.setJdbcTestStmt(conf.getJdbcTestStmt());
    ds_.setCheckLevelObject(conf.getCheckLevelObject());
    ds_.setGC(conf.isGC());
  }

  /**
   * The pool of one datasource.list entry.
   */
  public ESDataSourceWrapper(DatasourceProperty prop, String shopName) throws Exception {
    prop_ = prop;
    build(shopName);
  }

  void build(String shopName) throws Exception {
    logger = ESCategory.getCategory(shopName, "solvarel.db");
    cpds_ = new StandardConnectionPoolDataSource();
    cpds_.setDriverName(prop_.getDriver());
    cpds_.setUrl(prop_.getUrl());
    cpds_.setUser(prop_.getUser());
    cpds_.setPassword(prop_.getPassword());
    // INT_DEFAULT leaves the driver's own isolation level.
    if (prop_.getTxIsolation() != ESShopConfiguration.INT_DEFAULT)
      cpds_.setTransactionIsolation(prop_.getTxIsolation());
    ds_ = new StandardPoolDataSource(cpds_);
    ds_.setDataSourceName(prop_.getName());
    ds_.setUser(prop_.getUser());
    ds_.setPassword(prop_.getPassword());
    // xapool starts at 2..50 and checks each size against the other: lower the minimum first
    ds_.setMinSize(0);
    // The maximum is at least 1: MaxConn 0 gives 1.
    ds_.setMaxSize(Math.max(1, prop_.getMaxConn()));
    // The minimum is clamped to the maximum: MinConn 5 with MaxConn 3 gives 3.
    ds_.setMinSize(Math.min(prop_.getMinConn(), ds_.getMaxSize()));
    // A lifetime of 0 or less keeps xapool's own.
    if (prop_.getLifeTime() > 0) ds_.setLifeTime(prop_.getLifeTime());
  }

  /**
   * A pooled connection; close() hands it back.
   */
  public Connection getConnection() throws SQLException {
    try {
      Connection c = ds_.getConnection();
      // Read after the take, so it includes this connection.
      int count = ds_.getLockedObjectCount();
      if (count > maxCount_) maxCount_ = count;
      return c;
    } catch (SQLException e) {
      errorCount_++;
      logger.error("ESDataSourceWrapper:getConnection " + e);
      throw e;
    }
  }

  /**
   * A connection of its own, outside the pool; close() ends it.
   */
  public Connection newConnection() throws SQLException {
    try {
      // Bypasses the pool and its isolation setting; failures are counted but not logged.
      return DriverManager.getConnection(prop_.getUrl(), prop_.getUser(), prop_.getPassword());
    } catch (SQLException e) {
      errorCount_++;
      throw e;
    }
  }

  public DatasourceProperty getProperty() { return prop_; }

  public String getDataSourceName() { return ds_.getDataSourceName(); }
  public int getMinCon() { return ds_.getMinSize(); }
  public void setMinCon(int min) throws Exception { ds_.setMinSize(min); }
  public int getMaxCon() { return ds_.getMaxSize(); }
  public void setMaxCon(int max) throws Exception { ds_.setMaxSize(max); }
  public String getLogWriter() { return String.valueOf(ds_.getLogWriter()); }
  public boolean isDebug() { return ds_.isDebug(); }
  public void setDebug(boolean debug) { ds_.setDebug(debug); }
  public String getUser() { return prop_.getUser(); }
  public String getPassword() { return prop_.getPassword(); }
  public String getUrl() { return prop_.getUrl(); }
  public int getCheckLevelObject() { return ds_.getCheckLevelObject(); }
  public void setCheckLevelObject(int level) { ds_.setCheckLevelObject(level); }
  public String getJdbcTestStmt() { return ds_.getJdbcTestStmt(); }
  public void setJdbcTestStmt(String stmt) { ds_.setJdbcTestStmt(stmt); }
  public int getMaxCount() { return maxCount_; }
  public int getErrorCount() { return errorCount_; }
  public Object getDataSource() { return ds_; }
}

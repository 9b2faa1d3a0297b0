package org.pelvera.util;

/**
 * A pooled data source, as the administration reads it over JMX.
 */
public interface DataSourceWrapper {

  public String getDataSourceName();
  public int getMinCon();
  public int getMaxCon();
  public String getLogWriter();
  public boolean isDebug();
  public String getUser();
  public String getPassword();
  public String getUrl();
  public int getCheckLevelObject();
  public String getJdbcTestStmt();
  /**
   * The most connections in use at once.
   */
  public int getMaxCount();
  /**
   * The connection requests that failed.
   */
  public int getErrorCount();
  /**
   * The pool itself.
   */
  public Object getDataSource();
}

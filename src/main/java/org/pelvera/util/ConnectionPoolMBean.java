package org.pelvera.util;

/**
 * A shop's connection pool, as the administration reads it over JMX.
 */
public interface ConnectionPoolMBean {

  public DataSourceWrapper getDataSource();
  public boolean isReconnect_on_err();
  public int getQryattempts();
  public boolean isNew();
}

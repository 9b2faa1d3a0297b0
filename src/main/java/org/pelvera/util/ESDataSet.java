package org.pelvera.util;

import java.sql.SQLException;

/**
 * A set of tuples walked with next(); getTuple() gives the current one.
 */
public interface ESDataSet {

  public void open() throws SQLException;
  public boolean next() throws SQLException;
  public boolean dataAvailable() throws SQLException;
  public ESDataTuple getTuple() throws SQLException;
  public void close() throws SQLException;
  public boolean isTransient();
  public void setBoundaries(int low, int high) throws SQLException;
}

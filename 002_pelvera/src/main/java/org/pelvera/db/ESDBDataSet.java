package org.pelvera.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.pelvera.base.OpenClient;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;

// STUB: to be written
public class ESDBDataSet implements ESDataSet {
  public ESDBDataSet(ResultSet rs, OpenClient client, Connection con, String datasource) {}
  public ResultSet getResultSet() { return null; }
  public void open() throws SQLException {}
  public boolean next() throws SQLException { return false; }
  public boolean dataAvailable() throws SQLException { return false; }
  public ESDataTuple getTuple() throws SQLException { return null; }
  public void close() throws SQLException {}
  public boolean isTransient() { return false; }
  public void setBoundaries(int low, int high) throws SQLException {}
}

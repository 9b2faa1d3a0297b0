package org.pelvera.util;

import java.sql.SQLException;
import java.util.Vector;

// STUB: to be written
public class ESVectorDataSet implements ESDataSet {
  public ESVectorDataSet(int first, Vector v) {}
  public void open() throws SQLException {}
  public boolean next() throws SQLException { return false; }
  public boolean dataAvailable() throws SQLException { return false; }
  public ESDataTuple getTuple() throws SQLException { return null; }
  public void close() throws SQLException {}
  public boolean isTransient() { return false; }
  public void setBoundaries(int low, int high) throws SQLException {}
}

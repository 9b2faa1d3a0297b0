package org.pelvera.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.pelvera.base.ESServletRequest;
import org.pelvera.base.OpenClient;
import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESDbMapper;

// STUB: to be written
public class ESDbObject implements ESDataTuple {
  protected ESDbMapper map_;
  public ESDbObject(OpenClient session, String table, ResultSet rs) throws SQLException {}
  public String get(String name) throws SQLException { return null; }
  public double getDouble(String name) throws SQLException { return 0; }
  public void set(String name, Object value) {}
  public void setFromRequest(ESServletRequest req) throws SQLException {}
  public ESQuery insertQuery() { return null; }
  public void saveChanges(String where) throws SQLException {}
}

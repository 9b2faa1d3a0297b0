package org.pelvera.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.pelvera.base.ESServletRequest;
import org.pelvera.base.OpenClient;
import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESDbMapper;
import org.pelvera.util.ESHashtable;

/**
 * One row of a table: the columns of the row it was read from (none for a new row) and the values
 * set on it since, which insertQuery and saveChanges write. Column names match regardless of case.
 */
public class ESDbObject implements ESDataTuple {

  protected ESDbMapper map_;
  OpenClient session_;
  String table_;

  // Upper-case column name to value; a null value is absent.
  Hashtable values_ = new Hashtable();

  // Upper-case column name to the name as set, in the order set.
  ESHashtable changed_ = new ESHashtable();

  /**
   * The table name goes through the client's mapper; with rs, every column of its current row is
   * read.
   */
  public ESDbObject(OpenClient session, String table, ResultSet rs) throws SQLException {
    session_ = session;
    map_ = session.getDbMapper();
    table_ = map_.getTable(table);
    if (rs == null) return;
    ResultSetMetaData md = rs.getMetaData();
    for (int i = 1; i <= md.getColumnCount(); i++) {
      String value = rs.getString(i);
      if (value != null) values_.put(md.getColumnName(i).toUpperCase(), value);
    }
  }

  public String get(String name) throws SQLException {
    Object value = values_.get(name.toUpperCase());
    return value == null ? null : value.toString();
  }

  /**
   * 0 when the value is null.
   */
  public double getDouble(String name) throws SQLException {
    String value = get(name);
    return value == null ? 0 : Double.parseDouble(value);
  }

  public void set(String name, Object value) {
    String key = name.toUpperCase();
    if (!changed_.containsKey(key)) changed_.put(key, name);
    if (value == null) values_.remove(key);
    else values_.put(key, value);
  }

  /**
   * Sets the request parameters that are columns of the table; an empty one sets NULL.
   */
  public void setFromRequest(ESServletRequest req) throws SQLException {
    Hashtable columns = new Hashtable();
    Connection c = null;
    try {
      c = session_.getConnection(null);
      PreparedStatement st = c.prepareStatement("SELECT * FROM " + table_ + " WHERE 1=0");
      ResultSetMetaData md = st.executeQuery().getMetaData();
      for (int i = 1; i <= md.getColumnCount(); i++)
        columns.put(md.getColumnName(i).toUpperCase(), md.getColumnName(i));
      st.close();
    } finally {
      session_.closeConnection(c, null);
    }
    Enumeration en = req.getParameterNames();
    while (en.hasMoreElements()) {
      String name = (String)en.nextElement();
      String column = (String)columns.get(name.toUpperCase());
      if (column == null) continue;
      String value = req.getParameter(name);
      set(column, value == null || value.length() == 0 ? null : value);
    }
  }

  /**
   * INSERT INTO t(c1,c2) VALUES(?,?) with the values set on this object.
   */
  public ESQuery insertQuery() {
    StringBuffer cols = new StringBuffer();
    StringBuffer marks = new StringBuffer();
    Vector values = new Vector();
    Enumeration en = changed_.keys();
    while (en.hasMoreElements()) {
      String key = (String)en.nextElement();
      if (values.size() > 0) {
        cols.append(',');
        marks.append(',');
      }
      cols.append(changed_.get(key));
      marks.append('?');
      values.addElement(values_.get(key));
    }
    return new ESQuery("INSERT INTO " + table_ + "(" + cols + ") VALUES(" + marks + ")", values);
  }

  /**
   * UPDATE t SET c=?,... WHERE where, with the values set on this object; nothing when none was
   * set.
   */
  public void saveChanges(String where) throws SQLException {
    saveChanges(where, new Vector());
  }

  /**
   * The same, with the where clause's own ? marks bound to whereValues.
   */
  protected void saveChanges(String where, Vector whereValues) throws SQLException {
    if (changed_.size() == 0) return;
    StringBuffer sql = new StringBuffer("UPDATE " + table_ + " SET ");
    Vector values = new Vector();
    Enumeration en = changed_.keys();
    while (en.hasMoreElements()) {
      String key = (String)en.nextElement();
      if (values.size() > 0) sql.append(',');
      sql.append(changed_.get(key)).append("=?");
      values.addElement(values_.get(key));
    }
    sql.append(" WHERE ").append(where);
    values.addAll(whereValues);
    session_.updateDB(new ESQuery(sql.toString(), values));
  }
}

package org.pelvera.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import org.pelvera.base.OpenClient;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;

/**
 * A data set over the rows of a ResultSet. It owns the result set and its statement, and, when a
 * client is given, the connection, which close() hands back to the client's pool.
 */
public class ESDBDataSet implements ESDataSet {

  ResultSet rs_;
  OpenClient client_;
  Connection con_;
  String datasource_;
  int row_ = 0;
  int high_ = 0;

  public ESDBDataSet(ResultSet rs, OpenClient client, Connection con, String datasource) {
    rs_ = rs;
    client_ = client;
    con_ = con;
    datasource_ = datasource;
  }

  public ResultSet getResultSet() {
    return rs_;
  }

  /**
   * The result set is open when given; nothing to do.
   */
  public void open() throws SQLException {
  }

  public boolean next() throws SQLException {
    if (high_ > 0 && row_ >= high_) return false;
    if (!rs_.next()) return false;
    row_++;
    return true;
  }

  /**
   * True when the set has a row, read or still ahead.
   */
  public boolean dataAvailable() throws SQLException {
    return row_ > 0 || rs_.isBeforeFirst();
  }

  /**
   * The current row's columns, by name regardless of case.
   */
  public ESDataTuple getTuple() throws SQLException {
    final Hashtable values = new Hashtable();
    ResultSetMetaData md = rs_.getMetaData();
    for (int i = 1; i <= md.getColumnCount(); i++) {
      String value = rs_.getString(i);
      if (value != null) values.put(md.getColumnLabel(i).toUpperCase(), value);
    }
    return new ESDataTuple() {
      public String get(String name) {
        return (String)values.get(name.toUpperCase());
      }
    };
  }

  public void close() throws SQLException {
    try {
      Statement st = rs_.getStatement();
      rs_.close();
      if (st != null) st.close();
    } finally {
      if (client_ != null) client_.closeConnection(con_, datasource_);
    }
  }

  /**
   * A result set is walked once.
   */
  public boolean isTransient() {
    return true;
  }

  /**
   * Rows low to high (1-based) are shown: the rows before low are skipped now, and next() stops
   * after high (no bound when high is below low).
   */
  public void setBoundaries(int low, int high) throws SQLException {
    high_ = high >= low ? high : 0;
    while (row_ < low - 1 && next()) ;
  }
}

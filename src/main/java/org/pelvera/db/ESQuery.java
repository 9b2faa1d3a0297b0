package org.pelvera.db;

import java.util.Vector;

/**
 * An SQL statement with ? marks and the values that fill them, in order.
 */
public class ESQuery {

  String sql_;
  Vector values_;

  public ESQuery(String sql, Vector values) {
    sql_ = sql;
    values_ = values;
  }

  public String getSql() {
    return sql_;
  }

  public Vector getValues() {
    return values_;
  }
}

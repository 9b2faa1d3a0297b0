package org.pelvera.util;

import java.sql.SQLException;

/**
 * One row of named values, as a template reads it with $(Object.key).
 */
public interface ESDataTuple {

  public String get(String name) throws SQLException;
}

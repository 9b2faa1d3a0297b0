package com.solvarel.db;

import java.sql.SQLException;

import org.pelvera.db.ESDbObject;

/**
 * Finds the row of one table by its id.
 */
public interface ESDbObjectFactory {

  public ESDbObject getDbObject(String id) throws SQLException;
}

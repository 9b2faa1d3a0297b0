package org.pelvera.util;

import java.util.Hashtable;

/**
 * A tuple of values put in by name. A null value is not stored.
 */
public class ESSimpleDataTuple implements ESDataTuple {

  Hashtable values_ = new Hashtable();

  public void put(String name, Object value) {
    if (value != null) values_.put(name, value);
  }

  public String get(String name) {
    Object value = values_.get(name);
    return value == null ? null : value.toString();
  }
}

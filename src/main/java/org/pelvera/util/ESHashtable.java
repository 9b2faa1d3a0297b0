package org.pelvera.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable whose elements() come in the order of the keys: insertion order, or just after a
 * given key with putAfter.
 */
public class ESHashtable extends Hashtable {

  Vector order_ = new Vector();
  Hashtable after_ = new Hashtable();

  public synchronized Object put(Object key, Object value) {
    if (!containsKey(key)) order_.addElement(key);
    return super.put(key, value);
  }

  /**
   * Puts the entry after afterKey and the entries already put after it, so that items nested
   * under one entry follow it in the order they came; at the end when afterKey is null or absent.
   */
  public synchronized Object putAfter(String afterKey, String key, Object value) {
    int pos = afterKey == null ? -1 : order_.indexOf(afterKey);
    if (pos < 0 || containsKey(key)) return put(key, value);
    pos++;
    while (pos < order_.size() && isAfter(order_.elementAt(pos), afterKey)) pos++;
    order_.insertElementAt(key, pos);
    after_.put(key, afterKey);
    return super.put(key, value);
  }

  boolean isAfter(Object key, Object afterKey) {
    for (Object k = after_.get(key); k != null; k = after_.get(k))
      if (k.equals(afterKey)) return true;
    return false;
  }

  public synchronized Object remove(Object key) {
    order_.removeElement(key);
    after_.remove(key);
    return super.remove(key);
  }

  public synchronized void clear() {
    order_.removeAllElements();
    after_.clear();
    super.clear();
  }

  public synchronized Enumeration elements() {
    Vector values = new Vector();
    for (int i = 0; i < order_.size(); i++) values.addElement(get(order_.elementAt(i)));
    return values.elements();
  }

  public synchronized Enumeration keys() {
    return ((Vector)order_.clone()).elements();
  }

  public synchronized Hashtable toHashtable() {
    return new Hashtable(this);
  }
}

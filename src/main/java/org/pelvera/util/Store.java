package org.pelvera.util;

import java.util.Hashtable;

/**
 * A shop's store, as the administration sees it.
 */
public interface Store {

  /**
   * The store's settings, as a snapshot.
   */
  public Hashtable getParam();
}

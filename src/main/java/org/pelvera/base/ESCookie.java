package org.pelvera.base;

import java.util.Hashtable;

import javax.servlet.http.Cookie;

import org.pelvera.util.ESDataTuple;

/**
 * The cookie values of a client: W_ the customer id, M_ the affiliate id.
 */
public class ESCookie implements ESDataTuple {

  Hashtable info_ = new Hashtable();

  /**
   * Takes the values of the request's cookies; values not sent again are kept.
   */
  public void refresh(Cookie[] cookies) {
    for (int i = 0; cookies != null && i < cookies.length; i++)
      info_.put(cookies[i].getName(), cookies[i].getValue());
  }

  public String get(String name) {
    return (String)info_.get(name);
  }

  public Hashtable getInfo() {
    return info_;
  }
}

package org.pelvera.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The request as the actions see it: the parameters that actions and pages add come before the
 * HTTP ones.
 */
public class ESServletRequest {

  HttpServletRequest req_;
  Hashtable added_ = new Hashtable();

  public ESServletRequest(HttpServletRequest req) {
    req_ = req;
  }

  public void addParameter(String name, String value) {
    added_.put(name, value);
  }

  public String getParameter(String name) {
    String value = (String)added_.get(name);
    if (value == null && req_ != null) value = req_.getParameter(name);
    return value;
  }

  /**
   * A parameter that a page or an action added; never one of the HTTP request.
   */
  public String getAddedParameter(String name) {
    return (String)added_.get(name);
  }

  public Enumeration getParameterNames() {
    Vector names = new Vector(added_.keySet());
    if (req_ != null) {
      Enumeration en = req_.getParameterNames();
      while (en.hasMoreElements()) {
        Object name = en.nextElement();
        if (!names.contains(name)) names.addElement(name);
      }
    }
    return names.elements();
  }

  /**
   * With all, the first name that has no value or a blank one; without, the first name when none
   * of them has a value. Null when the names are satisfied.
   */
  public String checkParameters(String[] names, boolean all) {
    for (int i = 0; i < names.length; i++) {
      String value = getParameter(names[i]);
      boolean given = value != null && value.trim().length() > 0;
      if (all && !given) return names[i];
      if (!all && given) return null;
    }
    return (all || names.length == 0) ? null : names[0];
  }
}

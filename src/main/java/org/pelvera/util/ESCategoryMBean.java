package org.pelvera.util;

/**
 * The trace of one shop, as the administration reads it over JMX.
 */
public interface ESCategoryMBean {

  public String getLevel();
  public String getOutput();
}

/*
 * Getters only, so every attribute is read-only over JMX; the price getters declare Exception and
 * can fail when read.
 */
package com.solvarel.shop;

/**
 * A client's cart, as the administration reads it over JMX.
 */
public interface ESCartMBean {

  public String getTaxZone();
  public String getShippingZone();
  public String getShippingMode();
  public String getInternetSecurePString() throws Exception;
  public double getBasePrice() throws Exception;
  public double getTotalPrice() throws Exception;
  public double getTax() throws Exception;
  public double getShippingCost() throws Exception;
  public double getDiscount() throws Exception;
  public String getDiscountCode();
  public int getItemCount();
}

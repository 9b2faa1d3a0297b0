/*
 * Declares a shopping cart bound to a Client through setupCart. Its lines are read as a cursor:
 * open, then next or dataAvailable with getTuple, then close, and each of these can throw
 * SQLException. Items are added and changed by code, with tax, shipping and discount codes and
 * price getters beside them. preOrder returns an Order that is kept until dropPreOrder, and save
 * and restore move the cart through a string key.
 */
package com.solvarel.util;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.pelvera.base.ESServletRequest;
import org.pelvera.util.Client;
import org.pelvera.util.ESDataTuple;

public interface Cart {

  public void setupCart (Client cli) throws Exception;
  public void open() throws SQLException;
  public void close() throws SQLException;
  public boolean next() throws SQLException;
  public boolean dataAvailable() throws SQLException;
  public ESDataTuple getTuple() throws SQLException;
  public String getOrderId();
  public Enumeration list();
  public String getUInfo(String key);
  public void setUInfo(String key, String val);
  public void setUInfoFromRequest(ESServletRequest req);
  public void configure(Hashtable atrs);
  /**
   * addItem returns a String, and setQty has two forms, one keyed only by code and one that also
   * takes an attribute table like the one addItem gets.
   */
  public String addItem (String id, Hashtable atrs) throws SQLException;
  public int getItemCount ();
  public int getLineCount ();
  public void setQty (String code, Hashtable attr, int quant);
  public void setQty (String code, int quant);
  public void setPrice (String code, double prc);
  public int getItemIndex ();
  public void setTaxZone (String code);
  public String getTaxZone();
  public void setDiscountCode(String discountName);
  public String getDiscountCode();
  public void setShippingZone (String code);
  public void setShippingMode (String name);
  public String getShippingZone();
  public String getShippingMode();
  public String getInternetSecurePString() throws Exception;
  public void empty () throws SQLException;
  /**
   * empty and clear take force and delete flags in three forms; which to call depends on whether
   * items must go regardless of state and whether stored data goes too.
   */
  public void empty (boolean force) throws SQLException;
  public void clear (boolean force) throws SQLException;
  public void empty (boolean force, boolean delete) throws SQLException;
  public boolean isPreOrdered();
  public Order preOrder (ESServletRequest req) throws Exception;
  public Order getPreOrder ();
  public void dropPreOrder();
  public double getBasePrice() throws Exception;
  public double getTotalPrice() throws Exception;
  public double getTax() throws Exception;
  public double getShippingCost() throws Exception;
  public double getDiscount() throws Exception;
  public String get(String field) throws SQLException;
  public boolean isTransient();
  /**
   * Both save forms return a String, and the one-argument form is given a cart id; restore takes a
   * key, and any of them can throw Exception.
   */
  public String save() throws Exception;
  public String save(String cartId) throws Exception;
  public void restore(String key) throws Exception;
  public String encodeHeader();
  public boolean decodeHeader(String line) throws SQLException;
  /**
   * Declaring finalize public without a throws clause forces any implementation's override of
   * Object.finalize to be public and to throw no checked exception.
   */
  public void finalize();
}

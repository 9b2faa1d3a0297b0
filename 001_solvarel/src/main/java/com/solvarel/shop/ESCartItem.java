package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.pelvera.util.ESDataTuple;

// STUB: to be written
public class ESCartItem implements ESDataTuple {
  public ESCartItem(ESClient session, String itemId, String prodId, Hashtable options, Hashtable config) throws SQLException {}
  public int getQty() { return 0; }
  public void setQty(int qty) {}
  public double getPrice() { return 0; }
  public void setPrice(double price) {}
  public ESCartItem getSuperior() { return null; }
  public void setSuperior(ESCartItem sup) {}
  public String getSuperiorId() { return null; }
  public void addInferior(ESCartItem it) {}
  public void removeInferior(String itemId) {}
  public Vector getInferiors() { return null; }
  public String getItemId() { return null; }
  public String getProdId() { return null; }
  public String getProdName() { return null; }
  public String getOptions(boolean encoded) { return null; }
  public String getConfig(boolean encoded) { return null; }
  public String encode() { return null; }
  public static ESCartItem decode(ESClient session, String line) throws SQLException { return null; }
  public String get(String name) throws SQLException { return null; }
}

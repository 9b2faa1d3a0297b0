package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESParamList;

/**
 * One line of the cart: a product with its options, quantity and price, possibly nested under a
 * superior line.
 */
public class ESCartItem implements ESDataTuple {

  String itemId_;
  String prodId_;
  String prodName_;
  String superiorId_ = null;
  ESCartItem superior_ = null;
  Vector inferiors_ = new Vector();
  int qty_ = 1;
  double price_;
  Hashtable options_;
  Hashtable config_;

  ESCartItem() {
  }

  /**
   * Reads the product's name and price through an ESProductReader configured with config; a
   * missing product throws SQLException.
   */
  public ESCartItem(ESClient session, String itemId, String prodId, Hashtable options, Hashtable config) throws SQLException {
    itemId_ = itemId;
    prodId_ = prodId;
    options_ = options;
    config_ = config;
    ESProductReader reader = new ESProductReader(session, prodId);
    reader.configure(config);
    prodName_ = reader.getName();
    price_ = reader.getPrice(null);
  }

  public int getQty() { return qty_; }
  public void setQty(int qty) { qty_ = qty; }
  public double getPrice() { return price_; }
  public void setPrice(double price) { price_ = price; }
  public ESCartItem getSuperior() { return superior_; }

  public void setSuperior(ESCartItem sup) {
    superior_ = sup;
    superiorId_ = sup.getItemId();
  }

  /**
   * Also known before the superior is linked, for a decoded item.
   */
  public String getSuperiorId() { return superiorId_; }

  public void addInferior(ESCartItem it) { inferiors_.addElement(it); }

  public void removeInferior(String itemId) {
    for (int i = 0; i < inferiors_.size(); i++)
      if (((ESCartItem)inferiors_.elementAt(i)).getItemId().equals(itemId)) inferiors_.removeElementAt(i--);
  }

  public Vector getInferiors() { return inferiors_; }
  public String getItemId() { return itemId_; }
  public String getProdId() { return prodId_; }
  public String getProdName() { return prodName_; }

  /**
   * Encoded: the one-line text of ESParamList.textencode(null); else the pairs as a Hashtable prints
   * them.
   */
  public String getOptions(boolean encoded) {
    return text(options_, encoded);
  }

  public String getConfig(boolean encoded) {
    return text(config_, encoded);
  }

  static String text(Hashtable h, boolean encoded) {
    ESParamList lst = new ESParamList(h);
    return encoded ? lst.textencode(null) : lst.toHashtable().toString();
  }

  /**
   * One line holding the whole item, for decode.
   */
  public String encode() {
    ESParamList lst = new ESParamList();
    lst.put("itemid", itemId_);
    lst.put("prodid", prodId_);
    lst.put("name", prodName_);
    lst.put("superior", superiorId_);
    lst.put("qty", Integer.toString(qty_));
    lst.put("price", Double.toString(price_));
    if (options_ != null) lst.put("options", getOptions(true));
    if (config_ != null) lst.put("config", getConfig(true));
    return lst.textencode(null);
  }

  /**
   * The item of a line made by encode, not yet linked to its superior.
   */
  public static ESCartItem decode(ESClient session, String line) throws SQLException {
    ESParamList lst = new ESParamList();
    lst.textdecode(line, null);
    ESCartItem it = new ESCartItem();
    it.itemId_ = (String)lst.get("itemid");
    it.prodId_ = (String)lst.get("prodid");
    it.prodName_ = (String)lst.get("name");
    it.superiorId_ = (String)lst.get("superior");
    it.qty_ = Integer.parseInt((String)lst.get("qty"));
    it.price_ = Double.parseDouble((String)lst.get("price"));
    it.options_ = table((String)lst.get("options"));
    it.config_ = table((String)lst.get("config"));
    return it;
  }

  static Hashtable table(String text) {
    if (text == null) return null;
    ESParamList lst = new ESParamList();
    lst.textdecode(text, null);
    return lst.toHashtable();
  }

  /**
   * QTY, PRICE, NAME, PRODID, ITEMID and OPTIONS.x, the prefix and names in any case.
   */
  public String get(String name) throws SQLException {
    String nm = name.toUpperCase();
    if (nm.equals("QTY")) return Integer.toString(qty_);
    if (nm.equals("PRICE")) return Double.toString(price_);
    if (nm.equals("NAME")) return prodName_;
    if (nm.equals("PRODID")) return prodId_;
    if (nm.equals("ITEMID")) return itemId_;
    if (nm.startsWith("OPTIONS.") && options_ != null) {
      Object val = options_.get(name.substring(8));
      return val == null ? null : val.toString();
    }
    return null;
  }
}

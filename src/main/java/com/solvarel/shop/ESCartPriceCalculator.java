package com.solvarel.shop;

import com.solvarel.base.ESClient;

import java.sql.SQLException;
import java.util.Enumeration;

import org.pelvera.util.ESDataSet;

/**
 * The default price calculator of the cart, from the shop settings: shop.discount.&lt;code&gt; a
 * rate of the items' sum, shop.tax.&lt;zone&gt; a rate of the price (none when
 * shop.tax.included=true), shop.shippingcost.&lt;zone&gt;.&lt;mode&gt; an amount. A missing setting
 * counts 0.
 */
public class ESCartPriceCalculator implements ESPriceCalculator {

  /**
   * The items' sum less the discount.
   */
  public double calculatePrice(ESClient session, ESDataSet dso) throws Exception {
    return sum((ESCart)dso) - calculateDiscount(session, dso);
  }

  public double calculateDiscount(ESClient session, ESDataSet dso) throws Exception {
    String code = ((ESCart)dso).getDiscountCode();
    if (code == null) return 0;
    return setting(session, "shop.discount." + code) * sum((ESCart)dso);
  }

  public double calculateTax(ESClient session, ESDataSet dso) throws Exception {
    if (taxIncluded(session, dso)) return 0;
    return setting(session, "shop.tax." + ((ESCart)dso).getTaxZone()) * calculatePrice(session, dso);
  }

  public double calculateShippingCost(ESClient session, ESDataSet dso) throws Exception {
    ESCart cart = (ESCart)dso;
    return setting(session, "shop.shippingcost." + cart.getShippingZone() + "." + cart.getShippingMode());
  }

  public boolean taxIncluded(ESClient session, ESDataSet dso) throws Exception {
    return "true".equals(session.getShopConfiguration().get("shop.tax.included"));
  }

  /**
   * Qty x price over all the items, through list() so the cart's iteration is left alone.
   */
  double sum(ESCart cart) {
    double sum = 0;
    Enumeration en = cart.list();
    while (en.hasMoreElements()) {
      ESCartItem it = (ESCartItem)en.nextElement();
      sum += it.getQty() * it.getPrice();
    }
    return sum;
  }

  double setting(ESClient session, String key) throws SQLException {
    String value = session.getShopConfiguration().get(key);
    return value == null ? 0 : Double.parseDouble(value);
  }
}

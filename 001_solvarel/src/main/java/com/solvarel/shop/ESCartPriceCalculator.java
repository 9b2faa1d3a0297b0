package com.solvarel.shop;

import com.solvarel.base.ESClient;

import org.pelvera.util.ESDataSet;

// STUB: to be written
public class ESCartPriceCalculator implements ESPriceCalculator {
  public double calculatePrice(ESClient session, ESDataSet dso) throws Exception { return 0; }
  public double calculateDiscount(ESClient session, ESDataSet dso) throws Exception { return 0; }
  public double calculateTax(ESClient session, ESDataSet dso) throws Exception { return 0; }
  public double calculateShippingCost(ESClient session, ESDataSet dso) throws Exception { return 0; }
  public boolean taxIncluded(ESClient session, ESDataSet dso) throws Exception { return false; }
}

package com.solvarel.shop;

import com.solvarel.base.ESClient;

import org.pelvera.util.ESDataSet;

/**
ESPriceCalculator
A class must be implemented to calculate the shipping cost, tax price and discount
of a customer's order. The requested data are returned as price in double value.
In addition, a parameter method can be called to know if the tax is already included
in the product prices.
*/
public interface ESPriceCalculator {

  /**
  Return the order's total price excluding shipping_cost and tax.
  @param session ESClient
  @param dso ESDataSet context for the calculation. Generaly it is the cart's object.
  @return price as double
  */
  public double calculatePrice( ESClient session, ESDataSet dso)
    throws Exception ;
    
  /**
  Return the order's discount
  @param session ESClient
  @param dso ESDataSet context for the calculation. Generaly it is the cart's object.
  @return discount as double
  */
  public double calculateDiscount( ESClient session, ESDataSet dso)
    throws Exception ;

  /**
  Return the order's tax
  @param session ESClient
  @param dso ESDataSet context for the calculation. Generaly it is the cart's object.
  @return tax as double
  */
  public double calculateTax( ESClient session, ESDataSet dso)
    throws Exception ;

  /**
  Return the shipping cost of the order.
  @param session ESClient
  @param dso ESDataSet context for the calculation. Generaly it is the cart's object.
  @return shipping cost as double
  */
  public double calculateShippingCost( ESClient session, ESDataSet dso)
    throws Exception ;

  /**
  Must return true if the tax is included in the total price of the order prodorder items.
  */
  public boolean taxIncluded( ESClient session, ESDataSet dso)
    throws Exception ;

}

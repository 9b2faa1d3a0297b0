/*
 * Reads the state of one cart MBean as a tuple of text values: get upper-cases the requested name,
 * picks the matching attribute and returns it, with null for names it does not know. Every
 * failure, including a null name, becomes an SQLException.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESCartInstance extends ESGenericInstance implements ESDataTuple {
	public Category logger;
	
	public ESCartInstance(ObjectName      mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName,server);
	}
	
	public String get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESCartInstance:get "+name);
	    try {
	      String nm = name.toUpperCase();
	      if (nm.equals("TAXZONE"))
	      {  
	    	// Text attributes are cast rather than converted, so a null attribute value comes back
	    	// as null instead of failing.
	    	return (String)server.getAttribute(mbeanObjectName, "TaxZone");
		  } else if (nm.equals("SHIPPINGZONE")) {
			return (String)server.getAttribute(mbeanObjectName, "ShippingZone");
		  } else if (nm.equals("SHIPPINGMODE")) {
			return (String)server.getAttribute(mbeanObjectName, "ShippingMode");
		  } else if (nm.equals("INTERNETSECUREPSTRING")) {
			return (String)server.getAttribute(mbeanObjectName, "InternetSecurePString");
	      } else if (nm.equals("BASEPRICE")) {
		    // Numeric attributes go through toString, so a null value here throws and is reported
		    // as SQLException; a present value is returned in its own string form.
		    return server.getAttribute(mbeanObjectName, "BasePrice").toString();
		  } else if (nm.equals("TOTALPRICE")) {
			return server.getAttribute(mbeanObjectName, "TotalPrice").toString();
		  } else if (nm.equals("TAX")) {
			return server.getAttribute(mbeanObjectName, "Tax").toString();
		  } else if (nm.equals("SHIPPINGCOST")) {
			return server.getAttribute(mbeanObjectName, "ShippingCost").toString();
		  } else if (nm.equals("DISCOUNT")) {
			return server.getAttribute(mbeanObjectName, "Discount").toString();
		  } else if (nm.equals("DISCOUNTCODE")) {
			return (String)server.getAttribute(mbeanObjectName, "DiscountCode");
		  } else if (nm.equals("ITEMCOUNT")) {
		    return server.getAttribute(mbeanObjectName, "ItemCount").toString();
	    } else 
		  return null;			
	    } catch(Exception e) {
	      // The log line keeps the requested name and the cause, which the rethrown SQLException
	      // loses.
	      logger.error("ESCartInstance:get Exception during get Name :"+name+" "+e);
	      throw new SQLException(e.getMessage());
	    }      
	  }
}

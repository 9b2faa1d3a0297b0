/*
 * Reads the settings of one client MBean as a tuple: get matches the upper-cased name against a
 * fixed set, reads the mapped attribute from the shared server and returns it as text, or null for
 * an unmatched name. Any exception is logged and rethrown as SQLException.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESClientInstance extends ESGenericInstance implements ESDataTuple {
	public Category logger;
	
	public ESClientInstance(ObjectName      mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
	}
	
	public String get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESClientInstance:get "+name);
	    try {
	      String nm = name.toUpperCase();
	      if (nm.equals("TIMEOUT"))
	      {  
	    	// Request names and attribute names differ: TIMEOUT reads Timeoutmillis and
	    	// ADMINISTRATOR reads Adm, so a new field needs both spellings.
	    	return server.getAttribute(mbeanObjectName, "Timeoutmillis").toString();
		  } else if (nm.equals("LASTACCESS")) {
			return server.getAttribute(mbeanObjectName, "Lastaccess").toString();
		  } else if (nm.equals("ADMINISTRATOR")) {
			return server.getAttribute(mbeanObjectName, "Adm").toString();
		  } else if (nm.equals("SQLENCODESEP")) {
			// Cast, not converted: a null separator or rules value is returned as null, while the
			// converted branches throw on null and end as SQLException.
			return (String)server.getAttribute(mbeanObjectName, "Sqlencodesep");
		  } else if (nm.equals("SQLENCODERULES")) {
			return (String)server.getAttribute(mbeanObjectName, "Sqlencoderules");
	      } else if (nm.equals("RECONNECT")) {
		    return server.getAttribute(mbeanObjectName, "Reconnect_on_err").toString();
		  } else if (nm.equals("QRYATTEMPTS")) {
			return server.getAttribute(mbeanObjectName, "Qryattempts").toString();
		  } else if (nm.equals("LICENSED")) {
			return server.getAttribute(mbeanObjectName, "Licensed").toString();
		  } else if (nm.equals("NOCOMMENT")) {
			return server.getAttribute(mbeanObjectName, "Nocomment").toString();
	    } else 
		  return null;			
	    } catch(Exception e) {
	      logger.error("ESClientInstance:get Exception during get Name :"+name+" "+e);
	      throw new SQLException(e.getMessage());
	    }      
	  }
}

/*
 * Reads one shop's configuration MBean as a tuple of text values. get upper-cases the requested
 * name, maps it to an attribute and returns the value as text, or null for a name it does not
 * recognise. Every exception, including one from a null name, is logged with the name and rethrown
 * as SQLException with the original message.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESShopConfigInstance extends ESGenericInstance implements ESDataTuple {
	public Category logger;
	
	public ESShopConfigInstance(ObjectName      mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
	}
	
	public String get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESShopConfigInstance:get "+name);
	    try {
	      String nm = name.toUpperCase();
	      // Request names are shorter than attribute names for the connection settings: get("url")
	      // becomes URL and reads JdbcUrl, and USER reads JdbcUser.
	      if (nm.equals("USER"))
	      {  
	    	return (String)server.getAttribute(mbeanObjectName, "JdbcUser");
		  } else if (nm.equals("PASSWORD")) {
			return (String)server.getAttribute(mbeanObjectName, "JdbcPassword");
		  } else if (nm.equals("JDBCDRIVERCLASS")) {
			return (String)server.getAttribute(mbeanObjectName, "JdbcDriverClass");
		  } else if (nm.equals("RESULTSET")) {
			return (String)server.getAttribute(mbeanObjectName, "ResultSet");
	      } else if (nm.equals("URL")) {
		    return (String)server.getAttribute(mbeanObjectName, "JdbcUrl");
		  } else if (nm.equals("GC")) {
			// GC, LOCALE, TIMEOUT and MAXCLIENTS are converted with toString, so a null value
			// fails as SQLException, whereas the cast branches return null.
			return server.getAttribute(mbeanObjectName, "GC").toString();
		  } else if (nm.equals("ROOTDIR")) {
			return (String)server.getAttribute(mbeanObjectName, "RootDir");
		  } else if (nm.equals("CURRENCY")) {
			return (String)server.getAttribute(mbeanObjectName, "Currency");
		  } else if (nm.equals("LOCALE")) {
			return server.getAttribute(mbeanObjectName, "Locale").toString();
		  } else if (nm.equals("TIMEOUT")) {
			return server.getAttribute(mbeanObjectName, "Timeout").toString();
		  } else if (nm.equals("OFFTMPL")) {
			return (String)server.getAttribute(mbeanObjectName, "Offtmpl");
		  } else if (nm.equals("MAXCLIENTS")) {
			return server.getAttribute(mbeanObjectName, "MaxClients").toString();
		  } else if (nm.equals("MBEANSERVER")) {
			return (String)server.getAttribute(mbeanObjectName, "Mbeanserver");
	    } else 
		  return null;			
	    } catch(Exception e) {
	      logger.error("ESShopConfigInstance:get Exception during get Name :"+name+" "+e);
	      throw new SQLException(e.getMessage());
	    }      
	  }
}

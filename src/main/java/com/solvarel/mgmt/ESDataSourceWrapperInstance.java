/*
 * Reads the configuration of one data source wrapper MBean as a tuple of text values. get
 * upper-cases the requested name, maps it to one of a fixed set of attributes on the shared server
 * and returns the value, or null if nothing matches. Failures are logged with the name and cause
 * and rethrown as SQLException.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESDataSourceWrapperInstance extends ESGenericInstance implements
		ESDataTuple {
	
	public Category logger;
	
	public ESDataSourceWrapperInstance(ObjectName mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
	}
	
	
	public String  get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESDataSourceWrapperInstance:get "+name);
	    try {
	      String nm = name.toUpperCase();
	      if (nm.equals("DATASOURCENAME"))
	      {  
	    	// Only DATASOURCENAME and TESTSTMT are cast to String, so they may return null; the
	    	// others call toString and turn a null attribute into SQLException.
	    	return (String)server.getAttribute(mbeanObjectName, "DataSourceName");
		  } else if (nm.equals("MINCONN")) {
			return server.getAttribute(mbeanObjectName, "MinCon").toString();
		  } else if (nm.equals("MAXCONN")) {
			return server.getAttribute(mbeanObjectName, "MaxCon").toString();
		  } else if (nm.equals("LOGWRITER")) {
		    // LOGWRITER returns the string form of whatever object the LogWriter attribute holds.
		    return server.getAttribute(mbeanObjectName, "LogWriter").toString();
		  } else if (nm.equals("DEBUG")) {
			return server.getAttribute(mbeanObjectName, "Debug").toString();
	      } else if (nm.equals("USER")) {
		    return server.getAttribute(mbeanObjectName, "User").toString();
		  } else if (nm.equals("PASSWORD")) {
			return server.getAttribute(mbeanObjectName, "Password").toString();
		  } else if (nm.equals("URL")) {
			return server.getAttribute(mbeanObjectName, "Url").toString();
		  } else if (nm.equals("CHECKLEVEL")) {
		    return server.getAttribute(mbeanObjectName, "CheckLevelObject").toString();
		  } else if (nm.equals("TESTSTMT")) {
			return (String)server.getAttribute(mbeanObjectName, "JdbcTestStmt");
	    } else 
		  return null;			
	    } catch(Exception e) {
	      logger.error("ESDataSourceWrapperInstance:get Exception during get Name :"+name+" "+e);
	      throw new SQLException(e.getMessage());
	    }      
	  }
}

/*
 * Exposes a few pool figures of one MBean as a name-value tuple: get upper-cases the requested
 * name, maps it to an attribute on the shared server and returns the value as text, or null for
 * any other name.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESAllDataSourceWrapperInstance extends ESGenericInstance implements ESDataTuple {
	public Category logger;
	
	public ESAllDataSourceWrapperInstance(ObjectName mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
	}
	
	public String get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESAllDataSourceWrapperInstance:get "+name);
	    try {
	      // Upper-casing makes lookup case-insensitive, so maxconn and MaxConn both read MaxCon; a
	      // null name fails here and surfaces as SQLException.
	      String nm = name.toUpperCase();
	      if (nm.equals("MINCONN"))
	      {  
	    	return server.getAttribute(mbeanObjectName, "MinCon").toString();
	      } else if (nm.equals("MAXCONN")) {
		    return server.getAttribute(mbeanObjectName, "MaxCon").toString();
		  } else if (nm.equals("COUNTCONN")) {
			// The locked count comes from the pool data source object held in the DataSource
			// attribute rather than from a plain attribute.
			StandardPoolDataSource ds = (StandardPoolDataSource)server.getAttribute(mbeanObjectName, "DataSource");
			return new Integer(ds.getLockedObjectCount()).toString();
		  } else if (nm.equals("MAXCOUNT")) {
		    return server.getAttribute(mbeanObjectName, "MaxCount").toString();
		  } else if (nm.equals("ERRORCOUNT")) {
		    return server.getAttribute(mbeanObjectName, "ErrorCount").toString();
	      } else 
		    return null;			
	    } catch(Exception e) {
	      logger.error("ESAllDataSourceWrapperInstance:get Exception during get Name :"+name+" "+e);
	      // Any failure, from a missing attribute to a failed cast, reaches the caller as
	      // SQLException carrying only the original message.
	      throw new SQLException(e.getMessage());
	    }      
	  }

}

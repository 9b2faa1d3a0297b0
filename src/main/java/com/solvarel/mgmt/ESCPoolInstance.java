/*
 * Reports retry and pool figures for one MBean as a tuple. get maps the case-insensitive name to
 * an attribute and returns its text. The three pool counters are read from the ESDataSourceWrapper
 * stored in the DataSource attribute instead of from plain attributes. Unknown names give null,
 * and every failure is rethrown as SQLException.
 */
package com.solvarel.mgmt;

import com.solvarel.db.ESDataSourceWrapper;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.enhydra.jdbc.pool.StandardPoolDataSource;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESCPoolInstance extends ESGenericInstance implements ESDataTuple {
	public Category logger;
	
	public ESCPoolInstance(ObjectName mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
	}
	
	public String  get(String name) throws SQLException {
	    logger = ESCategory.getCategory("solvarel.admin");
	    logger.debug("ESCPoolInstance:get "+name);
	    try {
	      String nm = name.toUpperCase();
	      if (nm.equals("RECONNECT"))
	      {  
	    	return server.getAttribute(mbeanObjectName, "Reconnect_on_err").toString();
		  } else if (nm.equals("NEW")) {
			return server.getAttribute(mbeanObjectName, "New").toString();
		  } else if (nm.equals("QRYATTEMPTS")) {
			return server.getAttribute(mbeanObjectName, "Qryattempts").toString();
		  } else if (nm.equals("COUNTCONN")) {
		    ESDataSourceWrapper dswrapper = (ESDataSourceWrapper)server.getAttribute(mbeanObjectName, "DataSource");
		    // COUNTCONN unwraps twice, from the wrapper to the pool data source and then to its
		    // pool field, and returns that field's locked-object count as decimal text.
		    StandardPoolDataSource ds = (StandardPoolDataSource)dswrapper.getDataSource();
		    return new Integer(ds.pool.getLockedObjectCount()).toString();
		  } else if (nm.equals("MAXCOUNT")) {
			// Each branch fetches the DataSource attribute afresh, so the value reflects the
			// wrapper's state at the time of the call.
			ESDataSourceWrapper dswrapper = (ESDataSourceWrapper)server.getAttribute(mbeanObjectName, "DataSource");
			return new Integer(dswrapper.getMaxCount()).toString();
		  } else if (nm.equals("ERRORCOUNT")) {
			ESDataSourceWrapper dswrapper = (ESDataSourceWrapper)server.getAttribute(mbeanObjectName, "DataSource");
			return new Integer(dswrapper.getErrorCount()).toString();
	      } else 
		    return null;			
	    } catch(Exception e) {
	      logger.error("ESCPoolInstance:get Exception during get Name :"+name);
	      throw new SQLException(e.getMessage());
	    }      
	  }
}

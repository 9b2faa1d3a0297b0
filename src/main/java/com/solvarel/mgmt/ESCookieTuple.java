/*
 * Walks the Info table of an MBean as a data set whose rows each hold a single column named after
 * the key itself. Unlike the index-based sets, next only tests the enumeration, and getTuple is
 * what advances it, so each getTuple call consumes one key. open must run first, since the
 * enumeration is null until then.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESSimpleDataTuple;

public class ESCookieTuple extends ESGenericInstance implements ESDataSet {
	public Enumeration e; 
	public Hashtable info;
	
	public Category logger  = ESCategory.getCategory("solvarel.admin");
	
	public ESCookieTuple(ObjectName mbeanObjectName, MBeanServer server) {
		super(mbeanObjectName, server);
		  try {
			    info = (Hashtable)server.getAttribute(mbeanObjectName, "Info");
		  } catch(Exception e) {
			  logger.error("ESCookieTuple:get Exception during get Info "+e);		  				
		  }
	}
	
	public ESDataTuple getTuple() throws SQLException {
	    // Reading past the end throws instead of returning an empty row.
	    if (!dataAvailable()) 
		   throw new SQLException("ESAdministration:getTuple No more data available");
	    ESSimpleDataTuple dt = new ESSimpleDataTuple();
	    String cook = (String)e.nextElement();
	    // The AP_ key is consumed but yields an empty tuple.
	    if (cook.compareTo("AP_") != 0) {
	    	dt.put(cook, info.get(cook));
	    }
	    return dt;
	}
	
	public void objectToString() {}

	public boolean next() throws SQLException { 
	    return dataAvailable(); 
	}

	public boolean dataAvailable() throws SQLException { 
	    return e.hasMoreElements(); 
	}

	public void open() throws SQLException {
		e = info.keys();
		logger.debug("ESCookieTuple:open size=<"+info.size()+">");
	}

	public void close() throws SQLException {
		e = null;
	}

	/**
	 * Reports transient, unlike the index-based sets in this package.
	 */
	public boolean isTransient() { return true; }

	public void setBoundaries(int low, int high) throws SQLException {
		throw new SQLException("setBoundaries() is not yet implemented in this DataSet");
	}
}

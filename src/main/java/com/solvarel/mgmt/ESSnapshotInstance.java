/*
 * Presents the Param table of an MBean as a forward-only data set of key and value rows. The
 * constructor copies the keys once. open puts the cursor before the first key and next moves it
 * one step. getTuple reads the key at the cursor and looks up its current value in the table.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;
import org.pelvera.util.ESSimpleDataTuple;

public class ESSnapshotInstance extends ESGenericInstance implements ESDataSet {
	Hashtable cache_   = null;
	Vector    keys     = new Vector();
	int       i        = 0;
	
	Category  logger   = ESCategory.getCategory("solvarel.admin");
	
	public ESSnapshotInstance(ObjectName mbeanobjectName, MBeanServer server) {
		super(mbeanobjectName, server);
		try {
	      // A missing Param attribute or a failed cast is logged and leaves the key list empty, so
	      // the set has no rows.
	      cache_ = (Hashtable)server.getAttribute(mbeanobjectName, "Param");    
	      Enumeration enu = cache_.keys();
	      while (enu.hasMoreElements()) {
	    	keys.add(enu.nextElement());
	    }
	    } catch (Exception e) {
	      logger.error("ESSnapshotInstance:get Exception during get Name : Param");	    	
	    }
	  }
	
	public void objectToString() {}
	  
	public boolean next() throws SQLException { 
	    return dataAvailable(); 
	}
	
	public boolean dataAvailable() throws SQLException { 
		i++;
	    if (i < keys.size()) return true;
	    return false;
	}
	
	public ESDataTuple getTuple() throws SQLException {
	    ESSimpleDataTuple dt = new ESSimpleDataTuple();
	    // Only valid after a next that returned true; at any other index the Vector lookup throws.
	    dt.put("key", keys.get(i));
	    dt.put("value", cache_.get(keys.get(i)));
	    return dt;	    	
	}
	
	public void open() throws SQLException {i=-1;}
	public void close() throws SQLException {;}
	
	public boolean isTransient() { return false; }
	
	public void setBoundaries(int low, int high) throws SQLException {
	    throw new SQLException("setBoundaries() is not yet implemented in this DataSet");
	}
}

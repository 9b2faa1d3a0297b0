/*
 * Presents the statistics entries of one store as a data set that is read row by row. The
 * constructor copies the ESStat values whose store equals the given parameter into a vector and
 * sorts it with StatComparator. The sort defaults to endDate and "bas" (ascending). A cursor
 * starts before the first row, next() advances it, and getTuple() turns the current entry into a
 * tuple of start, end, last and name strings. When an entry has no stored last time, the value is
 * read live from that client's management bean.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import java.sql.SQLException;
import java.util.Collections;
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

/**
 * Data set over the statistics entries of one shop, sorted by a column.
 */
public class ESStatInstance implements ESDataSet {
  /**
   * Filled once in the constructor with the entries of the shop param, then sorted. Later cache
   * changes are not seen.
   */
  Hashtable cache_ = null;
  Vector keys = new Vector();
  /**
   * Cursor into keys. The value -1 means before the first row, so next() must return true before
   * getTuple() is called.
   */
  int i = -1;
  MBeanServer server;
  Category logger;

  public ESStatInstance(Hashtable cache, String param, MBeanServer s, String col, String ordre) {
    cache_ = cache;
	server = s;
	
	logger = ESCategory.getCategory("solvarel.admin");
	logger.debug("Create an ESStatInstance object");
	
	try {
	  Enumeration enu = cache_.keys();
      while(enu.hasMoreElements()) {
        String name = (String)enu.nextElement();
        // Entries of other stores are skipped. A null param makes this line throw, and the catch
        // below only logs it, so keys then holds only the entries added before the failure.
        if (param.equals(((ESStat)cache_.get(name)).store)) {
          keys.add(cache_.get(name));
        }
      }
   }
   catch (Exception e) {
     logger.error("ESStatInstance:get Exception during get Name : Param");
   }
  
   // With no column the sort is on endDate. With no direction "bas" is used, and StatComparator
   // treats any direction other than "haut" as ascending.
   if (col == null) {
     logger.debug("col is null, set it."); 
     col = "endDate";
   }
   if (ordre == null) {
     logger.debug("direction is null, set it."); 
     ordre = "bas";
   }
   logger.debug("Sort the Vector of clients");
   Collections.sort(keys, new StatComparator(col, s, ordre));
   logger.debug("The Vector of clients is sorted");
    
  }


  public void objectToString() { 
    
  }
  
  /**
  * Go to the next entry/row in the DataSet
  *
  * @returns true if there is a next element, false if not
  */
  public boolean next() throws SQLException {
    return dataAvailable();
  }

  /**
   * Moves the cursor forward and reports whether it still points at an entry. With three entries,
   * successive calls return true, true, true and then false, with i at 3. Each call moves the
   * cursor, so calling both next() and dataAvailable() for one row skips a row.
   */
  public boolean dataAvailable() throws SQLException {
    i++;
    if (i < keys.size()) return true;
    else return false;
  }

  public ESDataTuple getTuple() throws SQLException {
    ESSimpleDataTuple dt = new ESSimpleDataTuple();
    
    // Throws if next() has not just returned true, because i is then out of range.
    ESStat statObj = (ESStat)keys.get(i);
    dt.put("start", new Long(statObj.getStartDate()).toString());
    dt.put("end", new Long(statObj.getEndDate()).toString());
    Long last = new Long(statObj.getLastDate());
	// A stored last time of 0 means none was recorded, so the value comes from the client's
	// Lastaccess MBean attribute. If that lookup fails, the error is logged and "0" is output.
	if (last.intValue() == 0) {
      try {
        ObjectName mbeanObjectName = (ObjectName)(ESStoreManager.getAdmin().getClients().get(statObj.getName()));
        last = (Long)server.getAttribute(mbeanObjectName, "Lastaccess");
      }
      catch (Exception e) {
        logger.error("ESStatInstance:get Exception during get Name : Lastaccess");
      }
    }
    dt.put("last", last.toString());
    dt.put("name", statObj.getName());
	
    
    return dt;
  }

  public void open() throws SQLException {
    // Rewinds the cursor so the same sorted rows can be read again. The entries are not reloaded
    // from the cache.
    i = -1;   
  }
  
  public void close() throws SQLException {
    
  }
  
  public boolean isTransient() {
    return false;
  }
  
  /**
   * Always throws: this data set cannot be limited to a range of rows.
   */
  public void setBoundaries(int low, int high)throws SQLException {
    throw new SQLException("setBoundaries() is not yet implemented in this DataSet");
  }

}

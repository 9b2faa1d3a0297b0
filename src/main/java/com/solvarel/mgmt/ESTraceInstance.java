/*
 * Exposes a trace management bean as a data tuple. get maps the field names LEVEL and OUTPUT to
 * the bean's Level and Output attributes and returns null for any other name.
 */
package com.solvarel.mgmt;

import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

public class ESTraceInstance extends ESGenericInstance implements ESDataTuple {

  public Category logger;
  
  public ESTraceInstance(ObjectName mbeanObjectName, MBeanServer s) {
    super(mbeanObjectName, s);
  }

 
   public String get(String name) throws SQLException {
    logger = ESCategory.getCategory("solvarel.admin");
	logger.debug("ESTraceInstance:get "+name);
	try {
	  // Upper-casing lets "level" and "Level" both match. A null name throws here and, like any
	  // attribute failure, is logged and rethrown as an SQLException.
	  String nm = name.toUpperCase();
	  if (nm.equals("LEVEL")) {
	      return (String)server.getAttribute(mbeanObjectName, "Level");
	  }
	  if (nm.equals("OUTPUT")) {
	      return server.getAttribute(mbeanObjectName, "Output").toString();
	  }
	  return null;
	}
 	catch (Exception e) {
	  logger.error("ESTraceInstance:get Exception during get Name :"+name, e);
      throw new SQLException(e.getMessage());
	}
  }
  
}

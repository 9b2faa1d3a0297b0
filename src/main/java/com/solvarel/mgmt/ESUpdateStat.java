/*
 * Admin action that trims one shop's statistics. It collects the shop's ESStat entries from the
 * store manager and sorts them by endDate ascending with the same comparator the statistics
 * listing uses. It then looks at every entry from position wrapper onward and removes by name each
 * one that has an end date.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdateStat implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESUpdatePool:processRequest");

      String shop = req.getParameter( "shop" );
      if ( shop == null )
        throw new Exception( "ESUpdateStat Action: shop parameter undefined." );
      
	  String wrapper = req.getParameter( "wrapper" );
      if ( wrapper == null )
        throw new Exception( "ESUpdateStat Action: wrapper parameter undefined." );
      
	  // The entries of this shop are kept.
	  Hashtable stats = ESStoreManager.getAdmin().getStat();
      //Apply a filter
   
	  Vector keys = new Vector();
      try {
          Enumeration enu = stats.keys();
          while(enu.hasMoreElements())
          {
              String name = (String)enu.nextElement();
              // A null value in the table, or a value that is not an ESStat, throws here. The
              // catch only logs it, so trimming then runs on whatever entries were gathered so
              // far.
              if (shop.equals(((ESStat)stats.get(name)).store)) {
                  keys.add(stats.get(name));
              }
          }
      }
      catch (Exception e) {
          logger.error("ESStatInstance:get Exception during get Name : Param");
      }

	  Collections.sort(keys, new StatComparator("endDate", ESStoreManager.getAdmin().getServer(), "bas"));
		  
	  // wrapper must parse as a decimal integer; otherwise a NumberFormatException propagates out
	  // of the action.
	  int iwrapper = new Integer(wrapper).intValue();
      if (keys.size() > iwrapper) {
          // Example: with 5 entries and wrapper 3, indexes 3 and 4 are examined. Because the order
          // is ascending, these are the entries with the largest end dates. keys is a local
          // vector, so removals from the store do not shift the indexes being walked.
          for(int i=iwrapper; i<keys.size(); i++) {
              ESStat statObj = (ESStat)keys.get(i);
		      long endDate = statObj.getEndDate();
		      // An endDate of 0 means no end time was set. Such entries sort first and are never
		      // removed here.
		      if (endDate > 0) {
		          ESStoreManager.getAdmin().removeStatObject(statObj.getName());
		      }
		  }
      }
      
      return true;
    }

  }

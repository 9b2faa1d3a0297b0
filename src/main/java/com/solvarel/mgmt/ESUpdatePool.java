/*
 * Admin action that updates a shop's connection settings. After the shop parameter it reads eight
 * values in order. minconn, maxconn, debug, checklevel and teststmt go to updateDataSource, while
 * reconnect, qryattempts and new go to updatePool, each keyed by its own parameter name. Each
 * value is applied as soon as it is read, and the first missing parameter throws an exception that
 * names it.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdatePool implements ESAction {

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
        throw new Exception( "ESUpdatePool Action: shop parameter undefined." );
      
	  String minconn = req.getParameter( "minconn" );
      if ( minconn == null )
        throw new Exception( "ESUpdatePool Action: minconn parameter undefined." );
      
	  // Applied at once. If a later parameter such as teststmt is missing, minconn and everything
	  // read before it have already been changed.
	  ESStoreManager.getAdmin().updateDataSource(shop, "minconn", minconn);
      
	  String maxconn = req.getParameter( "maxconn" );
      if ( maxconn == null )
        throw new Exception( "ESUpdatePool Action: maxconn parameter undefined." );
      
	  ESStoreManager.getAdmin().updateDataSource(shop, "maxconn", maxconn);
      
	  String debug = req.getParameter( "debug" );
      if ( debug == null )
        throw new Exception( "ESUpdatePool Action: debug parameter undefined." );
      
	  ESStoreManager.getAdmin().updateDataSource(shop, "debug", debug);
      
      String reconnect = req.getParameter( "reconnect" );
      if ( reconnect == null )
        throw new Exception( "ESUpdatePool Action: reconnect parameter undefined." );
      
	  // From here the values go through updatePool rather than updateDataSource, until checklevel
	  // switches back.
	  ESStoreManager.getAdmin().updatePool(shop, "reconnect", reconnect);
      
	  String qryattempts = req.getParameter( "qryattempts" );
      if ( qryattempts == null )
        throw new Exception( "ESUpdatePool Action: qryattempts parameter undefined." );
      
	  ESStoreManager.getAdmin().updatePool(shop, "qryattempts", qryattempts);
      
	  // The parameter named new is held in n because new is a reserved word in Java.
	  String n = req.getParameter( "new" );
      if ( n == null )
        throw new Exception( "ESUpdatePool Action: new parameter undefined." );
      
	  ESStoreManager.getAdmin().updatePool(shop, "new", n);
      
	  String checklevel = req.getParameter( "checklevel" );
      if ( checklevel == null )
        throw new Exception( "ESUpdatePool Action: checklevel parameter undefined." );
      
	  ESStoreManager.getAdmin().updateDataSource(shop, "checklevel", checklevel);
      
	  String teststmt = req.getParameter( "teststmt" );
      if ( teststmt == null )
        throw new Exception( "ESUpdatePool Action: teststmt parameter undefined." );
      
	  ESStoreManager.getAdmin().updateDataSource(shop, "teststmt", teststmt);
      
      return true;
    }

  }

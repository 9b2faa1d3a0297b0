/*
 * Admin action that updates a shop's configuration. After requiring shop, it reads gc, timeout,
 * offtmpl and maxclients and sends each to the store manager's updateShopConfig under its own
 * name. A missing parameter throws an exception that names it.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdateShopConfig implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESUpdateShopConfig:processRequest");

      String shop = req.getParameter( "shop" );
      if ( shop == null )
        throw new Exception( "ESUpdateShopConfig Action: shop parameter undefined." );
      
	  String gc = req.getParameter( "gc" );
      if ( gc == null )
        throw new Exception( "ESUpdateShopConfig Action: gc parameter undefined." );
      
	  // Each setting is written before the next parameter is checked. A request that lacks only
	  // maxclients therefore still changes gc, timeout and offtmpl before it fails. Values are
	  // passed as the raw request strings.
	  ESStoreManager.getAdmin().updateShopConfig(shop, "gc", gc);
      
	  String timeout = req.getParameter( "timeout" );
      if ( timeout == null )
        throw new Exception( "ESUpdateShopConfig Action: timeout parameter undefined." );
      
	  ESStoreManager.getAdmin().updateShopConfig(shop, "timeout", timeout);
      
      String offtmpl = req.getParameter( "offtmpl" );
      if ( offtmpl == null )
        throw new Exception( "ESUpdateShopConfig Action: offtmpl parameter undefined." );
      
	  ESStoreManager.getAdmin().updateShopConfig(shop, "offtmpl", offtmpl);
      
	  String maxclients = req.getParameter( "maxclients" );
      if ( maxclients == null )
        throw new Exception( "ESUpdateShopConfig Action: maxclients parameter undefined." );
      
	  ESStoreManager.getAdmin().updateShopConfig(shop, "maxclients", maxclients);
      
      return true;
    }

  }

/*
 * Admin action that changes a shop's state. It reads the shop, state and force request parameters,
 * throws an exception naming the first one that is absent, and passes all three to the store
 * manager's updateState.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESSwitchApplication implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESSwitchApplication:processRequest");

      String shop = req.getParameter( "shop" );
      if ( shop == null )
        throw new Exception( "ESSwitchApplication Action: shop parameter undefined." );
      
	  String state = req.getParameter( "state" );
      if ( state == null )
        throw new Exception( "ESSwitchApplication Action: state parameter undefined." );
      
	  String force = req.getParameter( "force" );
      if ( force == null )
        throw new Exception( "ESSwitchApplication Action: force parameter undefined." );
      
	  // This is reached only when all three parameters are present, so a request that lacks one
	  // changes nothing.
	  ESStoreManager.getAdmin().updateState(shop, state, force);
      
      return true;
    }

  }

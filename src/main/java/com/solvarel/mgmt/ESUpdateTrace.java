/*
 * Admin action that sets a shop's trace level. It requires the shop and level request parameters,
 * throws an exception naming whichever is missing, and passes level to the store manager's
 * updateTrace under the key "level".
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdateTrace implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESUpdateTrace:processRequest");

      String shop = req.getParameter( "shop" );
      if ( shop == null )
        throw new Exception( "ESUpdateTrace Action: shop parameter undefined." );
      
	  String level = req.getParameter( "level" );
      if ( level == null )
        throw new Exception( "ESUpdateTrace Action: level parameter undefined." );
      
	  // The level string is passed on unchanged, and its value is not checked here.
	  ESStoreManager.getAdmin().updateTrace(shop, "level", level);
      
      return true;
    }

  }

/*
 * Admin action that updates a single data source named by the datasource parameter. minconn and
 * maxconn are required and are applied in that order through updateSingleDataSource. resultset is
 * optional and is applied only when present.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdateSingleDataSource implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESUpdateSingleDataSource:processRequest");

      String datasource = req.getParameter( "datasource" );
      if ( datasource == null )
        throw new Exception( "ESUpdateSingleDataSource Action: datasource parameter undefined." );
      
	  String minconn = req.getParameter( "minconn" );
      if ( minconn == null )
        throw new Exception( "ESUpdateSingleDataSource Action: minconn parameter undefined." );
      
	  // minconn is written before maxconn is checked, so a request that lacks maxconn still
	  // changes minconn and then throws.
	  ESStoreManager.getAdmin().updateSingleDataSource(datasource, "minconn", minconn);
      
	  String maxconn = req.getParameter( "maxconn" );
      if ( maxconn == null )
        throw new Exception( "ESUpdateSingleDataSource Action: maxconn parameter undefined." );
      
	  ESStoreManager.getAdmin().updateSingleDataSource(datasource, "maxconn", maxconn);
      
	  // A missing resultset is not an error. That setting is simply left as it was.
	  String resultset = req.getParameter( "resultset" );
      if ( resultset != null )
 	    ESStoreManager.getAdmin().updateSingleDataSource(datasource, "resultset", resultset);
      
      return true;
    }

  }

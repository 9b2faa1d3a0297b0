/*
 * Admin action that updates one client's settings from request parameters. After requiring client,
 * it reads adm, sqlencodesep, sqlencoderules, reconnect, qryattempts and nocomment in turn. It
 * sends each value to the store manager's updateClient under the same key as soon as it is read.
 * The first parameter found missing throws an exception that names it.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESUpdateClient implements ESAction {

    Category logger;

    public boolean serverSide() { 
      return false;
    }    

    public boolean processRequest( Client session, ESServletRequest req, 
                                   DynHtml page, Object xtra ) throws Exception 
    {
      logger = ESCategory.getCategory("solvarel.admin");
      logger.debug("ESUpdateClient:processRequest");

      String client = req.getParameter( "client" );
      if ( client == null )
        throw new Exception( "ESUpdateClient Action: client parameter undefined." );
      
	  String adm = req.getParameter( "adm" );
      if ( adm == null )
        throw new Exception( "ESUpdateClient Action: adm parameter undefined." );
      
	  // Each setting is applied before the next parameter is checked. A request missing reconnect
	  // has therefore already applied adm, sqlencodesep and sqlencoderules when it throws, and the
	  // order of these blocks decides what a partial request changes.
	  ESStoreManager.getAdmin().updateClient(client, "adm", adm);
      
	  String sqlencodesep = req.getParameter( "sqlencodesep" );
      if ( sqlencodesep == null )
        throw new Exception( "ESUpdateClient Action: sqlencodesep parameter undefined." );
      
	  ESStoreManager.getAdmin().updateClient(client, "sqlencodesep", sqlencodesep);
      
	  String sqlencoderules = req.getParameter( "sqlencoderules" );
      if ( sqlencoderules == null )
        throw new Exception( "ESUpdateClient Action: sqlencoderules parameter undefined." );
      
	  ESStoreManager.getAdmin().updateClient(client, "sqlencoderules", sqlencoderules);
      
      String reconnect = req.getParameter( "reconnect" );
      if ( reconnect == null )
        throw new Exception( "ESUpdateClient Action: reconnect parameter undefined." );
      
	  // The values reach updateClient as raw strings. This action does not check that reconnect or
	  // qryattempts hold numbers or flags.
	  ESStoreManager.getAdmin().updateClient(client, "reconnect", reconnect);
      
	  String qryattempts = req.getParameter( "qryattempts" );
      if ( qryattempts == null )
        throw new Exception( "ESUpdateClient Action: qryattempts parameter undefined." );
      
	  ESStoreManager.getAdmin().updateClient(client, "qryattempts", qryattempts);
      
	  String nocomment = req.getParameter( "nocomment" );
      if ( nocomment == null )
        throw new Exception( "ESUpdateClient Action: nocomment parameter undefined." );
      
	  ESStoreManager.getAdmin().updateClient(client, "nocomment", nocomment);
      
      return true;
    }

  }

/*
 * Handles a request that switches the store's admin status on or off from its power parameter.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESPower implements ESAction {
	Category logger;
	
	public boolean serverSide() {
	    return false;
	  }

	  public boolean processRequest(Client session, ESServletRequest req, DynHtml page, Object info)
	       throws Exception
	  {
		logger = ESCategory.getCategory("solvarel.admin");
		logger.debug("ESPower:processRequest");
		String power;
	    if ((power = req.getParameter("power")) == null) 
	      throw new Exception("ESPower Action: power parameter undefined.");
	    // new Boolean(String) yields true only for true in any letter case; on, 1 or yes all set
	    // false.
	    ESStoreManager.setAdminStatus(new Boolean(power));
	    return true; 
	  }
}

/*
 * Handles a request that saves the configuration of the shop named in its shop parameter through
 * the store manager's admin object, returning true on success.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;

public class ESSaveConfig implements ESAction {
	Category logger;

	public boolean serverSide() {
		return false;
	}

	public boolean processRequest(Client session, ESServletRequest req,
			DynHtml page, Object info) throws Exception {
		logger = ESCategory.getCategory("solvarel.admin");
		logger.debug("ESSaveConfig:processRequest");
		String shop;
		// A missing shop parameter aborts the request before anything is saved.
		if ((shop = req.getParameter("shop")) == null)
			throw new Exception("ESSaveConfig Action: shop parameter undefined.");		
		ESStoreManager.getAdmin().save(shop);
		  return true;
	}
}

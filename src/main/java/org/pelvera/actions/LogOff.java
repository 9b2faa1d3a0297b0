package org.pelvera.actions;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import com.solvarel.base.ESStore;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;

/**
  This action logs out the client session from the server, 
 */

public class LogOff implements ESAction
{
    public boolean serverSide() {
      return false;
    }

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception{

      ESStore.getInstance().endClient(session.getClientId());

      return true;

    }

}

// End.

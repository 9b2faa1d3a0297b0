package org.pelvera.base;

import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;

/**
 * An action that a page runs with an &lt;ESServletAction name=X&gt; block.
 */
public interface ESAction {

  public boolean serverSide();

  /**
   * Returns false when the action did not do its work; what it adds to the request (ErrCode,
   * Message, MissingField...) tells why.
   */
  public boolean processRequest(Client session, ESServletRequest req, DynHtml page, Object info)
    throws Exception;
}

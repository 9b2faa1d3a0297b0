package org.pelvera.actions;

import java.util.StringTokenizer;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.base.OpenClient;
import org.pelvera.db.ESDbObject;
import org.pelvera.gencode.DynHtml;
import org.pelvera.util.Client;

/**
  This action is used to insert rows into a table.

  <BR> The actual fields should be sent as parameters. 
  
  <DL>
  Example
  <DT> &lt;ESServletAction name=TableInsert&gt;
  <DD> &lt;ESServletParam name=Table value="Book"&gt;
  <DD> &lt;ESServletParam name="Name" value="$(Bname)"&gt;
  <DD> &lt;ESServletParam name="Category" value="$(Category)"&gt;
  <DD> &lt;ESServletParam name="Price" value="$(Price)"&gt;
  <DD> &lt;/ESServletAction&gt;

  </DL>

  To insert a null in a field, I need the fieldname but not a value; 
  fieldname: $
  value: omitted
</DL>

 */
public class TableInsert implements ESAction
{
    public boolean serverSide() { return false;}

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception {
    
      String tbl = req.getParameter("Table");

      if(tbl == null) {
	req.addParameter("ERRCODE", "MISSINGFIELD");
	req.addParameter("MissingField", "Table");
	return false;
      }

      String allowtables = session.getShopConfiguration().get("actions.ESTableInsert.tables");

      if(allowtables == null) {
	req.addParameter("ERRCODE", "ACCESSDENIED");
	return false;
      }

      StringTokenizer st = new StringTokenizer(allowtables, ";");
      boolean allow = false;

      while(st.hasMoreTokens())
	if(tbl.equals(st.nextToken()))
	  allow = true;

      if(!allow) {
        req.addParameter("ERRCODE", "ACCESSDENIED");
	return false;
      }

      ESDbObject dbo = new ESDbObject((OpenClient)session, tbl, null);

      dbo.setFromRequest(req);

      session.updateDB(dbo.insertQuery());

      return true;
    }

}

// End.

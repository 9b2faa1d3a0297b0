package org.pelvera.actions;

import java.util.StringTokenizer;
import java.util.Vector;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.gencode.ESDynHtml;
import org.pelvera.util.Client;

/**
  This is an action that is called 
  (action tag : ESServletAction name=CheckParams)
 
 <LI>Mandatory :   		List of mandatory fields, separated by commas
 <LI>All :   			Boolean : if "true", then  all listed parameters should be present
         			else only one of them should be present
 <LI>ErrorTemplate : 		An optional Template to generate an error message
 

 */
public class CheckParams implements ESAction {

    public boolean serverSide() {
      return false;
    }

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception {

      String mandp = req.getParameter("Mandatory");
      
      if(mandp == null)
	return true;

      
      StringTokenizer st = new StringTokenizer(mandp,",");
      Vector v = new Vector();

      while(st.hasMoreTokens())
	v.addElement(st.nextToken());

      String [] mandatory = new String[v.size()];
      for(int i = 0; i < v.size(); i++)
	mandatory[i] = (String)v.elementAt(i);
      
      boolean all = false;

      String allp = req.getParameter("All");

      if(allp != null)
	all = allp.equalsIgnoreCase("true") ? true : false;

      String undefined = req.checkParameters(mandatory,all);

      if(undefined != null) {
	req.addParameter("MissingField", undefined);
	
	String tmpl = req.getParameter("ErrorTemplate");

	if(tmpl == null) {
	  tmpl = new StringBuffer().append("Parameter ").append(undefined)
	    .append(" should have a value.").toString();
	}

	String msg = null;

	if(tmpl.indexOf('$') < 0) {
	  msg = tmpl;
	} else {
	  DynHtml expander = new ESDynHtml(session,null);
	  expander.setServletRequest(req);
	  msg = expander.expandString(tmpl);
	}

	req.addParameter("Message", msg);

	return false;
      }

      return true;
    }

}

// End.

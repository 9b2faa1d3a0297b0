package org.pelvera.actions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.gencode.ESDynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ShopConfiguration;

/**
  This is an action that writes the result of the expansion of a template  
  to a file.
  (action tag : ESServletAction name=WriteFile)
 
 <LI>File : the file name
 <LI>If the file name is relative, then it is relative to the root dir per se.
 <LI>Template :   The message content, this should be the path to a file, and
		 this file should be within the shop directory 
 


 */

public class WriteFile implements ESAction {

    public boolean serverSide() {
      return true;
    }

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception {

      String template = req.getParameter("Template");

      if(template == null)  {
          req.addParameter("MissingField", "Template");
          req.addParameter("ERRCODE", "MISSINGFIELD");
          return false;          
      }

      if(!ShopConfiguration.isSecurePath(template))
	  return false;

      String fnam =  req.getParameter("File");

      if(fnam == null) {
          req.addParameter("MissingField", "File");
          req.addParameter("ERRCODE", "MISSINGFIELD");
          return false;          
      }

      DynHtml expander = new ESDynHtml(session,null);
      expander.setServletRequest(req);

      String root = session.getShopConfiguration().getRootDir();
      String fnm;
  
      if(root.endsWith(File.separator))
	fnm =  root + template;
      else
	fnm =  root + File.separator + template;
      
      expander.setInputFile(new File(fnm));
      expander.addDataObject("Cookie", session.getCookie());
      expander.addDataObject("ShopConfig",session.getShopConfiguration());

      File tmp = new File(fnam);
      File f = null;

      if(!tmp.isAbsolute() && !ShopConfiguration.isSecurePath(fnam))
	  return false;

      if(tmp.isAbsolute())
	 f = tmp;
      else if(root.endsWith(File.separator)) {
	 f = new File(root + tmp);
      } else
	 f = new File(root + File.separatorChar + tmp);

      PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(f)));
      try {
        expander.expand(p);
      } finally {
        p.close();
      }
      
      return true;
    }

}

/* End. */

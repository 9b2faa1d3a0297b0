/*
 * Sends one email whose body is a shop template expanded against the current request, writing it
 * over a socket opened by ESMailer. The template path is checked first, then the sender and
 * recipient are taken from the request or from the shop configuration. The template file is then
 * resolved under the shop root, and the expansion is streamed into the open message. Each failure
 * leaves MissingField, ErrCode or Info parameters on the request and returns false, except a
 * rejected template path, which returns false with none set.
 */
package org.pelvera.actions;

import java.io.File;
import java.io.PrintWriter;
import java.net.Socket;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.gencode.ESDynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ESMailer;
import org.pelvera.util.ShopConfiguration;

/**
  This is an action that  is called 
  (action tag : ESServletAction name=SendMail)
 
 <LI>From : the From Email address
 <LI>To : 	The To email address
 <LI>Subject :   The email subject line
 <LI>Content_type : Optional email content-type, typically "text/html", the default is 
		"text/plain"
 <LI>Template :   The message content, this should be the path to a file, and
		 this file should be within the shop directory,  


 */
public class SendMail implements ESAction {

    public boolean serverSide() {
      return true;
    }

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception {
      
      String template = req.getParameter("Template");

      if(template == null) {
	  req.addParameter("MissingField", "Template");
	  req.addParameter("ErrCode", "MISSINGFIELD");
	  return false;
      }

      if(!ShopConfiguration.isSecurePath(template))
	  return false;

      String from = req.getAddedParameter("From");

      // A value under five characters after trimming, such as "a@b" (3), counts as absent and is
      // replaced by the shop's email.From setting. The check runs again because that setting may
      // itself be missing or short.
      if(from == null || from.trim().length() < 5)
	  from = session.getShopConfiguration().get("email.From");
      
      if(from == null || from.trim().length() < 5) {
	  req.addParameter("MissingField","From");
	  req.addParameter("ErrCode", "MISSINGFIELD");
	  return false;
      }

      String to = req.getAddedParameter("To");

      if(to == null || to.trim().length() < 5)
	  to = session.getShopConfiguration().get("email.ManagerEmail");
      
      if(to == null || to.trim().length() < 5) {
	  req.addParameter("MissingField","To");
	  req.addParameter("ErrCode", "MISSINGFIELD");
	  return false;
      }
      
      DynHtml expander = new ESDynHtml(session,null);
      expander.setServletRequest(req);

      String root = session.getShopConfiguration().getRootDir();
      String fnm;
	
      // The separator is added only when root lacks one, so root "/shop/" or "/shop" with template
      // "mail.tmpl" both give "/shop/mail.tmpl".
      if(root.endsWith(File.separator))
	  fnm =  root+template;
      else
	  fnm =  root+File.separator+template;
      
      expander.setInputFile(new File(fnm));
      expander.addDataObject("Cookie", session.getCookie());
      expander.addDataObject("ShopConfig",session.getShopConfiguration());
      
      String subject = req.getParameter("Subject");
      
      if(subject == null) subject = "(No Subject)";

      ESMailer mailer = new ESMailer(session.getShopConfiguration()
          .get("email.MailHost"));

      // Legacy mode is switched on only when email.Legacy equals "true" in any letter case; any
      // other value or a missing setting leaves the mailer's default.
      if("true".equalsIgnoreCase(session.getShopConfiguration()
          .get("email.Legacy")))
	  mailer.setLegacy(true);

      mailer.setContentType(req.getParameter("Content_type"));

      Socket s = null;

      // Expansion writes straight into the open message, so an error partway through the template
      // aborts the send. The catch closes the socket, ignoring any close error, and reports
      // MAILERROR with the exception message in Info.
      try {
	  s = mailer.open();
	  PrintWriter p = mailer.beginMessage(s,from,to,subject);
	  expander.expand(p);
	  mailer.endMessage(p);
	  mailer.close(s);
      } catch(Exception ee) {
	  System.err.println("SendMail:processRequest Exception "+ee);
	  try {
	    if(s != null) mailer.close(s);
	  } catch(Exception ex) {
	  }

	  req.addParameter("ErrCode", "MAILERROR");
	  req.addParameter("Info", ee.getMessage());
	  return false;
      }
      
      return true;
    }

}

// End.

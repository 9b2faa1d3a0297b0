/*
 * Builds and sends a multipart MIME message with JavaMail. The first body part is an optional
 * expanded template; it is followed by one part per file found under the named attachment paths in
 * the upload directory, and those paths may be deleted after sending. Sender and recipient
 * resolution matches the single-part mail action. Resolved attachment paths are collected into one
 * space-separated string, which is split again after sending to drive deletion.
 */
package org.pelvera.actions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.gencode.DynHtml;
import org.pelvera.gencode.ESDynHtml;
import org.pelvera.util.Client;
import org.pelvera.util.ShopConfiguration;

/**
  This is an action that  is called 
  (action tag : ESServletAction name=SendMailMP)
 
 <LI>From : the From Email address
 <LI>To : 	The To email address
 <LI>Subject :   The email subject line
 <LI>Content_type : Optional email content-type, typically "text/html", the default is 
		"text/plain"
 <LI>Template :   The message content, this should be the path to a file, and
		 this file should be within the shop directory, 
 <LI>Attachment : the filename of the file or the directory to be 
                  sent as attachments (within the upload directory)
 <LI>Remove : if set to 1 the file or directory will be deleted after the mail
              has been send, use with caution
 

 */
public class SendMailMP implements ESAction {

    public boolean serverSide() {
      return true;
    }

    public boolean processRequest(Client session, ESServletRequest req, 
				  DynHtml page, Object info) throws Exception {
      
      String template = req.getParameter("Template");

      // Either Template or Attachment is enough. Template is reported missing only when both are
      // absent, so a mail with attachments only has no text body part.
      if(template == null && req.getParameter("Attachment") == null) {
	  req.addParameter("MissingField", "Template");
	  req.addParameter("ErrCode", "MISSINGFIELD");
	  return false;
      }

      if(template != null && 
         !ShopConfiguration.isSecurePath(template))
	  return false;

      String from = req.getAddedParameter("From");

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
      String subject = req.getParameter("Subject");
      
      if(subject == null) 
	subject = "(No Subject)";

      Properties props = new Properties();

      String mailHost = session.getShopConfiguration().get("email.MailHost");

      // Without email.MailHost, no mail.smtp.host property is set and JavaMail falls back to its
      // own default host.
      if(mailHost != null)
	props.put("mail.smtp.host", mailHost);
      
      Session msession = Session.getInstance(props,null);
      MimeMessage message = new MimeMessage(msession);

      String contentType = req.getParameter("Content_type");

      if (contentType == null) contentType = "text/plain";

      message.setSubject(subject);
      
      Address address = new InternetAddress(from);
      message.setFrom(address);
      StringTokenizer stok = new StringTokenizer(to, ",");
      while (stok.hasMoreTokens()) {
          String stto = stok.nextToken().trim();
          Address addressto=new InternetAddress(stto);
          message.addRecipient(Message.RecipientType.TO, addressto);
      }
      MimeMultipart multipart = new MimeMultipart();

      if(template != null) {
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
        
	// The template is expanded fully into memory first, because the body part takes finished
	// string content together with the content type, which is text/plain unless Content_type gives
	// another.
	StringWriter sw = new StringWriter();
	PrintWriter p = new PrintWriter(sw);
	expander.expand(p);
	p.flush();
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(sw.getBuffer().toString(), contentType);
        multipart.addBodyPart(messageBodyPart);
      }

      String filename = req.getParameter("Attachment");
      String toRemove = "";
      if (filename != null ) {
          // Default StringTokenizer delimiters split Attachment on whitespace, so several names
          // can be listed, separated by spaces.
          StringTokenizer st = new StringTokenizer(filename);
          while(st.hasMoreTokens()) {
            String afile = st.nextToken();
            if(afile != null) {
	      String nm;

	      String uploaddir =  session.getShopConfiguration().getUploadDir();
	      
	      // The upload directory is read again for each name; if it is unset, the action fails
	      // with MISSINGPROPERTY before anything is sent.
	      if(uploaddir == null) {
		req.addParameter("MissingProperty", "app.UploadDir");
		req.addParameter("ErrCode", "MISSINGPROPERTY");
		return false;
	      }

	      if(!ShopConfiguration.isSecurePathStrong(afile,uploaddir))
		return false;
  
	      // A name that already starts with the upload directory is used as it is. Otherwise it is
	      // joined to that directory, so "/up" and "a.pdf" give "/up/a.pdf".
	      if(afile.startsWith(uploaddir)) {
		nm = afile;
	      } else {
		if(uploaddir.endsWith(File.separator))
		  nm = uploaddir + afile;
		else
		  nm = uploaddir + File.separator + afile;
	      }

              // Each resolved path is appended with a trailing space so the removal step can split
              // the list back apart.
              toRemove = toRemove + nm + " ";
              addAttachment(new File(nm), multipart);
            }
          }
      }
      message.setContent(multipart);
      message.saveChanges();
      // Sending happens before any deletion, so an exception from Transport.send leaves
      // processRequest and keeps the files in place.
      Transport.send(message);
      String remove = req.getParameter("Remove");
      // Removal happens only when Remove is exactly "1" and at least one attachment path was
      // resolved.
      if (remove != null && remove.compareTo("1") == 0 && toRemove.length() > 0) {
          StringTokenizer st = new StringTokenizer(toRemove);
          while (st.hasMoreTokens()) {
              deleteFileOrDir(new File(st.nextToken()));
          }
      } 
      
      return true;
    }

      /**
       * Adds one body part for each regular file under a file or directory, recursing into
       * subdirectories. Each part is named by its bare entry name, so the directory structure is
       * not kept in the mail.
       */
      private void addAttachment(File f, Multipart multipart)
                throws MessagingException {
        String str[] = null;
        String base = null;
        if (f.isDirectory()) {
            base = f.getPath();
            str = f.list();
        } else {
            base = f.getParent();
            if( f.exists() ) {
                str = new String[1];
                str[0] = f.getName();
            }
        }

        // str stays null for a path that is not a directory and does not exist, and File.list
        // returns null when a directory cannot be listed; in both cases nothing is added.
        if (str == null) {
            return;
        }

        for (int i=0; i<str.length; i++) {
            String nm=base + File.separator + str[i];
            File test = new File (nm);
            if( test.isDirectory() ) {
                addAttachment(test, multipart);
            } else {
                BodyPart messageBodyPart = new MimeBodyPart();
                DataSource source = new FileDataSource(nm);
                messageBodyPart.setDataHandler(new DataHandler(source));
                messageBodyPart.setFileName(str[i]);
                multipart.addBodyPart(messageBodyPart);
            }
        }
      }
      /**
       * Removes a directory's contents depth-first and then the path itself. Results of delete are
       * not checked, so entries that cannot be removed stay behind without an error.
       */
      private void deleteFileOrDir(File f) throws IOException {
          if ( f.isDirectory() ) { // then list and delete sub-files and sub-directories
              File[] lst = f.listFiles();
              for( int i = 0 ; i < lst.length ; i++) {
                  if ( lst[i].isDirectory()) {
                      deleteFileOrDir(lst[i]);
                  } else { 
                      lst[i].delete();
                  }
              }
          }
          if (f.exists()) f.delete();
    }

}

// End.

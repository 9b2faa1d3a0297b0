/*
 * Tests the mail actions against a local GreenMail SMTP server on port 25. It covers plain sends,
 * recipients and senders taken from settings, refused subjects, send failures, and multipart mail
 * with an attachment. setUp points the shop's mail host at that server and writes a template whose
 * second line starts with a dot. Each test starts the server itself where it needs one, and
 * tearDown stops it. Received messages are counted across calls within a test.
 */
package org.pelvera.actions;

import static org.junit.Assert.*;
import static org.pelvera.actions.ActionsTest.run;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import java.io.File;
import java.nio.file.Files;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelvera.base.ESServletRequest;

public class MailActionsTest {

  TestShop shop;
  GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));

  @Before
  public void setUp() throws Exception {
    shop = new TestShop();
    shop.props.setProperty("email.MailHost", "127.0.0.1");
    // The dot line checks that such a line arrives unchanged; the body read back has CRLF between
    // lines and no final line break.
    shop.write("t.txt", "Hello $(Name)\n.dot line\n");
  }

  @After
  public void tearDown() {
    mail.stop();
  }

  @Test
  public void sendMail() throws Exception {
    mail.start();
    ESClient c = shop.client();
    run(new SendMail(), c, "Template", "t.txt", "From", "shop@x.org", "To", "ann@x.org",
      "Subject", "Hi", "Name", "Ann");
    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(1, got.length);
    assertEquals("Hi", got[0].getSubject());
    assertEquals("Hello Ann\r\n.dot line", GreenMailUtil.getBody(got[0]));
    // each address of To is a recipient
    run(new SendMail(), c, "Template", "t.txt", "From", "shop@x.org", "To", "a@x.org, b@x.org");
    // The two addresses give two messages, three with the first send.
    assertEquals(3, mail.getReceivedMessages().length);
    assertEquals("MISSINGFIELD",
      run(new SendMail(), c, "From", "shop@x.org", "To", "ann@x.org").getParameter("ErrCode"));
  }

  @Test
  public void mailGoesWhereThePageOrTheSettingsSay() throws Exception {
    mail.start();
    shop.props.setProperty("email.From", "shop@x.org");
    shop.props.setProperty("email.ManagerEmail", "boss@x.org");
    // SendMail and SendMailMP both run on the same request, and each sends one message.
    shop.write("mail.html", "<ESServletAction name=SendMail><ESServletParam name=Template value=t.txt>"
      + "</ESServletAction><ESServletAction name=SendMailMP></ESServletAction>[$(ErrCode)]");
    Server server = shop.serve();
    try {
      // the visitor's own To and From are not taken
      assertEquals("[]", TestShop.get(server, "/mail.html?To=eve@x.org&From=eve@x.org&Name=Ann", null)[2]);
    } finally {
      server.stop();
    }
    MimeMessage[] got = mail.getReceivedMessages();
    // Both messages went to email.ManagerEmail from email.From, whatever the request held.
    assertEquals(2, got.length);
    for (MimeMessage m : got) {
      assertEquals("boss@x.org", m.getAllRecipients()[0].toString());
      assertEquals("shop@x.org", m.getFrom()[0].toString());
    }
    // a line break in the subject is refused
    assertEquals("MAILERROR", run(new SendMail(), shop.client(), "Template", "t.txt",
      "Subject", "Hi\nAnn").getParameter("ErrCode"));
    // No message is sent for the refused subject, so the count stays at 2.
    assertEquals(2, mail.getReceivedMessages().length);
  }

  @Test
  public void sendMailErrors() throws Exception {
    ESClient c = shop.client();
    // The server is not started yet, so the send fails and is reported as MAILERROR.
    assertEquals("MAILERROR", run(new SendMail(), c, "Template", "t.txt", "From", "shop@x.org",
      "To", "ann@x.org").getParameter("ErrCode"));
    mail.start();
    // a template that is not there: the message begun is dropped at once, the next goes whole
    assertEquals("MAILERROR", run(new SendMail(), c, "Template", "none.txt", "From", "shop@x.org",
      "To", "ann@x.org").getParameter("ErrCode"));
    run(new SendMail(), c, "Template", "t.txt", "From", "shop@x.org", "To", "ann@x.org", "Name", "Ann");
    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(1, got.length);
    assertEquals("Hello Ann\r\n.dot line", GreenMailUtil.getBody(got[0]));
    ESServletRequest req = run(new SendMail(), c, "Template", "t.txt", "From", "shop@x.org",
      "To", "ann@x.org, ");
    assertEquals("MAILERROR", req.getParameter("ErrCode"));
    assertTrue(req.getParameter("Info"), req.getParameter("Info").startsWith("501 "));
  }

  @Test
  public void sendMailMP() throws Exception {
    File up = Files.createTempDirectory("up").toFile();
    File att = new File(up, "a.txt");
    Files.write(att.toPath(), "attached".getBytes());
    // Attachments are looked up by name in this upload directory.
    shop.props.setProperty("app.UploadDir", up.getPath());
    mail.start();
    // each send takes the mail host of the settings as they are then
    shop.props.setProperty("email.MailHost", "127.0.0.2");
    try {
      run(new SendMailMP(), shop.client(), "Template", "t.txt", "From", "shop@x.org", "To", "ann@x.org");
      fail();
    } catch (javax.mail.MessagingException e) {
    }
    shop.props.setProperty("email.MailHost", "127.0.0.1");
    // Remove=1 deletes the attachment after sending. The message carries the expanded template as
    // part 0 and the file as part 1.
    run(new SendMailMP(), shop.client(), "Template", "t.txt", "Attachment", "a.txt", "Remove", "1",
      "From", "shop@x.org", "To", "ann@x.org", "Subject", "Files", "Name", "Ann");
    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(1, got.length);
    MimeMultipart mp = (MimeMultipart)got[0].getContent();
    assertEquals(2, mp.getCount());
    assertTrue(((String)mp.getBodyPart(0).getContent()).startsWith("Hello Ann"));
    assertEquals("a.txt", mp.getBodyPart(1).getFileName());
    assertFalse(att.exists());
  }
}

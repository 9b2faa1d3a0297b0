package org.pelvera.util;

import java.io.BufferedReader;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * A plain SMTP client on port 25 of the mail host, one message at a time: open(), then
 * beginMessage() gives the writer of the body, endMessage() sends it, close() says QUIT.
 * A negative reply of the server throws an IOException holding the server's line.
 */
public class ESMailer {

  String host_;
  boolean legacy_ = false;
  String contentType_ = null;
  BufferedReader in_;
  Writer out_;
  BodyWriter body_;
  Category logger = ESCategory.getCategory("pelvera.util");

  public ESMailer(String host) {
    host_ = host;
  }

  /**
   * Legacy servers are greeted with HELO instead of EHLO.
   */
  public void setLegacy(boolean legacy) {
    legacy_ = legacy;
  }

  /**
   * The body's type; null gives text/plain.
   */
  public void setContentType(String type) {
    contentType_ = type;
  }

  public Socket open() throws Exception {
    Socket s = new Socket(host_, 25);
    try {
      in_ = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
      out_ = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
      reply();
      command((legacy_ ? "HELO " : "EHLO ") + InetAddress.getLocalHost().getHostName());
    } catch (Exception e) {
      s.close();
      throw e;
    }
    return s;
  }

  /**
   * Sends the envelope (one RCPT TO per comma-separated address) and the headers; returns the
   * writer of the body. A line break in the addresses, the subject or the type throws, as it
   * would end the command or header that holds it.
   */
  public PrintWriter beginMessage(Socket s, String from, String to, String subject)
    throws Exception {
    if ((from + to + subject + contentType_).matches("(?s).*[\r\n].*"))
      throw new IOException("Line break in the sender, recipient, subject or content type");
    command("MAIL FROM:<" + from.trim() + ">");
    StringTokenizer st = new StringTokenizer(to, ",");
    while (st.hasMoreTokens())
      command("RCPT TO:<" + st.nextToken().trim() + ">");
    command("DATA");
    String type = contentType_ == null ? "text/plain" : contentType_;
    if (type.indexOf("charset") < 0) type = type + "; charset=UTF-8";
    body_ = new BodyWriter(out_);
    PrintWriter p = new PrintWriter(body_);
    p.print("From: " + from + "\nTo: " + to + "\nSubject: " + subject
      + "\nMIME-Version: 1.0\nContent-Type: " + type + "\n\n");
    return p;
  }

  /**
   * Ends the DATA of the message written to p and checks that the server took it.
   */
  public void endMessage(PrintWriter p) throws Exception {
    p.flush();
    command((body_.atLineStart_ ? "" : "\r\n") + ".");
    body_ = null;
  }

  /**
   * Says QUIT, unless a message was begun and not ended (the server would take QUIT as a line
   * of its body and not answer), and closes the socket.
   */
  public void close(Socket s) throws Exception {
    try {
      if (body_ == null) command("QUIT");
    } finally {
      s.close();
    }
  }

  /**
   * Sends one line and reads the reply.
   */
  void command(String line) throws IOException {
    logger.debug("ESMailer:command " + line);
    out_.write(line + "\r\n");
    out_.flush();
    reply();
  }

  /**
   * Reads a reply (the last line of a multi-line one); a code not starting with 2 or 3 throws.
   */
  String reply() throws IOException {
    String line = in_.readLine();
    while (line != null && line.length() > 3 && line.charAt(3) == '-') line = in_.readLine();
    if (line == null) throw new IOException("Connection closed by " + host_);
    if (line.charAt(0) != '2' && line.charAt(0) != '3') throw new IOException(line);
    return line;
  }

  /**
   * Writes the body with CRLF line ends and a dot doubled at the start of a line.
   */
  static class BodyWriter extends FilterWriter {

    boolean atLineStart_ = true;
    int last_ = -1;

    BodyWriter(Writer out) {
      super(out);
    }

    public void write(int c) throws IOException {
      if (c == '\n' && last_ != '\r') out.write('\r');
      if (c == '.' && atLineStart_) out.write('.');
      out.write(c);
      atLineStart_ = c == '\n';
      last_ = c;
    }

    public void write(char[] buf, int off, int len) throws IOException {
      for (int i = 0; i < len; i++) write(buf[off + i]);
    }

    public void write(String str, int off, int len) throws IOException {
      for (int i = 0; i < len; i++) write(str.charAt(off + i));
    }
  }
}

package org.pelvera.util;

import java.io.PrintWriter;
import java.net.Socket;

// STUB: to be written
public class ESMailer {
  public ESMailer(String host) {}
  public void setLegacy(boolean legacy) {}
  public void setContentType(String type) {}
  public Socket open() throws Exception { return null; }
  public PrintWriter beginMessage(Socket s, String from, String to, String subject) throws Exception { return null; }
  public void endMessage(PrintWriter p) throws Exception {}
  public void close(Socket s) throws Exception {}
}

package org.pelvera.gencode;

import java.io.File;
import java.io.PrintWriter;
import java.util.Hashtable;

import org.pelvera.base.ESServletRequest;
import org.pelvera.util.Client;

// STUB: to be written
public class ESDynHtml implements DynHtml {
  public ESDynHtml(Client client, Hashtable dataObjects) {}
  public void setServletRequest(ESServletRequest req) {}
  public void setInputFile(File f) {}
  public void addDataObject(String name, Object obj) {}
  public String expandString(String in) throws Exception { return in; }
  public void expand(PrintWriter out) throws Exception {}
}

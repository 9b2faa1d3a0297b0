package org.pelvera.gencode;

import java.io.File;
import java.io.PrintWriter;

import org.pelvera.base.ESServletRequest;

/**
 * A template that expands into a page: $(Name) from the request, $(Object.key) from a data
 * object, and &lt;ESServletAction&gt; blocks run where they stand.
 */
public interface DynHtml {

  public void setServletRequest(ESServletRequest req);
  public void setInputFile(File f);
  public void addDataObject(String name, Object obj);
  public String expandString(String in) throws Exception;
  public void expand(PrintWriter out) throws Exception;
}

package org.pelvera.gencode;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.pelvera.base.ESAction;
import org.pelvera.base.ESServletRequest;
import org.pelvera.util.Client;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDataTuple;

/**
 * The template expander. $(Name) gives the request parameter Name, $(Object.key) the value of
 * key in the data object Object (split at the first dot); anything unknown gives nothing.
 * An &lt;ESServletAction name=X&gt; block runs the action X where it stands, after adding its
 * &lt;ESServletParam name=N value=V&gt; values (expanded) to the request; there a $(Name) that
 * nothing holds yet stays as written, for the action that sets Name to expand. The block prints
 * nothing. For a client with Nocomment on, HTML comments are left out.
 */
public class ESDynHtml implements DynHtml {

  static final String ACTION = "<ESServletAction";
  static final String ACTION_END = "</ESServletAction";
  static final String PARAM = "<ESServletParam";

  Client client_;
  Hashtable data_;
  ESServletRequest req_;
  File input_;
  Category logger = ESCategory.getCategory("pelvera.gencode");

  public ESDynHtml(Client client, Hashtable dataObjects) {
    client_ = client;
    data_ = dataObjects == null ? new Hashtable() : dataObjects;
  }

  public void setServletRequest(ESServletRequest req) {
    req_ = req;
  }

  public void setInputFile(File f) {
    input_ = f;
  }

  public void addDataObject(String name, Object obj) {
    data_.put(name, obj);
  }

  /**
   * Reads the input file as UTF-8 and prints its expansion; nothing is printed when an action
   * fails.
   */
  public void expand(PrintWriter out) throws Exception {
    out.print(expandString(new String(Files.readAllBytes(input_.toPath()), "UTF-8")));
    out.flush();
  }

  public String expandString(String in) throws Exception {
    return expandString(in, false);
  }

  /** With keep, a $(Name) that nothing holds stays as written instead of giving nothing. */
  String expandString(String in, boolean keep) throws Exception {
    StringBuffer out = new StringBuffer();
    boolean nocomment = client_.isNocomment();
    int i = 0;
    while (i < in.length()) {
      if (nocomment && in.startsWith("<!--", i)) {
        int end = in.indexOf("-->", i + 4);
        i = end < 0 ? in.length() : end + 3;
      } else if (in.regionMatches(true, i, ACTION, 0, ACTION.length())) {
        i = runAction(in, i);
      } else if (in.startsWith("$(", i) && in.indexOf(')', i) > 0) {
        int end = in.indexOf(')', i);
        String value = lookup(in.substring(i + 2, end));
        out.append(value != null ? value : keep ? in.substring(i, end + 1) : "");
        i = end + 1;
      } else {
        out.append(in.charAt(i++));
      }
    }
    return out.toString();
  }

  /**
   * The data object's value when the part before the first dot names a data object that is a
   * tuple, else the request parameter; null when neither has it.
   */
  String lookup(String name) throws Exception {
    String value = null;
    int dot = name.indexOf('.');
    Object obj = dot < 0 ? null : data_.get(name.substring(0, dot));
    if (obj instanceof ESDataTuple)
      value = ((ESDataTuple)obj).get(name.substring(dot + 1));
    else if (req_ != null)
      value = req_.getParameter(name);
    return value;
  }

  /**
   * Runs the action block starting at start; returns the index after its end tag (or after the
   * opening tag when the block is not closed).
   */
  int runAction(String in, int start) throws Exception {
    Hashtable attrs = new Hashtable();
    int body = readTag(in, start, attrs);
    int end = indexOfIgnoreCase(in, ACTION_END, body);
    int next = end < 0 ? body : in.indexOf('>', end) + 1;
    if (next == 0) next = in.length();
    if (req_ == null) req_ = new ESServletRequest(null);

    for (int i = body; end >= 0 && (i = indexOfIgnoreCase(in, PARAM, i)) >= 0 && i < end; ) {
      Hashtable param = new Hashtable();
      i = readTag(in, i, param);
      String value = (String)param.get("value");
      req_.addParameter((String)param.get("name"), value == null ? "" : expandString(value, true));
    }

    String name = (String)attrs.get("name");
    if (name.indexOf('.') < 0) name = "org.pelvera.actions." + name;
    logger.debug("ESDynHtml:runAction " + name);
    ESAction action = (ESAction)Class.forName(name).getDeclaredConstructor().newInstance();
    action.processRequest(client_, req_, this, null);
    return next;
  }

  /**
   * Reads the tag at start into attrs (lower-case names; values quoted or not); returns the
   * index after its '&gt;'.
   */
  static int readTag(String in, int start, Hashtable attrs) {
    int i = start + 1;
    int n = in.length();
    while (i < n && !Character.isWhitespace(in.charAt(i)) && in.charAt(i) != '>') i++;
    while (i < n) {
      while (i < n && Character.isWhitespace(in.charAt(i))) i++;
      if (i >= n) break;
      if (in.charAt(i) == '>') return i + 1;
      int s = i;
      while (i < n && "=> \t\r\n".indexOf(in.charAt(i)) < 0) i++;
      String key = in.substring(s, i).toLowerCase();
      while (i < n && Character.isWhitespace(in.charAt(i))) i++;
      String value = "";
      if (i < n && in.charAt(i) == '=') {
        i++;
        while (i < n && Character.isWhitespace(in.charAt(i))) i++;
        if (i < n && (in.charAt(i) == '"' || in.charAt(i) == '\'')) {
          int q = in.indexOf(in.charAt(i), i + 1);
          if (q < 0) q = n;
          value = in.substring(i + 1, q);
          i = q + 1;
        } else {
          s = i;
          while (i < n && !Character.isWhitespace(in.charAt(i)) && in.charAt(i) != '>') i++;
          value = in.substring(s, i);
        }
      }
      if (key.length() > 0 && !key.equals("/")) attrs.put(key, value);
    }
    return n;
  }

  static int indexOfIgnoreCase(String in, String what, int from) {
    for (int i = from; i + what.length() <= in.length(); i++)
      if (in.regionMatches(true, i, what, 0, what.length())) return i;
    return -1;
  }
}

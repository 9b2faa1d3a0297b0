package org.pelvera.util;

import java.io.IOException;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;

/**
 * The log4j categories of the shops: each shop's categories hang under its name, so the shop's
 * level and output govern them all. An instance is the trace MBean of one shop.
 */
public class ESCategory implements ESCategoryMBean {

  static final String PATTERN = "%d %-5p [%c] %m%n";

  String app_;

  public ESCategory(String app) {
    app_ = app;
  }

  public static Category getCategory(String category) {
    return Category.getInstance(category);
  }

  public static Category getCategory(String app, String category) {
    return Category.getInstance(app + "." + category);
  }

  /**
   * An unknown level name gives DEBUG. A shop without an output writes to the console.
   */
  public static void setLevel(String level, String app) {
    Category cat = Category.getInstance(app);
    cat.setLevel(Level.toLevel(level));
    if (!cat.getAllAppenders().hasMoreElements())
      cat.addAppender(new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_ERR));
  }

  /**
   * Replaces the shop's output by the file, appended to. A file that cannot be opened is reported
   * and the output is left as it was.
   */
  public static void setOutput(String file, String app) {
    Category cat = Category.getInstance(app);
    try {
      FileAppender out = new FileAppender(new PatternLayout(PATTERN), file, true);
      cat.removeAllAppenders();
      cat.addAppender(out);
    } catch (IOException e) {
      cat.error("ESCategory:setOutput cannot write to " + file + ": " + e);
    }
  }

  public String getLevel() {
    Level level = Category.getInstance(app_).getLevel();
    return level == null ? null : level.toString();
  }

  /**
   * The file the shop writes to, or "console".
   */
  public String getOutput() {
    Enumeration en = Category.getInstance(app_).getAllAppenders();
    while (en.hasMoreElements()) {
      Appender a = (Appender)en.nextElement();
      if (a instanceof FileAppender && ((FileAppender)a).getFile() != null)
        return ((FileAppender)a).getFile();
    }
    return "console";
  }
}

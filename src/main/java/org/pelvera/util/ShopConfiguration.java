package org.pelvera.util;

import java.io.File;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * What the page framework needs of a shop's configuration.
 */
public abstract class ShopConfiguration implements ESDataTuple {

  /**
   * Lifetime of a pooled connection, in milliseconds (jdbc.LifeTime).
   */
  protected long lifeTime = 600000;
  /**
   * Most clients at once, 0 for no limit (shop.MaxClients).
   */
  protected int maxClients_ = 0;
  /**
   * Response type by file extension (contenttype.list).
   */
  protected Hashtable contentType_ = new Hashtable();
  /**
   * Charset of the request parameters (urlencode.charset).
   */
  protected String encodingValue_ = "UTF-8";

  public abstract String get(String pname) throws SQLException;
  public abstract String getRootDir();
  public abstract String getUploadDir();

  public long getLifeTime() {
    return lifeTime;
  }

  public String getContentType(String extension) {
    return (String)contentType_.get(extension);
  }

  public String getEncodingValue() {
    return encodingValue_;
  }

  /**
   * Null gives false. After platform separators become '/', the path must contain none of * ? ~ [
   * ] ' ` $ and no "..".
   */
  public static boolean isSecurePath(String in) {
    if (in==null) return(false);
    
    in = in.replace(File.separatorChar, '/');

    if(in.indexOf('*')<0 && in.indexOf('?')<0 && in.indexOf('~')<0 && in.indexOf('[')<0 && in.indexOf(']')<0 && in.indexOf('\'')<0
       && in.indexOf('`')<0 && in.indexOf('$')<0 && in.indexOf("..")<0) {
      return(true);
    } else {
      return(false);
    }
  }

  /**
   * Tests run on in as passed; the separator conversion in isSecurePath does not carry over. The
   * path passes when it starts with basedir or does not start with '/'.
   */
  public static boolean isSecurePathStrong(String in, String basedir) {
    if (!isSecurePath(in)) {
      return false;
    } else {
      if (in.startsWith(basedir))
        return true;
      else
        return (!in.startsWith("/")); 
    }
  }
}

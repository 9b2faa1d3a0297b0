/*
 * Builds a shop's settings from java.util.Properties: the constructor normalizes the base
 * directory, parses the main properties, then overlays an optional delegate file through the same
 * parseProperties. Parsing fills fields with JDBC settings, shop settings, trace settings, a table
 * of per-datasource DatasourceProperty objects and a content-type table, logging bad or incomplete
 * entries. Relative paths resolve against the base directory and ${WEBAPP_PATH} in URLs expands to
 * it. Getters return parsed fields, get and getDouble read raw keys from the main properties only,
 * and setters let management code change fields after parsing.
 */
package com.solvarel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Category;
import org.pelvera.db.DatasourceProperty;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ShopConfiguration;

/**
 * Provide access to the configuration.
 */

public class ESShopConfiguration extends ShopConfiguration implements ESShopConfigurationMBean {

  /**
   * Sentinel for a transaction isolation that is unset or not recognized; it matches none of the
   * java.sql.Connection TRANSACTION_ constants.
   */
  public static final int INT_DEFAULT = -32767;
    
  /**
   * Only the main properties are kept here, so get, getDouble and the per-id admin passwords never
   * see keys that exist only in the delegate file.
   */
  Properties conf_;    
  private String driverClass_ = "com.solvarel.db.DummyDriver";
  private String user_ = "";
  private String password_ = "";
  private String jdbcUrl_ ="jdbc:solvarel:default";
  private String resultSet_ = "";
  private int maxConn_ = 0;
  private int minConn_ = 0;
  private String jdbcTestStmt_ = "select 1";
  private int txIsolation_ = INT_DEFAULT;
  private boolean gc_ = true;
  private int checkLevelObject_ = 0;
  private String dataSourceName_ = null;
  /**
   * Set from either the plain or the jdbc.-prefixed key; since the prefixed key is read second, it
   * wins when both are present.
   */
  private String sqlEncodeSubst = null;
  private String sqlEncodeSeparator = null;
  /**
   * Must be assigned before parseProperties runs, because parsing logs through it.
   */
  private Category logger;
    
    
  private String name_ = "SolvaRel";
  private String adminPasswd_ = null;
  /**
   * Stays empty or ends with a file separator once the constructor has run; makePath prepends it
   * as is and expandString strips that last separator.
   */
  private String baseDir_ = "";
  private String rootDir_ = "";
  private String currency_ = "USD";
  private int timeout_ = 3600;
  private boolean servletsOnly_ = false;
  private String offtmpl_ = null;
  private String uploaddir_ = null;
  private Locale locale_ = Locale.getDefault();
  private String mbeanserver = "solvarel";
  private String delegatefile = "";
  private String conffilename = "";
  /**
   * Stays null until a datasource.list key is parsed; keys are appName__datasourceName.
   */
  private Hashtable datasources = null;
  
  /**
   * Builds the configuration from the given properties and, if set, the delegate configuration file.
   */

  public ESShopConfiguration (String appName, Properties conf, boolean admin, String conffilename, String baseDir) { 
    logger = ESCategory.getCategory(appName, "solvarel.util");
    name_ = appName;
    conf_ = conf;
    this.conffilename = conffilename;
    
    // Appends a separator only when missing, so "/srv/shop" and "/srv/shop/" both become
    // "/srv/shop/".
    if (baseDir != null)
        baseDir_ = baseDir + (baseDir.endsWith(File.separator)?"":File.separator);
    
    // The main properties are parsed first, then the delegate file, so the delegate wins. Keys
    // parseProperties always assigns (connection counts, isolation, trace level) revert to
    // defaults if the delegate lacks them.
    parseProperties(conf);
    
    // Only the main properties name the delegate; an app.delegateconfig inside the delegate file
    // is not followed.
    String delegateconfig = conf.getProperty ("app.delegateconfig");
    if (delegateconfig!=null) {
        delegatefile = delegateconfig;
        // Failing to open or load the delegate is ignored and fields keep the main values, but
        // delegatefile still records the path; a number format error raised while parsing the
        // delegate still escapes the constructor.
        try {
            Properties local = new Properties ();
            FileInputStream instrm = new FileInputStream (delegatefile);
            try {
                local.load(instrm);
                parseProperties(local);
            } finally {
                // Closing in finally releases the stream even when load or parseProperties throws.
                instrm.close();
            }
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e){
        }
    }
  }
  
  /**
   * Overlays one Properties set onto the current fields; it can be called again, and most absent
   * keys leave the field as it was.
   */
  public void parseProperties(Properties conf) {
    String param;
    if((param=conf.getProperty("jdbc.Driver"))!=null) driverClass_ = param.trim();
    // Expands ${WEBAPP_PATH} to the base directory, so the base directory must be non-empty when
    // the URL uses that token.
    if((param=conf.getProperty("jdbc.Url"))!=null) jdbcUrl_ = expandString(param.trim());
    if((param=conf.getProperty("jdbc.User"))!=null) user_ = param.trim();
    if((param=conf.getProperty("jdbc.Password"))!=null) password_ = param.trim();
    if((param=conf.getProperty("jdbc.ResultSet"))!=null) resultSet_ = param.trim();
    String maxC = conf.getProperty("jdbc.MaxConn");
    String minC = conf.getProperty("jdbc.MinConn");

    // For example, with neither key min and max are 1; MinConn=5 alone gives 5 and 5; MaxConn=10
    // alone gives min 1 and max 10; an unparsable MaxConn gives max 0.
    minConn_ = computeMin(minC);
    maxConn_ = computeMax(minC, maxC);
    
    if((param=conf.getProperty("jdbc.JdbcTestStmt"))!=null) jdbcTestStmt_ = param.trim();
    if((param=conf.getProperty("jdbc.GC"))!=null) {
        // Only "true" in any case gives true; any other value, such as "yes", sets false.
        gc_ = param.trim().equalsIgnoreCase("true")?true:false;
    }
    if((param=conf.getProperty("jdbc.CheckLevelObject"))!=null) {
        try {
            // An unparsable value is logged and resets the level to 0 rather than keeping an
            // earlier one.
            checkLevelObject_ = Integer.parseInt(param.trim());
        }
        catch (NumberFormatException e) {
            logger.error ("WARNING: No jdbc.CheckLevelObject specified, default 0.");
            checkLevelObject_ = 0;
        }
    }
    // A non-numeric value throws NumberFormatException out of this method and skips the rest.
    // It must come before the datasource loop, which falls back to it.
    if((param=conf.getProperty("jdbc.LifeTime"))!=null) lifeTime = Long.parseLong(param.trim());

    txIsolation_ = decodeTxIsolation(conf.getProperty("jdbc.TxIsolation"));
    
    if((param=conf.getProperty("jdbc.DataSource"))!=null) dataSourceName_ = param.trim();

    // console option

    if((param=conf.getProperty("console.applicationoff"))!=null) offtmpl_ = makePath(param.trim());

    // Without shop.AdminPassword there is no admin password.
    if((param=conf.getProperty("shop.AdminPassword"))!=null) {
        adminPasswd_ = param.trim();
    }

    // Relative paths are joined to the base directory at parse time.
    if((param=conf.getProperty("shop.RootDir"))!=null) rootDir_ = makePath(param.trim());
    if((param=conf.getProperty("shop.Currency"))!=null) currency_ = param.trim();
    if((param=conf.getProperty("shop.Timeout"))!=null) {
        try {
            // An unparsable timeout is logged and reset to 3600 seconds.
            timeout_ = Integer.parseInt(param.trim());
        }
        catch (NumberFormatException e) {
            logger.error ("WARNING: No shop.Timeout specified, default 3600 sec.");
            timeout_ = 3600;
        }
    }
    if((param=conf.getProperty("shop.Locale"))!=null) {
        // Splits on underscores: "fr_CA" gives fr, CA; "de" gives de with the default US;
        // "es_ES_Traditional" adds a variant; further tokens are ignored.
        StringTokenizer st = new StringTokenizer(param.trim(), "_");
        String llang = "en";
        String lcntr = "US";

        if(st.hasMoreTokens()) llang = st.nextToken();
        if(st.hasMoreTokens()) lcntr = st.nextToken();
        if(st.hasMoreTokens()) locale_ = new Locale(llang, lcntr, st.nextToken());
        else locale_ = new Locale(llang, lcntr);
    }
    // Boolean.valueOf is true only for "true" ignoring case, so any other value turns the flag
    // off.
    if((param=conf.getProperty("shop.ServletsOnly"))!=null) servletsOnly_ = Boolean.valueOf(param.trim()).booleanValue();
    if((param=conf.getProperty("app.UploadDir"))!=null) uploaddir_ = param.trim();

    if((param=conf.getProperty("console.mbeanserver"))!=null) mbeanserver = param.trim();

    if((param=conf.getProperty("sqlencode.Substitutions"))!=null) sqlEncodeSubst = param.trim();
    if((param=conf.getProperty("jdbc.sqlencode.Substitutions"))!=null) sqlEncodeSubst = param.trim();
    if((param=conf.getProperty("sqlencode.Separator"))!=null) sqlEncodeSeparator = param.trim();
    if((param=conf.getProperty("jdbc.sqlencode.Separator"))!=null) sqlEncodeSeparator = param.trim();

    // set trace option
            
    if((param=conf.getProperty("trace.level"))!=null) ESCategory.setLevel(param.trim(), name_);
    else ESCategory.setLevel("ERROR", name_);
    // The trace file path is resolved against the base directory like the other paths.
    if((param=conf.getProperty("trace.file"))!=null) ESCategory.setOutput(makePath(param.trim()), name_);
    
    // Unlike timeout, a non-numeric value here throws NumberFormatException out of parsing.
    if((param=conf.getProperty("shop.MaxClients"))!=null) maxClients_ = Integer.parseInt(param.trim());
    
    if ((param=conf.getProperty("urlencode.charset"))!=null) {
        encodingValue_ = param.trim();
    }
    
    //parse datasources
    if ((param=conf.getProperty("datasource.list"))!=null) {
        // A new table replaces any earlier one, so a delegate that lists datasources discards
        // those from the main properties.
        datasources = new Hashtable();
        StringTokenizer tok = new StringTokenizer (param.trim(), ",");
        while (tok.hasMoreTokens()) {
            // Driver and Url are both required; missing either logs an error and leaves the
            // datasource out, but the loop moves on to the next name.
            boolean dsok = true;
            String datasourceName = tok.nextToken().trim();
            param=conf.getProperty("datasource."+datasourceName+".Driver");
            // The application name is prefixed, so datasource "orders" in app "shop" becomes
            // "shop__orders", the same form the lookup methods build.
            DatasourceProperty dsprop = new DatasourceProperty(name_+"__"+datasourceName);
            if(param!=null) {
                dsprop.setDriver(param.trim());
            } else {
                dsok = false;
                logger.error("Driver for datasource "+datasourceName+" must be defined");
            }
            if((param=conf.getProperty("datasource."+datasourceName+".Url"))!=null) {
                dsprop.setUrl(expandString(param.trim()));
            } else {
                dsok = false;
                logger.error("Url for datasource "+datasourceName+" must be defined");
            }

            if((param=conf.getProperty("datasource."+datasourceName+".User"))!=null) dsprop.setUser(param.trim());
            else dsprop.setUser("");
            
            if((param=conf.getProperty("datasource."+datasourceName+".Password"))!=null) dsprop.setPassword(param.trim());
            else dsprop.setPassword("");
        
            if((param=conf.getProperty("datasource."+datasourceName+".ResultSet"))!=null) dsprop.setResultSet(param.trim());
            else dsprop.setResultSet("");

            // An absent or unknown isolation gives INT_DEFAULT for this datasource too.
            dsprop.setTxIsolation(decodeTxIsolation(conf.getProperty("datasource."+datasourceName+".TxIsolation")));
            
            String dsmaxC = conf.getProperty("datasource."+datasourceName+".MaxConn");
            String dsminC = conf.getProperty("datasource."+datasourceName+".MinConn");
            
            if((param=conf.getProperty("datasource."+datasourceName+".sqlencode.Substitutions"))!=null)
                dsprop.setSqlEncodeSubst(param.trim());
            
            // Without its own LifeTime a datasource takes the global value parsed so far; a
            // non-numeric value here throws out of parsing.
            if((param=conf.getProperty("datasource."+datasourceName+".LifeTime"))!=null)
                dsprop.setLifeTime(Long.parseLong(param.trim()));
            else
                dsprop.setLifeTime(lifeTime);
            
            if ((param=conf.getProperty("datasource."+datasourceName+".sqlencode.Separator"))!=null)
                dsprop.setSqlEncodeSeparator(param.trim());
            
            // Uses the same min and max rules as the global pool, applied to this datasource's
            // keys.
            dsprop.setMinConn(computeMin(dsminC));
            dsprop.setMaxConn(computeMax(dsminC, dsmaxC));
            if (dsok)
                datasources.put(name_+"__"+datasourceName,dsprop);
        }
    } //end datasources
    
    // A listed name with no contenttype.<name>.value is left out.
    if ((param=conf.getProperty("contenttype.list"))!=null) {
        // The table is replaced, not merged, each time contenttype.list is parsed.
        contentType_ = new Hashtable();
        StringTokenizer atok = new StringTokenizer (param.trim(), ",");
        while (atok.hasMoreTokens()) {
            String typeName = atok.nextToken().trim();
            String typeValue = conf.getProperty("contenttype."+typeName+".value");
            if (typeValue != null) contentType_.put(typeName, typeValue);
        }
    }
  }
    
    
  /**
   * Absolute paths are returned unchanged; with base "/srv/shop/", "logs/trace.log" becomes
   * "/srv/shop/logs/trace.log".
   */
  private  String makePath(String name) {
    if(!new File(name).isAbsolute()) {
        return baseDir_+name;
    } else {
        return name;
    }
  }

  /**
   * Replaces only the first ${WEBAPP_PATH}: with base "/srv/shop/", "jdbc:x:${WEBAPP_PATH}/db"
   * becomes "jdbc:x:/srv/shop/db".
   */
  private String expandString(String in) {
    String pat1 = "${WEBAPP_PATH}";
    int pat1l = pat1.length();
    int posstart = in.indexOf(pat1);
    if (posstart>=0) {
      StringBuffer b =  posstart>0 ? new StringBuffer(in.substring(0,posstart)) : new StringBuffer("");
      b.append(baseDir_.substring(0, baseDir_.length()-1));
      if(in.length()>(posstart+pat1l))
        b.append(in.substring(posstart+pat1l));
      return b.toString();
    } else
        return in;
  }
    
  /**
   * An absent value gives 1; an unparsable one is logged and gives 0.
   */
  private int computeMin(String minC) {
    int iminC = 0;
    if(minC == null)
        return 1;
    try {
        iminC = Integer.parseInt(minC.trim());
    }
    catch (NumberFormatException e) {
        logger.error ("WARNING: No min of connection, not specified.");
    }
    return iminC;
  }

  /**
   * An explicit max wins even if smaller than min; with no max, the result follows computeMin's
   * rules for the min value, so a lone min sets both.
   */
  private int computeMax(String minC, String maxC) {
    int iminC = 0;
    int imaxC = 0;
    if(maxC != null)
    {
        try {
            imaxC = Integer.parseInt(maxC.trim());
        }
        catch (NumberFormatException e) {
            logger.error ("WARNING: No min of connection, not specified.");
        }
        return imaxC;
    }
    if(minC == null)
        return 1;
    try {
        iminC = Integer.parseInt(minC.trim());
    }
    catch (NumberFormatException e) {
        logger.error ("WARNING: No min of connection, not specified.");
    }
    return iminC;
  }

  /**
   * A null name returns the global value; otherwise each entry's getName() is compared with
   * appName__name, and an unknown name or no datasource table gives null.
   */
  public String getSqlEncodeSubst(String datasourcename) {
    if (datasourcename == null)
        return sqlEncodeSubst;
    if(datasources != null)
        for (Iterator iter = datasources.values().iterator(); iter.hasNext();) {
            DatasourceProperty dsprop = (DatasourceProperty)iter.next();
            if(dsprop.getName().compareTo(name_+"__"+datasourcename) == 0)
                return dsprop.getSqlEncodeSubst();
        }
    return null;
  }
  
  /**
   * Same lookup as getSqlEncodeSubst, returning the separator instead.
   */
  public String getSqlEncodeSeparator(String datasourcename) {
    if (datasourcename == null)
        return sqlEncodeSeparator;
    if(datasources != null)
        for (Iterator iter = datasources.values().iterator(); iter.hasNext();) {
            DatasourceProperty dsprop = (DatasourceProperty)iter.next();
            if(dsprop.getName().compareTo(name_+"__"+datasourcename) == 0)
                return dsprop.getSqlEncodeSeparator();
        }
    return null;
  }
  
  /**
   * Returns the stored table itself, not a copy, or null when no datasource.list was parsed.
   */
  public Hashtable getDatasources() {
      return datasources;
  }
    
  public String getJdbcDriverClass() {   
    return driverClass_; 
  }
  public String getDataSourceName() {
    return dataSourceName_;
  }
  public String getJdbcUser() {
    return user_;
  }
  public String getJdbcPassword() {
    return password_;
  }
  public String getJdbcUrl() {
    return jdbcUrl_; 
  }
  public String getResultSet() {
    return resultSet_;
  }
  public int getMaxConn() {
    return maxConn_;
  }
  public int getMinConn() {
    return minConn_;
  }
  public String getJdbcTestStmt() {
    return jdbcTestStmt_; 
  }
  public boolean isGC() {
    return gc_; 
  }
  public int getCheckLevelObject() {
    return checkLevelObject_; 
  }
    
  /**
   * Reads the same field as getJdbcDriverClass, and both setters below write it.
   */
  public String getDriverClass() {
    return driverClass_; 
  }

  // for MBeans	
  public String getMbeanserver() {
    return mbeanserver;
  }
  public String getDelegatefile() {
    return delegatefile;
  }

  /**
   * @return the path to the configuration file
   */
  public String getConffilename() {
      return conffilename;
  }	
	
  /**
   * get the parameter for limiting the number of concurrent  users
   * @return an int suggesting the limit on concurrent  users
   */
  public int getMaxClients() {
    return maxClients_;
  }
    
  public void setJdbcDriverClass(String driverclass) {   
    driverClass_ = driverclass;
  }

  public void setDataSourceName(String datasourcename) {
    dataSourceName_ = datasourcename;
  }
  public void setJdbcUser(String user) {
    user_ = user;
  }
  public void setJdbcPassword(String password) {
    password_ = password;
  }
  public void setJdbcUrl(String jdbcurl) {
    jdbcUrl_ = jdbcurl; 
  }
  public void setMaxConn(int maxconn) {
    maxConn_ = maxconn;
  }
  public void setMinConn(int minconn) {
    minConn_ = minconn;
  }
  public void setJdbcTestStmt(String jdbcteststmt) {
    jdbcTestStmt_ = jdbcteststmt; 
  }
  public void setGC(boolean gc) {
    gc_ = gc; 
  }
  public void setCheckLevelObject(int checklevelobject) {
    checkLevelObject_ = checklevelobject; 
  }

  public void setDriverClass(String driverclass) {
    driverClass_ = driverclass; 
  }

  public void setTimeout(int time) {
    timeout_=time;
  }
	
  /**
   * Also writes the path into the main properties under app.delegateconfig; the file is not read
   * again.
   */
  public void setDelegatefile(String dfile) {
    delegatefile = dfile;
    conf_.setProperty("app.delegateconfig", dfile);
  }

  public void setMaxClients(int mc) {
	maxClients_ = mc;
  }
	
  public String getName() {
    return name_;
  }

  /**
   * A null id gives shop.AdminPassword; any other id reads shop.AdminPassword.<id> from the main
   * properties, giving null when that key is absent.
   */
  public String getAdminPassword(String id) {
    if (id==null)
      return adminPasswd_;

    try {
      return get("shop.AdminPassword."+id);
    } catch(Exception e) {
      return null;
    }
  }

  public String getRootDir() {
    return rootDir_;
  }

  public String getCurrency() {
    return currency_;
  }
    
  public Locale getLocale() {
    return locale_;
  }

  public int getTimeout() {
    return timeout_;
  }

  public boolean servletsOnly() {
    return servletsOnly_;
  }

  /**
   * Values come back trimmed; a missing key gives null.
   */
  public String get(String pname) throws SQLException {
    String param = conf_.getProperty(pname);
    return param==null ? null : param.trim();
  }

  /**
   * The default is trimmed as well when it is returned.
   */
  public String get(String pname, String defaultValue) throws SQLException {
    String param = conf_.getProperty(pname, defaultValue);
    return param==null ? null : param.trim();
  }

  /**
   * A missing key or a value such as "abc" raises IOException naming the key, while "3.5" returns
   * 3.5.
   */
  public double getDouble(String pname) throws IOException {
    String param;
    try {
      param = get(pname);
    } catch (Exception e) {
      param = null;
    }
    if(param==null) throw new IOException("No such property: "+pname);
    try {
      return Double.valueOf(param).doubleValue();
    } catch (NumberFormatException e) {
      throw new IOException("Double number format exception for "+pname+": "+param);
    }
  }

  /**
   * The path is resolved against the base directory when set, not when read.
   */
  public void setOfftmpl(String off) {
    offtmpl_ = makePath(off);
  }

  public String getOfftmpl() { return offtmpl_; }

  /**
   * Resolves on each call, so the stored value stays as written in the properties.
   */
  public String getUploadDir() {
    return uploaddir_==null ? null : (makePath(uploaddir_.trim()));
  }

  public int getJdbcTxIsolation() {
      return txIsolation_;
  }

  /**
   * Trims and upper-cases the name, so " read_committed " maps to TRANSACTION_READ_COMMITTED; null
   * or any other name gives INT_DEFAULT.
   */
  private int decodeTxIsolation(String tis) {
    if (tis==null) return INT_DEFAULT;

    tis = tis.trim().toUpperCase();
    
    if (tis.equals("NONE"))
      return Connection.TRANSACTION_NONE;
    else if (tis.equals("READ_COMMITTED"))
      return Connection.TRANSACTION_READ_COMMITTED;
    else if (tis.equals("READ_UNCOMMITTED"))
      return Connection.TRANSACTION_READ_UNCOMMITTED;
    else if (tis.equals("REPEATABLE_READ"))
      return Connection.TRANSACTION_REPEATABLE_READ;
    else if (tis.equals("SERIALIZABLE"))
      return Connection.TRANSACTION_SERIALIZABLE;
    else
      return INT_DEFAULT;
  }
    
}

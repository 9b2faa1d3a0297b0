/*
 * Declares the management view that ESShopConfiguration implements, so a JMX agent can read and
 * change a running shop configuration. Setters change the fields in place, and a later
 * parseProperties call can overwrite them.
 */
package com.solvarel.util;

import java.util.Locale;

/**
 * The getters and setters follow bean naming, so JMX exposes them as attributes, with isGC as GC.
 * getAdminPassword takes an argument, so it is exposed as an operation.
 */
public interface ESShopConfigurationMBean {

    public String getJdbcDriverClass(); 
    public String getDataSourceName(); 
    public String getJdbcUser();
    public String getJdbcPassword();
    public String getJdbcUrl();
    public String getResultSet();
    public int getMaxConn();
    public int getMinConn();
    public String getJdbcTestStmt();
    public boolean isGC();
    public int getCheckLevelObject();
    public String getName(); 
    public String getAdminPassword(String id);
    public String getRootDir();
    public String getCurrency();    
    public Locale getLocale();
    public int getTimeout();
    public String getOfftmpl(); 
    public String getMbeanserver();
    public String getDelegatefile();
    public String getConffilename();
    public int getMaxClients();
    /**
     * Writes the same driver field as setDriverClass, so the two attributes always agree.
     */
    public void setJdbcDriverClass(String driverclass); 
    public void setDataSourceName(String datasourcename);
    public void setJdbcUser(String user);
    public void setJdbcPassword(String password);
    public void setJdbcUrl(String jdbcurl);
    /**
     * Nothing checks this value against the minimum connection count.
     */
    public void setMaxConn(int maxconn);
    public void setMinConn(int minconn);
    public void setJdbcTestStmt(String jdbcteststmt);
    public void setGC(boolean gc);
    public void setCheckLevelObject(int checklevelobject);
    public void setDriverClass(String driverclass);
    public void setTimeout(int time); 
    /**
     * A relative path is resolved against the base directory before it is stored.
     */
    public void setOfftmpl(String off); 
    /**
     * Records the path and the app.delegateconfig property, but the file is not read again.
     */
    public void setDelegatefile(String dfile);
    public void setMaxClients(int mc);
}

/*
 * Keeps one MBeanServer per instance. The add methods store each object in a table by name and
 * register it; the update methods look objects up by the same name, change them and copy the value
 * into the configuration's properties so save writes it. removeClient closes a client's statistics
 * entry and unregisters it only if addClient registered it. Statistics stay until removeStatObject
 * drops them.
 */
package com.solvarel.util;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.mgmt.ESStat;

import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Category;
import org.pelvera.util.Client;
import org.pelvera.util.ConnectionPool;
import org.pelvera.util.DataSourceWrapper;
import org.pelvera.util.ESCategory;

/**
 * The JMX administration of the shops: an MBeanServer for the domain, where each object is
 * registered as &lt;domain&gt;:type=&lt;type&gt;,name=&lt;name&gt;. The live objects are kept by
 * name too, for the update calls, which also write the values into the shop configuration's
 * properties so that save() keeps them.
 */
public class ESAdministration implements Administration {

  String domain_;
  MBeanServer server_;
  /**
   * Keyed by the name given to the add method: the shop name here and for pools and stores, the
   * shop name or shop__name for datasources, the client id for clients.
   */
  Hashtable configs_ = new Hashtable();
  Hashtable pools_ = new Hashtable();
  Hashtable datasources_ = new Hashtable();
  Hashtable stores_ = new Hashtable();
  Hashtable liveClients_ = new Hashtable();
  /** client id to its ObjectName */
  Hashtable clients_ = new Hashtable();
  /** client id to its ESStat */
  Hashtable stats_ = new Hashtable();
  /**
   * One category for all shops.
   */
  Category logger = ESCategory.getCategory("solvarel.admin");

  public ESAdministration(String domain) {
    domain_ = domain;
    // createMBeanServer also keeps the server in the factory's list, where findMBeanServer can
    // reach it.
    server_ = MBeanServerFactory.createMBeanServer(domain);
  }

  /**
   * Returns null on any failure, such as a name already taken or a name holding ',', '=' or ':'.
   * The failure is logged, not thrown.
   */
  ObjectName register(Object mbean, String type, String name) {
    try {
      ObjectName on = new ObjectName(domain_ + ":type=" + type + ",name=" + name);
      server_.registerMBean(mbean, on);
      return on;
    } catch (Exception e) {
      logger.error("ESAdministration:register " + type + " " + name + " " + e);
      return null;
    }
  }

  void unregister(String type, String name) {
    try {
      server_.unregisterMBean(new ObjectName(domain_ + ":type=" + type + ",name=" + name));
    } catch (Exception e) {
      logger.error("ESAdministration:unregister " + type + " " + name + " " + e);
    }
  }

  public void addShopConfig(ESShopConfiguration config, String name) {
    configs_.put(name, config);
    register(config, "ShopConfig", name);
  }

  public void addTrace(String name) {
    register(new ESCategory(name), "Trace", name);
  }

  public void addCPool(ConnectionPool pool, String name) {
    pools_.put(name, pool);
    register(pool, "CPool", name);
  }

  /**
   * Also starts the client's statistics entry, under the name of its shop.
   */
  public void addClient(Client client, String name) {
    try {
      // Only the Client interface's methods are exposed. If register returns null, the put into
      // clients_ throws, the catch logs it, liveClients_ already holds the client, and no stat
      // starts.
      ObjectName on = register(new StandardMBean(client, Client.class), "Client", name);
      liveClients_.put(name, client);
      clients_.put(name, on);
      stats_.put(name, new ESStat(System.currentTimeMillis(), name,
                                  ((ESShopConfiguration)client.getShopConfiguration()).getName()));
    } catch (Exception e) {
      logger.error("ESAdministration:addClient " + name + " " + e);
    }
  }

  public void addStore(Store store, String name) {
    try {
      stores_.put(name, store);
      register(new StandardMBean(store, Store.class), "Store", name);
    } catch (Exception e) {
      logger.error("ESAdministration:addStore " + name + " " + e);
    }
  }

  public void addDataSource(DataSourceWrapper data, String name) {
    try {
      datasources_.put(name, data);
      register(new StandardMBean(data, DataSourceWrapper.class), "DataSource", name);
    } catch (Exception e) {
      logger.error("ESAdministration:addDataSource " + name + " " + e);
    }
  }

  public void addCart(Cart cart, String name) {
    register(cart, "Cart", name);
  }

  /**
   * Closes the client's statistics entry and takes the client and its cart out of the server.
   * A client made while the status was off was never registered.
   */
  public void removeClient(Client client, String name) {
    // The stat keeps the last access and end times and stays in stats_.
    ESStat stat = (ESStat)stats_.get(name);
    if (stat != null) {
      stat.setLastDate(client.getLastaccess().longValue());
      stat.setEndDate(System.currentTimeMillis());
    }
    liveClients_.remove(name);
    // The cart is unregistered under the same id, as ESStore registers both together.
    if (clients_.remove(name) != null) {
      unregister("Client", name);
      unregister("Cart", name);
    }
  }

  /**
   * attribute: gc, timeout, offtmpl or maxclients.
   */
  public void updateShopConfig(String className, String attribute, String value) {
    // className is the shop name; an unknown name throws NullPointerException, and an unknown
    // attribute changes nothing.
    ESShopConfiguration conf = (ESShopConfiguration)configs_.get(className);
    if (attribute.equals("gc")) {
      // Any text other than "true" in any case is false, yet the raw text is stored: "yes" sets
      // false and saves "yes".
      conf.setGC(Boolean.valueOf(value).booleanValue());
      conf.conf_.setProperty("jdbc.GC", value);
    } else if (attribute.equals("timeout")) {
      // A bad number throws before setProperty, so the properties never get a value the
      // configuration refused.
      conf.setTimeout(Integer.parseInt(value));
      conf.conf_.setProperty("shop.Timeout", value);
    } else if (attribute.equals("offtmpl")) {
      conf.setOfftmpl(value);
      conf.conf_.setProperty("console.applicationoff", value);
    } else if (attribute.equals("maxclients")) {
      conf.setMaxClients(Integer.parseInt(value));
      conf.conf_.setProperty("shop.MaxClients", value);
    }
  }

  /**
   * attribute: level.
   */
  public void updateTrace(String className, String attribute, String value) {
    if (attribute.equals("level")) {
      ESCategory.setLevel(value, className);
      ((ESShopConfiguration)configs_.get(className)).conf_.setProperty("trace.level", value);
    }
  }

  /**
   * The shop's main pool. attribute: minconn, maxconn, debug, checklevel or teststmt.
   */
  public void updateDataSource(String className, String attribute, String value) {
    // Both tables are keyed by shop name here, since startShop registers the main source under it.
    ESDataSourceWrapper ds = (ESDataSourceWrapper)datasources_.get(className);
    ESShopConfiguration conf = (ESShopConfiguration)configs_.get(className);
    try {
      if (attribute.equals("minconn")) {
        ds.setMinCon(Integer.parseInt(value));
        conf.conf_.setProperty("jdbc.MinConn", value);
      } else if (attribute.equals("maxconn")) {
        ds.setMaxCon(Integer.parseInt(value));
        conf.conf_.setProperty("jdbc.MaxConn", value);
      } else if (attribute.equals("debug")) {
        // The debug flag is not written to the properties, so save does not keep it.
        ds.setDebug(Boolean.valueOf(value).booleanValue());
      } else if (attribute.equals("checklevel")) {
        ds.setCheckLevelObject(Integer.parseInt(value));
        conf.conf_.setProperty("jdbc.CheckLevelObject", value);
      } else if (attribute.equals("teststmt")) {
        ds.setJdbcTestStmt(value);
        conf.conf_.setProperty("jdbc.JdbcTestStmt", value);
      }
    } catch (NumberFormatException e) {
      // Bad numbers reach the caller; other errors, such as the pool refusing a size, are only
      // logged, and then the property is not set.
      throw e;
    } catch (Exception e) {
      logger.error("ESAdministration:updateDataSource " + className + " " + attribute + " " + e);
    }
  }

  /**
   * attribute: reconnect, qryattempts or new.
   */
  public void updatePool(String className, String attribute, String value) {
    ConnectionPool pool = (ConnectionPool)pools_.get(className);
    // Nothing here is persisted, and clients already made keep their copied reconnect and
    // qryattempts values.
    if (attribute.equals("reconnect"))
      pool.setReconnect_on_err(Boolean.valueOf(value).booleanValue());
    else if (attribute.equals("qryattempts"))
      pool.setQryattempts(Integer.parseInt(value));
    else if (attribute.equals("new"))
      pool.setNew(Boolean.valueOf(value).booleanValue());
  }

  /**
   * className is the client id. attribute: adm, sqlencodesep, sqlencoderules, reconnect,
   * qryattempts or nocomment.
   */
  public void updateClient(String className, String attribute, String value) {
    // An ended or unknown client id throws NullPointerException.
    ESClient client = (ESClient)liveClients_.get(className);
    if (attribute.equals("adm"))
      client.setAdm(Boolean.valueOf(value).booleanValue());
    else if (attribute.equals("sqlencodesep"))
      client.setSqlencodesep(value);
    else if (attribute.equals("sqlencoderules"))
      client.setSqlencoderules(value);
    else if (attribute.equals("reconnect"))
      client.setReconnect_on_err(Boolean.valueOf(value).booleanValue());
    else if (attribute.equals("qryattempts"))
      client.setQryattempts(Integer.parseInt(value));
    else if (attribute.equals("nocomment"))
      client.setNocomment(Boolean.valueOf(value).booleanValue());
  }

  /**
   * attribute: on or off; value "true" forces off the current clients that are not Adm too.
   */
  public void updateState(String className, String attribute, String value) {
    ((ESStore)stores_.get(className)).setOn("on".equals(attribute), "true".equals(value));
  }

  public Hashtable getClients() {
    // The live table of client id to ObjectName, not a copy.
    return clients_;
  }

  /**
   * Writes the shop's configuration properties, updates included, to its configuration file.
   */
  public void save(String cfgfilename) throws Exception {
    // The key is the shop name. Properties.store writes a date comment and does not keep the
    // file's order or comments.
    ESShopConfiguration conf = (ESShopConfiguration)configs_.get(cfgfilename);
    FileOutputStream out = new FileOutputStream(conf.getConffilename());
    try {
      conf.conf_.store(out, null);
    } finally {
      out.close();
    }
  }

  /**
   * className is &lt;shop&gt;__&lt;name&gt;. attribute: minconn, maxconn or resultset.
   */
  public void updateSingleDataSource(String className, String attribute, String value) {
    ESDataSourceWrapper ds = (ESDataSourceWrapper)datasources_.get(className);
    // "SolvaRel__orders" gives shop "SolvaRel" and prefix "datasource.orders."; a name without
    // "__" throws StringIndexOutOfBoundsException before the try.
    int sep = className.indexOf("__");
    ESShopConfiguration conf = (ESShopConfiguration)configs_.get(className.substring(0, sep));
    String key = "datasource." + className.substring(sep + 2) + ".";
    try {
      if (attribute.equals("minconn")) {
        ds.setMinCon(Integer.parseInt(value));
        conf.conf_.setProperty(key + "MinConn", value);
      } else if (attribute.equals("maxconn")) {
        ds.setMaxCon(Integer.parseInt(value));
        conf.conf_.setProperty(key + "MaxConn", value);
      } else if (attribute.equals("resultset")) {
        // Only the property object changes, not the running pool.
        ds.getProperty().setResultSet(value);
        conf.conf_.setProperty(key + "ResultSet", value);
      }
    } catch (NumberFormatException e) {
      throw e;
    } catch (Exception e) {
      logger.error("ESAdministration:updateSingleDataSource " + className + " " + attribute + " " + e);
    }
  }

  public Hashtable getStat() {
    // Includes the entries of ended clients.
    return stats_;
  }

  public MBeanServer getServer() {
    return server_;
  }

  public void removeStatObject(String statName) {
    // The only way an entry leaves stats_.
    stats_.remove(statName);
  }
}

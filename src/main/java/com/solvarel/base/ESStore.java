package com.solvarel.base;

import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.util.Administration;
import com.solvarel.util.ESShopConfiguration;
import com.solvarel.util.Store;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Category;
import org.pelvera.util.ConnectionPool;
import org.pelvera.util.ESCategory;

/**
 * A shop's store: its configuration, its connection pools and its clients by id.
 */
public class ESStore implements Store {

  static ESStore instance_ = null;
  static long counter_ = 0;
  static SecureRandom random_ = new SecureRandom();

  ESShopConfiguration conf_;
  Properties props_;
  ConnectionPool pool_;
  Hashtable datasources_;
  Administration admin_;
  Hashtable clients_ = new Hashtable();
  boolean on_ = true;
  Category logger;

  /**
   * datasources maps the full names of the datasource.list entries (shop__name) to their pools.
   */
  public ESStore(ESShopConfiguration conf, Properties props, ConnectionPool pool,
                 Hashtable datasources, Administration admin) {
    logger = ESCategory.getCategory(conf.getName(), "solvarel.store");
    conf_ = conf;
    props_ = props;
    pool_ = pool;
    datasources_ = datasources;
    admin_ = admin;
    instance_ = this;
  }

  /**
   * The store last made.
   */
  public static ESStore getInstance() {
    return instance_;
  }

  /**
   * A new id: the prefix, the time and a counter, then a random part when random is set, for ids
   * that must not be guessed.
   */
  public static String makeId(String prefix, boolean random) {
    StringBuffer sb = new StringBuffer(prefix == null ? "" : prefix);
    synchronized (ESStore.class) {
      sb.append(Long.toString(System.currentTimeMillis(), 36)).append(Long.toString(counter_++, 36));
    }
    if (random) sb.append(Long.toString(random_.nextLong() & Long.MAX_VALUE, 36));
    return sb.toString();
  }

  public String getShopName() {
    return conf_.getName();
  }

  public ESShopConfiguration getShopConfiguration() {
    return conf_;
  }

  public ConnectionPool getPool() {
    return pool_;
  }

  /**
   * The pool of a datasource.list entry, by its name in the list.
   */
  public ESDataSourceWrapper getDataSource(String name) {
    return (ESDataSourceWrapper)datasources_.get(getShopName() + "__" + name);
  }

  public ESClient getClient(String id) {
    return (ESClient)clients_.get(id);
  }

  /**
   * A new client, licensed unless the shop already holds shop.MaxClients licensed clients, and off
   * while the shop is off. It is registered with the administration while its status is on.
   */
  public synchronized ESClient newClient() throws Exception {
    int max = conf_.getMaxClients();
    int licensed = 0;
    Enumeration en = clients_.elements();
    while (en.hasMoreElements())
      if (((ESClient)en.nextElement()).isLicensed()) licensed++;
    ESClient c = new ESClient(this, makeId(getShopName(), true), max <= 0 || licensed < max);
    c.setOff(!on_);
    clients_.put(c.getClientId(), c);
    if (ESStoreManager.getAdminStatus()) {
      admin_.addClient(c, c.getClientId());
      admin_.addCart(c.getCart(), c.getClientId());
    }
    logger.debug("ESStore:newClient " + c.getClientId());
    return c;
  }

  /**
   * Ends a client: its cart is emptied with its preorder timed out, and it leaves the
   * administration.
   */
  public void endClient(String id) {
    ESClient c = (ESClient)clients_.remove(id);
    if (c == null) return;
    try {
      c.getCart().empty(true);
    } catch (Exception e) {
      logger.error("ESStore:endClient " + id + " " + e);
    }
    admin_.removeClient(c, id);
    logger.debug("ESStore:endClient " + id);
  }

  /**
   * Ends the clients idle longer than their timeout.
   */
  public void endIdleClients() {
    long now = System.currentTimeMillis();
    Enumeration en = clients_.elements();
    while (en.hasMoreElements()) {
      ESClient c = (ESClient)en.nextElement();
      if (now - c.getLastaccess().longValue() > c.getTimeoutmillis()) endClient(c.getClientId());
    }
  }

  /**
   * Switched off, new clients are off; with force the current clients that are not Adm too.
   * Switched on, every client is on again.
   */
  public void setOn(boolean on, boolean force) {
    on_ = on;
    Enumeration en = clients_.elements();
    while (en.hasMoreElements()) {
      ESClient c = (ESClient)en.nextElement();
      if (on) c.setOff(false);
      else if (force && !c.isAdm()) c.setOff(true);
    }
  }

  /**
   * The shop's settings as they were read.
   */
  public Hashtable getParam() {
    return new Hashtable(props_);
  }
}

/*
 * Declares the administration registry for a shop application. The add methods register a
 * configuration, trace, connection pool, client, store, data source or cart under a name. The
 * update methods change one attribute of a registered kind. Clients and statistics come back as
 * Hashtables, getServer returns a JMX MBeanServer, and save takes a configuration file name and
 * can throw any Exception.
 */
package com.solvarel.util;

import java.util.Hashtable;

import javax.management.MBeanServer;

import org.pelvera.util.Client;
import org.pelvera.util.ConnectionPool;
import org.pelvera.util.DataSourceWrapper;

public interface Administration {

  public void addShopConfig (ESShopConfiguration config, String name);
  public void addTrace (String name);
  public void addCPool (ConnectionPool pool, String name);
  public void addClient (Client client, String name);
  public void addStore (Store store, String name);
  public void addDataSource (DataSourceWrapper data, String name);
  public void addCart (Cart cart, String name);
  public void removeClient (Client client, String name);
  /**
   * Each update method takes the same three strings, so every new value arrives as text, whatever
   * the attribute's type.
   */
  public void updateShopConfig (String className, String attribute, String value);
  public void updateTrace (String className, String attribute, String value);
  public void updateDataSource (String className, String attribute, String value);
  public void updatePool (String className, String attribute, String value);
  public void updateClient (String className, String attribute, String value);
  public void updateState (String className, String attribute, String value);
  public Hashtable getClients ();
  public void save (String cfgfilename) throws Exception;
  public void updateSingleDataSource (String className, String attribute, String value);
  public Hashtable getStat ();
  public MBeanServer getServer ();
  public void removeStatObject (String statName);
}

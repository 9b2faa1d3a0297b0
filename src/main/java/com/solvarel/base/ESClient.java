/*
 * Holds one visitor's state in a shop. The store builds it, and the constructor copies the shop's
 * timeout and SQL-encoding settings and the pool's retry settings, stamps the access time and then
 * sets up the cart. Update statements go through getConnection and closeConnection, with an
 * optional retry loop. The store's idle sweep and the servlet read the access time, licence and
 * on/off flags.
 */
package com.solvarel.base;

import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.shop.ESCart;
import com.solvarel.util.Cart;
import com.solvarel.util.ESShopConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.pelvera.base.ESCookie;
import org.pelvera.base.OpenClient;
import org.pelvera.db.ESQuery;
import org.pelvera.util.ConnectionPool;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESDbMapper;

/**
 * A visitor of the shop, with its cart and cookie values.
 */
public class ESClient implements OpenClient {

  ESStore store_;
  String id_;
  ESCart cart_;
  ESCookie cookie_ = new ESCookie();
  ESDbMapper map_;
  /**
   * Idle limit in milliseconds, compared by ESStore.endIdleClients against the time since
   * lastaccess_.
   */
  long timeoutmillis_;
  long lastaccess_;
  /**
   * An Adm client is still served while the shop is off, and a forced switch-off passes it by.
   */
  boolean adm_ = false;
  /**
   * This field and the three after it are per-client copies, so updateClient can change one client
   * without touching the pool or the configuration.
   */
  String sqlencodesep_;
  String sqlencoderules_;
  boolean reconnect_on_err_;
  int qryattempts_;
  /**
   * Fixed at construction; ESStore.newClient counts these against shop.MaxClients.
   */
  boolean licensed_;
  boolean nocomment_ = false;
  boolean off_ = false;
  Category logger;

  /**
   * Takes the shop's settings and its pool's reconnect values, and sets up its cart.
   */
  public ESClient(ESStore store, String id, boolean licensed) throws Exception {
    logger = ESCategory.getCategory(store.getShopName(), "solvarel.client");
    store_ = store;
    id_ = id;
    licensed_ = licensed;
    ESShopConfiguration conf = store.getShopConfiguration();
    map_ = new ESDbMapper(conf);
    // The configured value is in seconds, and the 1000L keeps the product in long: 1800 gives
    // 1800000 ms.
    timeoutmillis_ = conf.getTimeout() * 1000L;
    sqlencodesep_ = conf.getSqlEncodeSeparator(null);
    sqlencoderules_ = conf.getSqlEncodeSubst(null);
    // Copied once, so a later updatePool on the pool reaches only clients made after it.
    reconnect_on_err_ = store.getPool().isReconnect_on_err();
    qryattempts_ = store.getPool().getQryattempts();
    // Without this stamp lastaccess_ would be 0, and the next idle sweep would end the client at
    // once.
    touch();
    cart_ = new ESCart();
    cart_.setupCart(this);
  }

  public String getClientId() { return id_; }
  public ESStore getStore() { return store_; }
  public String getShopName() { return store_.getShopName(); }
  public ESShopConfiguration getShopConfiguration() { return store_.getShopConfiguration(); }
  public Cart getCart() { return cart_; }
  public ESCookie getCookie() { return cookie_; }
  public Hashtable getInfo() { return cookie_.getInfo(); }
  public ESDbMapper getDbMapper() { return map_; }

  /**
   * Marks the client as used now.
   */
  public void touch() { lastaccess_ = System.currentTimeMillis(); }

  /**
   * Gives a new boxed value on each call; callers use longValue().
   */
  public Long getLastaccess() { return new Long(lastaccess_); }
  public long getTimeoutmillis() { return timeoutmillis_; }
  public boolean isAdm() { return adm_; }
  public void setAdm(boolean adm) { adm_ = adm; }
  public String getSqlencodesep() { return sqlencodesep_; }
  public void setSqlencodesep(String sep) { sqlencodesep_ = sep; }
  public String getSqlencoderules() { return sqlencoderules_; }
  public void setSqlencoderules(String rules) { sqlencoderules_ = rules; }
  public boolean isReconnect_on_err() { return reconnect_on_err_; }
  public void setReconnect_on_err(boolean reconnect) { reconnect_on_err_ = reconnect; }
  public int getQryattempts() { return qryattempts_; }
  public void setQryattempts(int attempts) { qryattempts_ = attempts; }
  public boolean isLicensed() { return licensed_; }
  public boolean isNocomment() { return nocomment_; }
  public void setNocomment(boolean nocomment) { nocomment_ = nocomment; }

  /**
   * Whether the shop was switched off for this client.
   */
  public boolean isOff() { return off_; }
  public void setOff(boolean off) { off_ = off; }

  /**
   * A null name means the shop's main pool. While the pool's "new" flag is set, each call opens a
   * connection outside the pool. A named source is looked up by the store as shop__name, and an
   * unknown name throws.
   */
  public Connection getConnection(String datasource) throws SQLException {
    if (datasource == null) {
      ConnectionPool pool = store_.getPool();
      ESDataSourceWrapper ds = (ESDataSourceWrapper)pool.getDataSource();
      return pool.isNew() ? ds.newConnection() : ds.getConnection();
    }
    ESDataSourceWrapper ds = store_.getDataSource(datasource);
    if (ds == null) throw new SQLException("No such datasource: " + datasource);
    return ds.getConnection();
  }

  /**
   * The datasource argument is not used. A close failure is only logged, so the finally block in
   * execute still completes.
   */
  public void closeConnection(Connection c, String datasource) {
    if (c == null) return;
    try {
      c.close();
    } catch (SQLException e) {
      logger.error("ESClient:closeConnection " + e);
    }
  }

  public void updateDB(String sql) throws SQLException {
    execute(sql, null);
  }

  public void updateDB(ESQuery query) throws SQLException {
    execute(query.getSql(), query.getValues());
  }

  /**
   * With reconnect on, a failed statement is tried again on a new connection, qryattempts times
   * in all.
   */
  void execute(String sql, Vector values) throws SQLException {
    logger.debug("ESClient:updateDB " + sql);
    // With reconnect on and qryattempts 3, up to three tries are made; 0 or a negative count still
    // gives one try, and with reconnect off there is always one.
    int attempts = reconnect_on_err_ ? Math.max(1, qryattempts_) : 1;
    for (int i = 1; ; i++) {
      Connection c = null;
      try {
        c = getConnection(null);
        PreparedStatement st = c.prepareStatement(sql);
        try {
          // Values are bound 1-based in Vector order, and null values binds nothing.
          for (int j = 0; values != null && j < values.size(); j++)
            st.setObject(j + 1, values.elementAt(j));
          st.executeUpdate();
        } finally {
          st.close();
        }
        return;
      } catch (SQLException e) {
        logger.error("ESClient:updateDB attempt " + i + " " + sql + " " + e);
        // Earlier failures are only logged; the last one reaches the caller.
        if (i >= attempts) throw e;
      } finally {
        closeConnection(c, null);
      }
    }
  }

  /**
   * Applies the substitutions of sqlencoderules: from and to texts in turn, split by
   * sqlencodesep (a comma when unset). Without rules, single quotes are doubled.
   */
  public String sqlEncode(String in) {
    if (in == null) return null;
    // A null input stays null.
    if (sqlencoderules_ == null || sqlencoderules_.length() == 0) return in.replace("'", "''");
    // The separator string is a set of delimiter characters, and StringTokenizer skips empty
    // tokens. With rules "a,b,c,d", a becomes b and then c becomes d, and each later pair sees the
    // earlier result. An odd last token is deleted.
    StringTokenizer st = new StringTokenizer(sqlencoderules_, sqlencodesep_ == null ? "," : sqlencodesep_);
    while (st.hasMoreTokens()) {
      String from = st.nextToken();
      in = in.replace(from, st.hasMoreTokens() ? st.nextToken() : "");
    }
    return in;
  }
}

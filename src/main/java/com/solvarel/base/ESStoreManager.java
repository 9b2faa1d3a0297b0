/*
 * Servlet that runs one shop. init loads the properties file and calls startShop, which builds the
 * configuration, the JMX administration, the main and extra pools and the store, and registers
 * them all. Each request sweeps idle clients, finds the visitor's client by cookie or makes one,
 * and picks the requested page or the off template. It then checks the path, sets the content type
 * and expands the template with the cart, cookie and configuration.
 */
package com.solvarel.base;

import com.solvarel.db.ESDataSourceWrapper;
import com.solvarel.util.Administration;
import com.solvarel.util.ESAdministration;
import com.solvarel.util.ESShopConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.pelvera.base.ESServletRequest;
import org.pelvera.db.DatasourceProperty;
import org.pelvera.gencode.ESDynHtml;
import org.pelvera.util.ConnectionPool;
import org.pelvera.util.ShopConfiguration;

/**
 * The shop's servlet: it keeps one client per visitor, by a session cookie, and answers each
 * request by expanding the template of its path under shop.RootDir.
 *
 * Init parameters: shop (the shop's name, SolvaRel by default) and config (its configuration
 * file, WEB-INF/shop.properties by default, relative to the webapp folder).
 */
public class ESStoreManager extends HttpServlet {

  /**
   * The cookie's value is the client id made by ESStore.makeId.
   */
  public static final String CLIENT_COOKIE = "ESClientId";

  /**
   * Static and set by every startShop, so with several shops it holds the latest one's
   * administration.
   */
  static Administration admin_ = null;
  /**
   * Read by ESStore.newClient on every new client.
   */
  static boolean adminStatus_ = true;

  ESStore store_;

  public static Administration getAdmin() {
    return admin_;
  }

  /**
   * While false, new clients and carts are not registered with the administration.
   */
  public static void setAdminStatus(Boolean status) {
    // Unboxed, so a null status throws NullPointerException.
    adminStatus_ = status.booleanValue();
  }

  public static boolean getAdminStatus() {
    return adminStatus_;
  }

  /**
   * Builds a shop: its configuration, administration, pools and store, all registered.
   */
  public static ESStore startShop(String shopName, Properties props, String conffile, String baseDir)
    throws Exception {
    ESShopConfiguration conf = new ESShopConfiguration(shopName, props, true, conffile, baseDir);
    // The JMX domain comes from the configured MBean server name.
    ESAdministration admin = new ESAdministration(conf.getMbeanserver());
    admin_ = admin;
    ESDataSourceWrapper main = new ESDataSourceWrapper(conf);
    ConnectionPool pool = new ConnectionPool(main);
    Hashtable datasources = new Hashtable();
    // Keys are the entries' names as DatasourceProperty gives them, the same strings
    // ESStore.getDataSource builds as shop__name and updateSingleDataSource splits at "__".
    if (conf.getDatasources() != null) {
      Enumeration en = conf.getDatasources().elements();
      while (en.hasMoreElements()) {
        DatasourceProperty dsprop = (DatasourceProperty)en.nextElement();
        datasources.put(dsprop.getName(), new ESDataSourceWrapper(dsprop, shopName));
      }
    }
    ESStore store = new ESStore(conf, props, pool, datasources, admin);
    admin.addShopConfig(conf, shopName);
    admin.addTrace(shopName);
    admin.addCPool(pool, shopName);
    // The main source is registered under the shop name, the same key as its configuration, which
    // updateDataSource relies on.
    admin.addDataSource(main, shopName);
    Enumeration en = datasources.keys();
    while (en.hasMoreElements()) {
      String name = (String)en.nextElement();
      admin.addDataSource((ESDataSourceWrapper)datasources.get(name), name);
    }
    admin.addStore(store, shopName);
    return store;
  }

  public void init() throws ServletException {
    String shop = getInitParameter("shop");
    String config = getInitParameter("config");
    String baseDir = getServletContext().getRealPath("/");
    // A relative path is resolved against the webapp folder; the default gives
    // <webapp>/WEB-INF/shop.properties.
    File conffile = new File(config == null ? "WEB-INF/shop.properties" : config);
    if (!conffile.isAbsolute()) conffile = new File(baseDir, conffile.getPath());
    try {
      Properties props = new Properties();
      FileInputStream in = new FileInputStream(conffile);
      try {
        props.load(in);
      } finally {
        in.close();
      }
      store_ = startShop(shop == null ? "SolvaRel" : shop, props, conffile.getPath(), baseDir);
    } catch (Exception e) {
      // Any failure here leaves store_ unset and is reported as a ServletException, so the servlet
      // does not take requests.
      throw new ServletException("Cannot start the shop from " + conffile + ": " + e, e);
    }
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
    ESShopConfiguration conf = store_.getShopConfiguration();
    // Must come before anything reads request parameters, or the container's default encoding
    // applies.
    req.setCharacterEncoding(conf.getEncodingValue());
    // Sweeps before the cookie lookup, so an expired client's cookie finds nothing and a new
    // client is made.
    store_.endIdleClients();

    ESClient client = null;
    Cookie[] cookies = req.getCookies();
    // If several cookies carry the name, the last one wins; an unknown id leaves client null.
    for (int i = 0; cookies != null && i < cookies.length; i++)
      if (cookies[i].getName().equals(CLIENT_COOKIE)) client = store_.getClient(cookies[i].getValue());
    try {
      if (client == null) {
        client = store_.newClient();
        Cookie cookie = new Cookie(CLIENT_COOKIE, client.getClientId());
        // A root context gives an empty context path, so the cookie path falls back to "/".
        cookie.setPath(req.getContextPath().length() == 0 ? "/" : req.getContextPath());
        resp.addCookie(cookie);
      }
      client.touch();
      client.getCookie().refresh(cookies);

      String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
      File page = new File(conf.getRootDir(), path);
      // Unlicensed clients, and off clients that are not Adm, get the off template, or 503 when
      // none is set.
      if (!client.isLicensed() || (client.isOff() && !client.isAdm())) {
        if (conf.getOfftmpl() == null) {
          resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
          return;
        }
        page = new File(conf.getOfftmpl());
      }
      // The security check always uses the requested path, even when the off template replaces the
      // page; a missing file or directory gives 404.
      if (!ShopConfiguration.isSecurePath(path) || !page.isFile()) {
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        return;
      }

      String name = page.getName();
      // "index.html" gives "html"; a name without a dot gives the whole name, as lastIndexOf is
      // -1. An unknown type leaves the content type unset.
      String type = conf.getContentType(name.substring(name.lastIndexOf('.') + 1));
      if (type != null) resp.setContentType(type);
      resp.setCharacterEncoding(conf.getEncodingValue());

      Hashtable data = new Hashtable();
      data.put("Cart", client.getCart());
      data.put("Cookie", client.getCookie());
      data.put("ShopConfig", conf);
      ESDynHtml html = new ESDynHtml(client, data);
      html.setServletRequest(new ESServletRequest(req));
      html.setInputFile(page);
      html.expand(resp.getWriter());
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }
}

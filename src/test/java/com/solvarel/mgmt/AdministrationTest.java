package com.solvarel.mgmt;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.jetty.server.Server;
import org.junit.Test;
import org.pelvera.base.ESAction;
import org.pelvera.util.ESDataSet;
import org.pelvera.util.ESDataTuple;

public class AdministrationTest {

  static void act(ESAction a, String... kv) throws Exception {
    assertTrue(a.processRequest(null, TestShop.request(kv), null, null));
  }

  static ObjectName on(String type, String name) throws Exception {
    return new ObjectName("solvarel:type=" + type + ",name=" + name);
  }

  static MBeanServer server() {
    return ESStoreManager.getAdmin().getServer();
  }

  /** The tuples of a data set, in its order. */
  static Vector rows(ESDataSet ds) throws Exception {
    Vector v = new Vector();
    ds.open();
    while (ds.next()) v.add(ds.getTuple());
    return v;
  }

  static Properties load(TestShop t) throws Exception {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(t.conffile);
    p.load(in);
    in.close();
    return p;
  }

  @Test
  public void updateTrace() throws Exception {
    new TestShop().start();
    act(new ESUpdateTrace(), "shop", "Shop", "level", "DEBUG");
    assertEquals("DEBUG", new ESTraceInstance(on("Trace", "Shop"), server()).get("level"));
  }

  @Test
  public void updateShopConfigThenSave() throws Exception {
    TestShop t = new TestShop();
    ESStore store = t.start();
    String off = t.root.getPath() + "/closed.html";
    act(new ESUpdateShopConfig(), "shop", "Shop", "gc", "false", "timeout", "120",
        "offtmpl", off, "maxclients", "1");
    ESShopConfigInstance v = new ESShopConfigInstance(on("ShopConfig", "Shop"), server());
    assertEquals("120", v.get("TIMEOUT"));
    assertEquals("false", v.get("GC"));
    assertEquals(off, v.get("OFFTMPL"));
    assertEquals("1", v.get("MAXCLIENTS"));
    // the live configuration rules the clients made from now on
    ESClient c = store.newClient();
    assertEquals(120000, c.getTimeoutmillis());
    assertFalse(store.newClient().isLicensed());

    act(new ESSaveConfig(), "shop", "Shop");
    Properties p = load(t);
    assertEquals("false", p.getProperty("jdbc.GC"));
    assertEquals("120", p.getProperty("shop.Timeout"));
    assertEquals(off, p.getProperty("console.applicationoff"));
    assertEquals("1", p.getProperty("shop.MaxClients"));
  }

  @Test
  public void updatePoolAndDataSources() throws Exception {
    TestShop t = new TestShop();
    t.props.setProperty("datasource.list", "orders");
    t.props.setProperty("datasource.orders.Driver", "org.h2.Driver");
    t.props.setProperty("datasource.orders.Url", "jdbc:h2:mem:orders" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
    t.props.setProperty("datasource.orders.MaxConn", "4");
    ESStore store = t.start();
    Connection con = store.newClient().getConnection(null);
    act(new ESUpdatePool(), "shop", "Shop", "minconn", "2", "maxconn", "8", "debug", "true",
        "reconnect", "true", "qryattempts", "3", "new", "true", "checklevel", "1", "teststmt", "select 2");
    act(new ESUpdateSingleDataSource(), "datasource", "Shop__orders", "minconn", "2", "maxconn", "6",
        "resultset", "scroll");

    ESCPoolInstance p = new ESCPoolInstance(on("CPool", "Shop"), server());
    assertEquals("true", p.get("RECONNECT"));
    assertEquals("true", p.get("NEW"));
    assertEquals("3", p.get("QRYATTEMPTS"));
    assertEquals("1", p.get("COUNTCONN"));
    assertEquals("1", p.get("MAXCOUNT"));
    con.close();
    assertEquals(3, store.newClient().getQryattempts());

    ESDataSourceWrapperInstance w = new ESDataSourceWrapperInstance(on("DataSource", "Shop"), server());
    assertEquals("2", w.get("MINCONN"));
    assertEquals("8", w.get("MAXCONN"));
    assertEquals("true", w.get("DEBUG"));
    assertEquals("1", w.get("CHECKLEVEL"));
    assertEquals("select 2", w.get("TESTSTMT"));
    ESAllDataSourceWrapperInstance o = new ESAllDataSourceWrapperInstance(on("DataSource", "Shop__orders"), server());
    assertEquals("2", o.get("MINCONN"));
    assertEquals("6", o.get("MAXCONN"));

    Vector ds = rows(new ESAllDataSourceInstance(store.getShopConfiguration().getDatasources(), "Shop",
                                                 on("ShopConfig", "Shop"), server()));
    assertEquals(1, ds.size());
    assertEquals("Shop__orders", ((ESDataTuple)ds.get(0)).get("ds"));

    act(new ESSaveConfig(), "shop", "Shop");
    Properties saved = load(t);
    assertEquals("8", saved.getProperty("jdbc.MaxConn"));
    assertEquals("select 2", saved.getProperty("jdbc.JdbcTestStmt"));
    assertEquals("6", saved.getProperty("datasource.orders.MaxConn"));
    assertEquals("scroll", saved.getProperty("datasource.orders.ResultSet"));
  }

  @Test
  public void clientViews() throws Exception {
    ESClient c = new TestShop().start().newClient();
    String id = c.getClientId();
    Hashtable info = c.getCookie().getInfo();
    info.put("W_", "cust7");
    info.put("M_", "aff2");
    info.put("AP_", "hidden");
    act(new ESUpdateClient(), "client", id, "adm", "true", "sqlencodesep", ";", "sqlencoderules", "x;y",
        "reconnect", "true", "qryattempts", "4", "nocomment", "true");
    ESClientInstance ci = new ESClientInstance(on("Client", id), server());
    assertEquals("true", ci.get("ADMINISTRATOR"));
    assertEquals(";", ci.get("SQLENCODESEP"));
    assertEquals("x;y", ci.get("SQLENCODERULES"));
    assertEquals("true", ci.get("RECONNECT"));
    assertEquals("4", ci.get("QRYATTEMPTS"));
    assertEquals("true", ci.get("NOCOMMENT"));
    assertEquals("true", ci.get("LICENSED"));

    ESCartInstance cart = new ESCartInstance(on("Cart", id), server());
    assertEquals("0", cart.get("ITEMCOUNT"));

    HashSet seen = new HashSet();
    Vector r = rows(new ESCookieInstance(on("Client", id), server()));
    for (int i = 0; i < r.size(); i++) {
      ESDataTuple d = (ESDataTuple)r.get(i);
      if (d.get("key") != null) seen.add(d.get("key") + "=" + d.get("value"));
    }
    assertEquals(new HashSet(java.util.Arrays.asList("W_=cust7", "M_=aff2")), seen);
    ESCookieTuple ct = new ESCookieTuple(on("Client", id), server());
    ct.open();
    seen.clear();
    while (ct.next()) {
      ESDataTuple d = ct.getTuple();
      seen.add(d.get("W_") + "," + d.get("M_") + "," + d.get("AP_"));
    }
    assertTrue(seen.contains("cust7,null,null") && seen.contains("null,aff2,null"));
    assertFalse(seen.contains("null,null,hidden"));

    Vector snap = rows(new ESSnapshotInstance(on("Store", "Shop"), server()));
    HashSet keys = new HashSet();
    for (int i = 0; i < snap.size(); i++) {
      ESDataTuple d = (ESDataTuple)snap.get(i);
      keys.add(d.get("key") + "=" + d.get("value"));
    }
    assertTrue(keys.contains("jdbc.User=sa"));
    assertTrue(keys.contains("jdbc.MaxConn=10"));
  }

  static String names(ESStatInstance s) throws Exception {
    Vector r = rows(s);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < r.size(); i++) b.append(((ESDataTuple)r.get(i)).get("name")).append(' ');
    return b.toString().trim();
  }

  @Test
  public void statisticsSortedThenWrapped() throws Exception {
    ESStore store = new TestShop().start();
    ESClient[] c = new ESClient[3];
    for (int i = 0; i < 3; i++) { c[i] = store.newClient(); Thread.sleep(5); }
    for (int i = 2; i >= 0; i--) { c[i].touch(); Thread.sleep(5); }
    String up = c[0].getClientId() + " " + c[1].getClientId() + " " + c[2].getClientId();
    String down = c[2].getClientId() + " " + c[1].getClientId() + " " + c[0].getClientId();
    Hashtable stat = ESStoreManager.getAdmin().getStat();
    assertEquals(up, names(new ESStatInstance(stat, "Shop", server(), "startDate", "bas")));
    assertEquals(down, names(new ESStatInstance(stat, "Shop", server(), "startDate", "haut")));
    assertEquals(down, names(new ESStatInstance(stat, "Shop", server(), "lastDate", "bas")));
    assertEquals(up, names(new ESStatInstance(stat, "Shop", server(), "lastDate", "haut")));
    Vector ids = new Vector(java.util.Arrays.asList(up.split(" ")));
    Collections.sort(ids);
    assertEquals(String.join(" ", ids), names(new ESStatInstance(stat, "Shop", server(), "name", "bas")));

    store.endClient(c[1].getClientId());
    assertFalse(ESStoreManager.getAdmin().getClients().containsKey(c[1].getClientId()));
    assertFalse(server().isRegistered(on("Cart", c[1].getClientId())));
    assertEquals(c[1].getClientId(), names(new ESStatInstance(stat, "Shop", server(), "endDate", "haut")).split(" ")[0]);

    for (int i = 0; i < 3; i++) store.endClient(c[i].getClientId());
    assertEquals(3, stat.size());
    act(new ESUpdateStat(), "shop", "Shop", "wrapper", "1");
    assertEquals(1, stat.size());
    assertTrue(((ESStat)stat.elements().nextElement()).getEndDate() > 0);
  }

  @Test
  public void switchOffKeepsAdmThenPowerOff() throws Exception {
    TestShop t = new TestShop();
    t.write("p.html", "Hello page");
    Server s = t.serve();
    try {
      String adm = TestShop.get(s, "/p.html", null)[1];
      String other = TestShop.get(s, "/p.html", null)[1];
      act(new ESUpdateClient(), "client", adm.substring("ESClientId=".length()), "adm", "true",
          "sqlencodesep", ",", "sqlencoderules", "", "reconnect", "false", "qryattempts", "1", "nocomment", "false");
      act(new ESSwitchApplication(), "shop", "Shop", "state", "off", "force", "true");
      assertEquals("Hello page", TestShop.get(s, "/p.html", adm)[2].trim());
      assertEquals("Shop closed", TestShop.get(s, "/p.html", other)[2].trim());
      assertEquals("Shop closed", TestShop.get(s, "/p.html", null)[2].trim());
      act(new ESSwitchApplication(), "shop", "Shop", "state", "on", "force", "false");
      assertEquals("Hello page", TestShop.get(s, "/p.html", other)[2].trim());

      int n = ESStoreManager.getAdmin().getClients().size();
      act(new ESPower(), "power", "false");
      assertEquals("Hello page", TestShop.get(s, "/p.html", null)[2].trim());
      assertEquals(n, ESStoreManager.getAdmin().getClients().size());
    } finally {
      ESStoreManager.setAdminStatus(Boolean.TRUE);
      s.stop();
    }
  }

  @Test
  public void missingOrBadParameters() throws Exception {
    ESAction[] a = { new ESPower(), new ESSaveConfig(), new ESSwitchApplication(), new ESUpdateClient(),
                     new ESUpdatePool(), new ESUpdateShopConfig(), new ESUpdateSingleDataSource(),
                     new ESUpdateStat(), new ESUpdateTrace() };
    String[] first = { "power", "shop", "shop", "client", "shop", "shop", "datasource", "shop", "shop" };
    for (int i = 0; i < a.length; i++) {
      try {
        act(a[i]);
        fail(first[i]);
      } catch (Exception e) {
        assertEquals(a[i].getClass().getSimpleName() + " Action: " + first[i] + " parameter undefined.",
                     e.getMessage());
      }
    }
    // a later missing one comes after the earlier ones are applied; a bad number throws
    ESClient c = new TestShop().start().newClient();
    try {
      act(new ESUpdateClient(), "client", c.getClientId(), "adm", "true", "sqlencodesep", ";");
      fail();
    } catch (Exception e) {
      assertEquals("ESUpdateClient Action: sqlencoderules parameter undefined.", e.getMessage());
    }
    assertTrue(c.isAdm());
    try {
      act(new ESUpdateShopConfig(), "shop", "Shop", "gc", "true", "timeout", "soon");
      fail();
    } catch (NumberFormatException e) {
    }
    assertEquals(3600, c.getShopConfiguration().getTimeout());
  }
}

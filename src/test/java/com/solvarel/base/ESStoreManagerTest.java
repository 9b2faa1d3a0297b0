package com.solvarel.base;

import static org.junit.Assert.*;

import com.solvarel.TestShop;
import com.solvarel.util.ESShopConfiguration;

import java.sql.Connection;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

public class ESStoreManagerTest {

  @Test
  public void servesPagesToEachVisitorWithItsOwnClient() throws Exception {
    TestShop shop = new TestShop();
    shop.props.setProperty("shop.Currency", "USD");
    shop.write("hello.html", "Hi $(Name), prices in $(ShopConfig.shop.Currency), $(Cart.ITEMCOUNT) items");
    Server server = shop.serve();
    try {
      String[] first = TestShop.get(server, "/hello.html?Name=Ann", null);
      assertEquals("200", first[0]);
      assertEquals("Hi Ann, prices in USD, 0 items", first[2]);
      String id = first[1].substring(first[1].indexOf('=') + 1);
      assertTrue(id.startsWith("Shop"));
      assertNotNull(ESStore.getInstance().getClient(id));

      String[] again = TestShop.get(server, "/hello.html?Name=Bo", first[1]);
      assertEquals(first[1], again[1]);
      assertEquals("Hi Bo, prices in USD, 0 items", again[2]);

      assertEquals("404", TestShop.get(server, "/nothing.html", first[1])[0]);
    } finally {
      server.stop();
    }
  }

  @Test
  public void startReadsTheSettingsThenTheDelegateFile() throws Exception {
    TestShop shop = new TestShop();
    shop.props.setProperty("jdbc.LifeTime", "600 ");
    ESShopConfiguration conf = (ESShopConfiguration)shop.start().getShopConfiguration();
    // no admin password unless the settings give one
    assertNull(conf.getAdminPassword(null));
    shop.props.setProperty("shop.AdminPassword", "s3cret");
    shop.props.setProperty("app.delegateconfig", shop.write("more.properties", "shop.Currency=EUR\n").getPath());
    conf = (ESShopConfiguration)shop.start().getShopConfiguration();
    assertEquals("EUR", conf.getCurrency());
    assertEquals("s3cret", conf.getAdminPassword(null));
  }

  @Test
  public void endsIdleClients() throws Exception {
    TestShop shop = new TestShop();
    shop.props.setProperty("shop.Timeout", "1");
    shop.write("a.html", "a");
    Server server = shop.serve();
    try {
      String cookie = TestShop.get(server, "/a.html", null)[1];
      Thread.sleep(2100);
      String next = TestShop.get(server, "/a.html", cookie)[1];
      assertNotEquals(cookie, next);
      assertNull(ESStore.getInstance().getClient(cookie.substring(cookie.indexOf('=') + 1)));
    } finally {
      server.stop();
    }
  }

  @Test
  public void clientsPastMaxClientsGetTheOffPage() throws Exception {
    TestShop shop = new TestShop();
    shop.props.setProperty("shop.MaxClients", "1");
    shop.write("a.html", "page");
    shop.write("logoff.html", "<ESServletAction name=LogOff></ESServletAction>bye");
    Server server = shop.serve();
    try {
      String[] a = TestShop.get(server, "/a.html", null);
      assertEquals("page", a[2]);
      String[] b = TestShop.get(server, "/a.html", null);
      assertEquals("Shop closed", b[2]);
      // only the licensed clients count: once A has left, a new visitor is served, B stays refused
      assertEquals("bye", TestShop.get(server, "/logoff.html", a[1])[2]);
      assertEquals("page", TestShop.get(server, "/a.html", null)[2]);
      assertEquals("Shop closed", TestShop.get(server, "/a.html", b[1])[2]);
    } finally {
      server.stop();
    }
  }

  @Test
  public void startsWithPoolsOfOneConnection() throws Exception {
    TestShop shop = new TestShop();
    shop.props.remove("jdbc.MinConn");
    shop.props.remove("jdbc.MaxConn");
    shop.props.setProperty("datasource.list", "orders");
    shop.props.setProperty("datasource.orders.Driver", "org.h2.Driver");
    shop.props.setProperty("datasource.orders.Url", "jdbc:h2:mem:orders" + System.nanoTime());
    ESClient c = shop.client();
    String[] names = { null, "orders" };
    for (int i = 0; i < names.length; i++) {
      Connection con = c.getConnection(names[i]);
      assertTrue(con.createStatement().executeQuery("SELECT 1").next());
      c.closeConnection(con, names[i]);
    }
  }
}

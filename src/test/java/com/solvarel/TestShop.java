package com.solvarel;

import com.solvarel.base.ESClient;
import com.solvarel.base.ESStore;
import com.solvarel.base.ESStoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.pelvera.base.ESServletRequest;

/**
 * A shop as the program makes it, over the shipped schema in a fresh in-memory database, with a
 * root folder of its own for templates.
 */
public class TestShop {

  public static final String WEBAPP = new File("src/main/webapp").getAbsolutePath();
  static int count = 0;

  public final File root;
  public final File conffile;
  public final Properties props = new Properties();

  public TestShop() throws Exception {
    root = Files.createTempDirectory("shop").toFile();
    conffile = new File(root, "shop.properties");
    props.setProperty("jdbc.Driver", "org.h2.Driver");
    props.setProperty("jdbc.Url", "jdbc:h2:mem:shop" + (count++) + System.nanoTime()
        + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '${WEBAPP_PATH}/WEB-INF/schema.sql'");
    props.setProperty("jdbc.User", "sa");
    props.setProperty("jdbc.MinConn", "1");
    props.setProperty("jdbc.MaxConn", "10");
    props.setProperty("shop.RootDir", root.getPath());
    props.setProperty("console.applicationoff", new File(root, "off.html").getPath());
    props.setProperty("contenttype.list", "html,txt");
    props.setProperty("contenttype.html.value", "text/html");
    props.setProperty("contenttype.txt.value", "text/plain");
    props.setProperty("urlencode.charset", "UTF-8");
    write("off.html", "Shop closed");
  }

  public File write(String name, String text) throws Exception {
    File f = new File(root, name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  /**
   * The store, built the way the servlet builds it.
   */
  public ESStore start() throws Exception {
    saveProps();
    return ESStoreManager.startShop("Shop", props, conffile.getPath(), WEBAPP);
  }

  /**
   * A client of a new store, made the way a first request makes it.
   */
  public ESClient client() throws Exception {
    return start().newClient();
  }

  void saveProps() throws Exception {
    OutputStream out = new FileOutputStream(conffile);
    props.store(out, null);
    out.close();
  }

  /**
   * The servlet in a container on a free port of this machine, as web.xml declares it.
   */
  public Server serve() throws Exception {
    saveProps();
    Server server = new Server(0);
    ServletContextHandler context = new ServletContextHandler();
    context.setResourceBase(WEBAPP);
    ServletHolder holder = new ServletHolder(new ESStoreManager());
    holder.setInitParameter("shop", "Shop");
    holder.setInitParameter("config", conffile.getPath());
    holder.setInitOrder(1);
    context.addServlet(holder, "/*");
    server.setHandler(context);
    server.start();
    return server;
  }

  public static int port(Server server) {
    return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
  }

  /**
   * A request without HTTP, holding the given name/value pairs.
   */
  public static ESServletRequest request(String... kv) {
    ESServletRequest r = new ESServletRequest(null);
    for (int i = 0; i < kv.length; i += 2) r.addParameter(kv[i], kv[i + 1]);
    return r;
  }

  /**
   * GETs a path with the given session cookie (or none); returns status, then the
   * Set-Cookie value, then the body, as three strings.
   */
  public static String[] get(Server server, String path, String cookie) throws Exception {
    HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port(server) + path).openConnection();
    if (cookie != null) c.setRequestProperty("Cookie", cookie);
    int status = c.getResponseCode();
    InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
    String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
    String set = c.getHeaderField("Set-Cookie");
    return new String[] { Integer.toString(status), set == null ? cookie : set.split(";")[0], body };
  }
}

/*
 * Tests UserObject, which declares objects from bracketed text, looks them up by name in a shared
 * Hashtable and runs method-call text against them. The tests check that a Boolean result comes
 * back as is, a Collection as an ESDataSet and a JDBC ResultSet as an ESDBDataSet.
 */
package org.pelvera.gencode;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;
import org.pelvera.db.ESDBDataSet;
import org.pelvera.util.ESDataSet;

public class UserObjectTest {

  @Test
  public void declaresAndInvokes() throws Exception {
    Hashtable objs = new Hashtable();
    UserObject v = new UserObject("obj v [java.util.Vector()]", 1, objs);
    // objs now holds v under the name that the call text below refers to.
    objs.put("v", v);
    assertEquals(Boolean.TRUE, v.invoke("call r [v.add((java.lang.Object)x)]", 2, objs));
    assertEquals("x", ((Vector)v.getObject()).elementAt(0));

    // a Collection other than a Vector comes back as a data set in its own order
    UserObject m = new UserObject("obj m [java.util.TreeMap()]", 3, objs);
    // Arguments are separated by a pipe, and each one carries a cast naming its parameter type.
    m.invoke("call r [m.put((java.lang.Object)b|(java.lang.Object)B)]", 4, objs);
    m.invoke("call r [m.put((java.lang.Object)a|(java.lang.Object)A)]", 5, objs);
    // TreeMap orders by key, so the values come back as A and then B.
    ESDataSet set = (ESDataSet)m.invoke("call r [m.values()]", 6, objs);
    assertTrue(set.dataAvailable());
    assertTrue(set.next());
    assertEquals("A", set.getTuple().get("any"));
    assertTrue(set.next());
    assertEquals("B", set.getTuple().get("other"));
    assertFalse(set.next());

    try {
      new UserObject("obj", 7, objs);
      fail();
    } catch (java.io.IOException e) {
      assertEquals("Syntax error line 7: obj", e.getMessage());
    }
  }

  @Test
  public void resultSetComesBackAsDataSet() throws Exception {
    // The nanoTime suffix gives each run its own in-memory H2 database.
    Connection con = DriverManager.getConnection("jdbc:h2:mem:uo" + System.nanoTime());
    Statement st = con.createStatement();
    st.execute("CREATE TABLE T(Id INT, Name VARCHAR(20))");
    st.execute("INSERT INTO T VALUES(1,'one'),(2,'two'),(3,'three')");
    UserObject uo = new UserObject(st, "st");
    ESDBDataSet set = (ESDBDataSet)uo.invoke(
      "call r [st.executeQuery(\"SELECT Id, Name FROM T ORDER BY Id\")]", 1, new Hashtable());
    assertTrue(set.dataAvailable());
    set.setBoundaries(2, 2);
    assertTrue(set.next());
    assertEquals("two", set.getTuple().get("name"));
    // Column lookups match whatever the case, and the INT column reads back as the string "2".
    assertEquals("2", set.getTuple().get("ID"));
    assertFalse(set.next());
    set.close();
    // Closing the set also closes the Statement that produced it, but not its Connection.
    assertTrue(st.isClosed());
    assertFalse(con.isClosed());
    con.close();
  }
}

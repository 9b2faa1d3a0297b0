package org.pelvera.util;

/**
 * Maps the logical table and field names of the code to the physical ones of the database, from
 * the optional keys dbmap.&lt;table&gt; and dbmap.&lt;table&gt;.&lt;field&gt;.
 */
public class ESDbMapper {

  ShopConfiguration conf_;

  public ESDbMapper(ShopConfiguration conf) {
    conf_ = conf;
  }

  public String getTable(String table) {
    return lookup("dbmap." + table, table);
  }

  public String getField(String table, String field) {
    return lookup("dbmap." + table + "." + field, field);
  }

  String lookup(String key, String name) {
    try {
      String s = conf_.get(key);
      return s == null ? name : s;
    } catch (Exception e) {
      return name;
    }
  }
}

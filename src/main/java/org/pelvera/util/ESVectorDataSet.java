package org.pelvera.util;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A data set over the elements of a Vector. An element that is not an ESDataTuple is given as a
 * tuple whose every key reads the element's text. Positions are 1-based, as in
 * setBoundaries(low, high); high below low means no upper bound.
 */
public class ESVectorDataSet implements ESDataSet {

  Vector v_;
  int low_;
  int high_ = -1;
  int idx_;

  /**
   * first: the position of the first element shown.
   */
  public ESVectorDataSet(int first, Vector v) {
    v_ = v;
    low_ = first - 1;
    idx_ = low_ - 1;
  }

  public void open() throws SQLException {
    idx_ = low_ - 1;
  }

  public boolean next() throws SQLException {
    if (high_ >= low_ && idx_ >= high_) return false;
    if (idx_ + 1 >= v_.size()) return false;
    idx_++;
    return true;
  }

  public boolean dataAvailable() throws SQLException {
    return v_.size() > low_;
  }

  public ESDataTuple getTuple() throws SQLException {
    if (idx_ < low_ || idx_ >= v_.size()) return null;
    final Object o = v_.elementAt(idx_);
    if (o instanceof ESDataTuple) return (ESDataTuple)o;
    return new ESDataTuple() {
      public String get(String name) {
        return o == null ? null : o.toString();
      }
    };
  }

  public void close() throws SQLException {
    idx_ = low_ - 1;
  }

  public boolean isTransient() {
    return false;
  }

  public void setBoundaries(int low, int high) throws SQLException {
    low_ = low <= 0 ? 0 : low - 1;
    high_ = high - 1;
    idx_ = low_ - 1;
  }
}

/*
 * Holds one statistics entry: a name, the store it belongs to and a start time set at
 * construction, plus end and last times that stay 0 until their setters run. Its fields are
 * public, and the comparator and data set read them directly.
 */
package com.solvarel.mgmt;

public class ESStat {

  public long   startDate = 0;
  public long   endDate   = 0;
  public long   lastDate  = 0;
  public String name      = null;
  public String store     = null;
  
  public ESStat(long sDate, String n, String s) {
    startDate = sDate;
	name      = n;
	store	  = s;
  }

  public void setEndDate(long eDate) {
    endDate = eDate;
  }
  
  public void setLastDate(long eDate) {
    lastDate = eDate;
  }
  
  public long getStartDate() {
     return startDate;
   }
   
   public long getEndDate() {
     return endDate;
   }
  
   public long getLastDate() {
     return lastDate;
   }
   
   public String getName() {
     return name;
   }
}

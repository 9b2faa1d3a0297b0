/*
 * Orders ESStat entries for the statistics listing and for trimming. The column chosen at
 * construction selects startDate, endDate, lastDate or name. The direction "haut" gives descending
 * order, and any other value gives ascending. For lastDate the times are not taken from the
 * entries but read live from each client's MBean on every comparison.
 */
package com.solvarel.mgmt;

import com.solvarel.base.ESStoreManager;

import java.util.Comparator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Basic comparator usable on a Vector 
 *
*/
public class StatComparator implements Comparator {
    /**
     * column and direction are matched with compareTo, so case matters. A null column or direction
     * makes compare throw.
     */
    String column   = null;
    MBeanServer server = null;
    String direction   = null;

    public StatComparator(String col, MBeanServer s, String ordre)   {
        super();
		column = col;
        server = s;
		direction = ordre;
    }

    public int compare( Object o1, Object o2 ) {
        if (( o1 != null ) && ( o2 != null ))     {
            ESStat  estat1 = (ESStat)o1;
            ESStat  estat2 = (ESStat)o2;
			if (column.compareTo("startDate") == 0) {
			    // With "haut", a start of 5 against 9 returns 1, so the later start sorts first.
			    // In ascending order it returns -1, so the earlier start sorts first.
			    if (direction.compareTo("haut") == 0) {
			        if (estat1.startDate == estat2.startDate) return 0;
				    if (estat1.startDate < estat2.startDate) return 1;
				    else return -1;
				}
				else {
				    if (estat1.startDate == estat2.startDate) return 0;
				    if (estat1.startDate > estat2.startDate) return 1;
				    else return -1;
				}
			}
			else if (column.compareTo("endDate") == 0) {
			    if (direction.compareTo("haut") == 0) {
			        if (estat1.endDate == estat2.endDate) return 0;
				    if (estat1.endDate < estat2.endDate) return 1;
				    else return -1;
				}
				else {
				    if (estat1.endDate == estat2.endDate) return 0;
				    if (estat1.endDate > estat2.endDate) return 1;
				    else return -1;
				}
			}
			else if (column.compareTo("lastDate") == 0) {
			    // The entries' own lastDate fields are ignored. Each comparison makes two client
			    // lookups and two MBean reads, so sorting n entries repeats this many times.
			    long time1 = 0;
                long time2 = 0;
                try {
		  			ObjectName mbeanObjectName1 = (ObjectName)(ESStoreManager.getAdmin().getClients().get(estat1.getName()));
		  			ObjectName mbeanObjectName2 = (ObjectName)(ESStoreManager.getAdmin().getClients().get(estat2.getName()));
                    Long t1 = (Long)server.getAttribute(mbeanObjectName1, "Lastaccess");
                    Long t2 = (Long)server.getAttribute(mbeanObjectName2, "Lastaccess");
                    time1 = t1.longValue();
					time2 = t2.longValue();
                }
                catch (Exception e) {e.printStackTrace();}
			    if (direction.compareTo("haut") == 0) {
			        if (time1 == time2) return 0;
				    if (time1 < time2) return 1;
				    else return -1;
				}
				else {
				    if (time1 == time2) return 0;
				    if (time1 > time2) return 1;
				    else return -1;
				}
			}
			else if (column.compareTo("name") == 0) {
			    if (direction.compareTo("haut") == 0) {
                    // Names use String.compareTo, so case matters and a null name throws. "haut"
                    // negates the result to give descending order.
                    return (-estat1.name.compareTo(estat2.name));
				}
				else {
                    return (estat1.name.compareTo(estat2.name));
				}
			}
			// An unknown column makes every pair equal. Collections.sort is stable, so the input
			// order is kept.
			return 0;
		}
        // If either object is null, the result is 1 whatever the argument order.
        return 1;
    }
}

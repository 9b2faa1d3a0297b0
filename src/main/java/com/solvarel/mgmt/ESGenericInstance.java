/*
 * Holds the MBean server and object name that the instance classes query for their attributes.
 */
package com.solvarel.mgmt;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ESGenericInstance {
	public MBeanServer server;
	public ObjectName mbeanObjectName;
	

	public ESGenericInstance(ObjectName mbeanObjectName, MBeanServer server) {
		this.server = server;
		this.mbeanObjectName = mbeanObjectName;
	}
}

/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry
 * serves: the options the app sets on LocationClient. The stand-in client
 * reads the last known fix once, so these are only kept.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

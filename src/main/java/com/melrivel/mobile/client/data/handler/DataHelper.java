/*
 * Builds a fresh handler chain on every call, memory then local then HTTP, and returns its head.
 */
package com.melrivel.mobile.client.data.handler;

public class DataHelper {
	public static AbstractDataHandler getDataHandler() {
		HttpDataHandler httpDataHandler = new HttpDataHandler();
		LocalDataHandler localDataHandler = new LocalDataHandler(httpDataHandler);
		MemoryDataHandler memoryDataHandler = new MemoryDataHandler(localDataHandler);
		return memoryDataHandler;
	}
}

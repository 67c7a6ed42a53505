/*
 * Methods a paged list screen supplies: start a request, read its JSON result, refresh the rows
 * and set up the empty view.
 */
package com.melrivel.mobile.client.ui.base;

import com.melrivel.mobile.client.data.handler.AbstractDataHandler;
import com.melrivel.mobile.client.data.handler.DataCallBack;

import org.json.JSONObject;

public interface IBaseList {
	public void getData(AbstractDataHandler handler, DataCallBack callBack);
	
	public void onGotData(JSONObject res) throws Exception;

	public void reloadData();
	
	public void setEmptyView();
}

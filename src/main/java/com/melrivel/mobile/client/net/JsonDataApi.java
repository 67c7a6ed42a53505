/*
 * Thin helpers around org.json and Gson. They parse text into a JSONObject or JSONArray, and they
 * map JSON objects onto classes by turning each object back into text for a default Gson instance
 * to read.
 */
package com.melrivel.mobile.client.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:  将服务器端返回的数据转换成数据字典对象
 */
public class JsonDataApi {

	public final static JsonDataApi jsonDataApi = new JsonDataApi();

	public static JSONObject getObject(String json) throws JSONException, Exception {
		return new JSONObject(json);
	}

	public static JSONArray getArray(String json) throws JSONException, Exception {
		return new JSONArray(json);
	}

	/**
	 * 
	 * 说明 : json转成实体对象(无对象)
	 * 
	 * @param jb
	 *            json对象
	 * @param className
	 *            传入的对象
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T jsonToObject(JSONObject jb, Class<?> className) throws Exception {
		// Throws unless className can be built through an accessible no-argument constructor; the
		// object returned is the one Gson produces.
		Object obj = className.newInstance();
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		obj = gson.fromJson(jb.toString(), (Class<T>) className);
		return (T) obj;
	}

	/**
	 * 
	 * 说明 : json转成对象集合(无对象)
	 * 
	 * @param jsonArray
	 *            json数组
	 * @param className
	 *            传入的对象
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> jsonToList(JSONArray jsonArray, Class<?> className) throws Exception {
		List<T> obj = new ArrayList<T>();
		GsonBuilder gb = new GsonBuilder();
		Gson gson = gb.create();
		JSONObject jb;
		T t;
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element must be a JSON object, or getJSONObject throws; an empty array gives an
			// empty list.
			jb = jsonArray.getJSONObject(i);
			t = (T) gson.fromJson(jb.toString(), (Class<T>) className);
			obj.add(t);
		}

		return obj;
	}
}

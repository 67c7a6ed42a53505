/*
 * Base list adapter over a List the caller keeps. Count, item and id come straight from that list,
 * getView hands off to the subclass's getTheView, and append and clear change the list and then
 * notify the view.
 */
package com.melrivel.mobile.client.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类。保存调用者传入的列表对象本身（不复制），
 * 调用者向该列表追加数据后调用 notifyDataSetChanged 即可刷新。
 */
public abstract class DataAdapter<T> extends BaseAdapter {

	protected Context context;

	private List<T> list;

	public DataAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so a row's id changes when rows before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getTheView(position, convertView, parent);
	}

	/**
	 * 生成或复用第 position 行的视图
	 */
	public abstract View getTheView(int position, View convertView, ViewGroup parent);

	/**
	 * 追加数据并刷新
	 */
	public void append(List<T> data) {
		// Null data throws here, before any refresh happens.
		list.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 清空数据并刷新
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
}

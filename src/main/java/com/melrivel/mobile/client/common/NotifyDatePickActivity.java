/*
 * Single-choice list screen: the options and the current index come in as extras and
 * SimpleSingleSelectionAdapter shows them. Its click callback finishes the screen with the picked
 * index.
 */
package com.melrivel.mobile.client.common;

import android.content.Intent;
import android.widget.ListView;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.adapter.SimpleSingleSelectionAdapter;
import com.melrivel.mobile.client.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 单选列表界面
 * Lists "param_option_array" with "param_current_index" checked (none when absent); a pick
 * finishes with RESULT_OK and the picked position under "param_current_index".
 */
public class NotifyDatePickActivity extends BaseActivity {

	private ListView listView;

	@Override
	public void initView() {
		setContentView(R.layout.notify_date_pick);
		listView = (ListView) findViewById(R.id.date_pick_list);
	}

	@Override
	public void initData() {
		// The option array extra is required, because Arrays.asList fails on a null array.
		String[] options = getIntent().getStringArrayExtra("param_option_array");
		int current = getIntent().getIntExtra("param_current_index", -1);
		// Arrays.asList gives a fixed-size view, so the copy into an ArrayList lets the adapter's
		// list grow or shrink.
		SimpleSingleSelectionAdapter adapter = new SimpleSingleSelectionAdapter(this,
				new ArrayList<String>(Arrays.asList(options)), current);
		adapter.setOnItemClickListener(new SimpleSingleSelectionAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent data = new Intent();
				// The position is the row index in the options array, for example 2 for the third
				// option.
				data.putExtra("param_current_index", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void setupActionBar() {
		setActionBarTitle(getIntent().getStringExtra("param_title"));
	}
}

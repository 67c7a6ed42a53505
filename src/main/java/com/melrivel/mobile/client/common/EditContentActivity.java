/*
 * Text editor screen: the title and the starting text come from the Intent, and the confirm button
 * returns the trimmed text. setupActionBar stores the title that the button later compares against
 * the feedback title, so it must run before any click.
 */
package com.melrivel.mobile.client.common;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melrivel.mobile.client.R;
import com.melrivel.mobile.client.ui.base.BaseActivity;

/**
 * 文本编辑界面：订单备注与意见反馈
 * Shows PARAM_TITLE and edits PARAM_CONTENT; confirm returns the text under PARAM_CONTENT with
 * RESULT_OK. Opened with the feedback title, it also broadcasts MESSAGE_ACTION with the text,
 * which AccountLogined submits.
 */
public class EditContentActivity extends BaseActivity {

	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_CONTENT = "param_content";

	private EditText contentText;
	private String title;

	@Override
	public void initView() {
		setContentView(R.layout.edit_content);
		contentText = (EditText) findViewById(R.id.edit_content_et);
	}

	@Override
	public void initData() {
		String content = getIntent().getStringExtra(PARAM_CONTENT);
		if (content != null) {
			contentText.setText(content);
			// Puts the cursor at the end of the given text.
			contentText.setSelection(content.length());
		}
	}

	@Override
	public void setListener() {
		findViewById(R.id.edit_content_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are cut, so text made only of spaces comes back as
				// an empty string.
				String content = contentText.getText().toString().trim();
				// Only the feedback editor sends its text on; an order remark is only returned.
				if (getString(R.string.accountmgr_txt_sugg).equals(title)) {
					Intent msg = new Intent(MESSAGE_ACTION);
					msg.putExtra(PARAM_CONTENT, content);
					sendBroadcast(msg);
				}
				// The result is set in both cases. With no PARAM_TITLE extra the title is null,
				// and only this result goes out.
				Intent data = new Intent();
				data.putExtra(PARAM_CONTENT, content);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void setupActionBar() {
		title = getIntent().getStringExtra(PARAM_TITLE);
		setActionBarTitle(title);
	}
}

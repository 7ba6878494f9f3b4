/*
 * Shows a text editor filled from the "content" extra. On confirm it returns the text as
 * "word_content" and its length as "item_word_count" with RESULT_OK. Input is capped at 10000 less
 * the caller's "list_word_count" extra, so the editor and the caller's list together stay within
 * 10000 characters. The left title button hides the keyboard and closes without setting a result.
 */
package com.dravivan.basePro.module.word;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.baseui.R;
import com.dravivan.component.TitleModule;

public class InputTextActivity extends SecondaryActivity {
	
	public static final int REQ_CODE = 200;
	
	private EditText inputWord;
	
	private int mEditWordcount;

	// 列表文字总数
	private int mListWordCount;

	// 最多字数
	private static final int MAX_INPUT_LENTH = 10000;
	
	private TitleModule titlemodule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_input_text);
		
		initViews();
		showSoftKeyboard();
	}
	
	private void initViews() {
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.input_word));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				finish();
			}
		});
		titlemodule.showActionRightText(true);
		titlemodule.setActionRightText(getString(R.string.sure));
		titlemodule.setRightEvent(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text shows a tip and keeps the activity open instead of returning.
				if (TextUtils.isEmpty(inputWord.getText().toString())) {
					showAlertConfirmTip(getString(R.string.please_input_word), null);
				} else
					finishActivity();
			}
		});
		
		inputWord = (EditText) findViewById(R.id.input_word);
		String content = getIntent().getStringExtra("content");
		inputWord.setText(content);
		// Puts the cursor after the prefilled text; it is skipped on null because length() would
		// throw.
		if (content != null)
			inputWord.setSelection(content.length());

		mListWordCount = getIntent().getIntExtra("list_word_count", 0);

		// For example, a list_word_count of 3000 leaves a cap of 7000 characters; with no extra,
		// the default 0 gives the full 10000.
		inputWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_INPUT_LENTH - mListWordCount) });
	}
	
	protected void finishActivity() {
		hideSoftKeyboard();
		Intent in = new Intent();
		in.putExtra("word_content", inputWord.getText().toString());

		mEditWordcount = inputWord.getText().toString().length();

		in.putExtra("item_word_count", mEditWordcount);
		
		setResult(RESULT_OK, in);
		finish();
	}
}

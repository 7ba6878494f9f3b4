package com.rm.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;

/**
 * The code scan screen. The decoded text goes back to the caller as the extra "result"
 * (RESULT_OK). Where no camera frames come, the code is typed into the text field and sent
 * back with the button.
 */
public class ZBarCaptureActivity extends SecondaryActivity {

	public static final String RESULT = "result";

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbar_capture);
		new TitleSecondModule(findViewById(R.id.title_container), this, null)
				.setActionTitle(getString(R.string.scan_title));
		codeText = (EditText) findViewById(R.id.scan_code_text);
		findViewById(R.id.scan_code_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDecoded(codeText.getText().toString().trim());
			}
		});
	}

	/** Hands a decoded code to the caller; empty text is not a code. */
	private void onDecoded(String code) {
		if (TextUtils.isEmpty(code)) {
			showTip(getString(R.string.scan_code_empty));
			return;
		}
		setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT, code));
		finish();
	}
}

package com.alritor.music;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alritor.cloudmusicplayer.premium.R;

/**
 * Shows the page at the "KEY_SHOW_URL" extra under the "KEY_HEADER" text. Links open inside the
 * page view.
 */
public class ShowUrlActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_url);
		TextView tvHeader = (TextView) findViewById(R.id.tv_header);
		tvHeader.setTypeface(boldFont);
		tvHeader.setText(getIntent().getStringExtra("KEY_HEADER"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, followed links load in this view instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("KEY_SHOW_URL");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back closes this page rather than asking to exit the app
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Opens the given url inside the app under the given title. Only the back arrow is wired, and it
 * closes the screen.
 */
package com.pelvarel.kaidanbao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;

/** Shows the page of the "url" extra under the "title" extra. */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.img_common_back_other).setOnClickListener(this);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_common_back_other) {
            finish();
        }
    }
}

package com.brivato.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;

/**
 * Shows the help page that the "htmlpath" extra names: a page in the app's assets, or a full URL.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);
        String htmlPath = getIntent().getStringExtra("htmlpath");
        if (!htmlPath.contains("://")) {
            htmlPath = "file:///android_asset/" + htmlPath;
        }
        WebView webView = initSetWebView((WebView) findViewById(R.id.web), true);
        webView.loadUrl(htmlPath);
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationStone.getInstance().finishActivity();
            }
        });
    }
}

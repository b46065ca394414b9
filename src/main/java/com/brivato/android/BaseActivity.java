package com.brivato.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivato.ApplicationStone;
import com.gjsglk.gogj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.stone.tools.DeviceUtils;
import com.stone.tools.NetworkUtils;

import java.io.File;

/**
 * Base of every screen: registers it with the application's stack and holds what the screens
 * share (the image loader and its options, the language, the web view set-up).
 */
public class BaseActivity extends Activity {
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions options_default;
    public DisplayImageOptions options_dwg;
    /** The language of the device's locale, e.g. "zh" or "en". */
    public String mLanguage;
    /** The progress dialog shown while a drawing is saved. */
    public ProgressDialog mSaveDialog;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationStone.getInstance().addActivity(this);
        mLanguage = DeviceUtils.getLanguage();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options_default = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();
        options_dwg = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.file_icon_dwg)
                .showImageForEmptyUri(R.drawable.file_icon_dwg)
                .showImageOnFail(R.drawable.file_icon_dwg).cacheInMemory(true).build();
    }

    @Override
    protected void onDestroy() {
        ApplicationStone.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Tells whether the network can be used; the network disks' screens tell the user too. */
    public boolean showNetworkState() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    /** Hides the soft keyboard. */
    public void closeInputMethod() {
        View view = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Sets the web view up to show pages in itself, with JavaScript when asked. */
    public WebView initSetWebView(WebView webView, boolean javaScript) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(javaScript);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient());
        mWebView = webView;
        return webView;
    }

    /** Drops what the last set-up web view has cached. */
    public void clearWebViewCache() {
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    /**
     * Drops the drawing's thumbnail (the engine's GetTempPath() + file name + ".bmp") and the image
     * loader's copy of it, so that a new one is made and shown.
     */
    public void clearThumbnailPic(String filePath) {
        File thumbnail = new File(ApplicationStone.getInstance().getAppTempPath()
                + new File(filePath).getName() + ".bmp");
        thumbnail.delete();
        if (imageLoader.isInited()) {
            String uri = "file://" + thumbnail.getPath();
            MemoryCacheUtils.removeFromCache(uri, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, imageLoader.getDiskCache());
        }
    }
}

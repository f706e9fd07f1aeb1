/*
 * Shows a fixed Baidu mobile map page in a WebView, with a progress indicator that is dismissed
 * once the page finishes loading. onCreate shows the progress, creates the handler, and then
 * configures and loads the WebView. The chrome client posts message 1 when progress reaches 100,
 * and the handler then cancels the progress. The back key steps back through the WebView history
 * before it closes the activity.
 */
package com.evvovio.appplatform.common.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.txds.R;

public class MapWebActivity extends BaseActivity {

    private WebView webView;
    private final static String URL = "http://map.baidu.com/mobile/webapp/index/index/foo=bar/tab=place/?bd_page_type=1&entry=&from=0&layout=2&pu=sz%401514_1514&ssid=0&third_party=wap_redirect&through=n&uid=0&fromhash=1&qq-pf-to=pcqq.c2c";
    private Handler handler;

    /**
     * Zoom controls, a wide viewport and overview mode let the page fit the screen width and still
     * be zoomed.
     */
    private void init(){
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
    private void showWeb(){
        webView.loadUrl(URL);
        webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int progress) {
         // Each time progress reaches 100, message 1 is sent, so cancelProgress can run more than
         // once.
         if (progress == 100) {
                 handler.sendEmptyMessage(1);
             }
             super.onProgressChanged(view, progress);
         }
        });
        // This load runs after the chrome client is set, so its progress reaches the listener.
        webView.loadUrl(URL);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_webview);
        super.onCreate(savedInstanceState);
        super.setTitleText(R.string.map);
        super.setLeftButton();
        showProgress();
        // Created before init and showWeb so it exists when the chrome client posts its message;
        // any message other than 1 is ignored.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                    case 1:
                        cancelProgress();
                        break;
                    default:
                        break;
                    }
                }
                super.handleMessage(msg);
            }
        };
        init();
        showWeb();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: it goes back a page while the WebView has history and
        // otherwise finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

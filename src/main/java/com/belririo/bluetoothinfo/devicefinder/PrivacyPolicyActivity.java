/*
 * Shows a web page in a full-screen WebView with no title bar, with a Lottie loading animation
 * that stays visible until a finished page reports full progress. Opening the screen sets
 * IS_SHOW_APP_OPEN_AD to false, and leaving with back sets it to true again before finishing with
 * the app's exit transition. Links the page follows are loaded inside the same WebView.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airbnb.lottie.LottieAnimationView;

public class PrivacyPolicyActivity extends Activity {

    String TAG = "PrivacyPolicyActivity ::";
    LottieAnimationView lottie_anim_view;
    protected WebView privacy_webView;
    WebSettings mWebSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(PrivacyPolicyActivity.this);
        // Window features must be requested before any content is set, which is why this comes
        // before SetContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_privacy_policy);
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = false;

        lottie_anim_view = findViewById(R.id.loading_animation);
        // The view is hidden and then shown again at once by ShowLoadingView, so the animation
        // ends up visible while the page loads.
        lottie_anim_view.setVisibility(View.GONE);
        ShowLoadingView();

        privacy_webView = findViewById(R.id.privacy_webView);
        mWebSetting = privacy_webView.getSettings();
        // The client is set before loadUrl so that the first page's callbacks reach
        // MyWebViewClient.
        privacy_webView.setWebViewClient(new MyWebViewClient());
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setAllowFileAccess(true);
        mWebSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setBuiltInZoomControls(true);
        privacy_webView.loadUrl("https://policy-site.example/home");
    }


    private void ShowLoadingView() {
        if (lottie_anim_view != null) {
            lottie_anim_view.setVisibility(View.VISIBLE);
        }
    }

    private void HideLoadingView() {
        if (lottie_anim_view != null) {
            lottie_anim_view.setVisibility(View.GONE);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the new url in this same view and returns true, so navigation stays inside the
            // WebView.
            Log.e(TAG, "Loading Page start...");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG, "Loading Page finish...");

            // If the page finishes before progress reads 100, the animation stays visible.
            if (privacy_webView.getProgress() == 100) {
                HideLoadingView();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onBackPressed() {
        PreviousScreen();
    }

    private void PreviousScreen() {
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        finish();
        AppManagerClass.overridePendingTransitionExit(PrivacyPolicyActivity.this);
    }
}

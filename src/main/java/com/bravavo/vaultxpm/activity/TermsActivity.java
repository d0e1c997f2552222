/*
 * Shows the terms of use from a bundled HTML asset in a WebView under a toolbar. Its back arrow
 * closes the screen.
 */
package com.bravavo.vaultxpm.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.bravavo.vaultxpm.R;

public class TermsActivity extends BaseActionbarActivity{

    private Toolbar mToolbar;
    private WebView mTermsWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initViews();
        initSystemBar();
        setClassName(getLocalClassName());
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.terms_toolbar);
        mTermsWebView = (WebView) findViewById(R.id.terms_webview);
        setSupportActionBar(mToolbar);
        // From KitKat on, the toolbar is padded by the base class's status bar height so its
        // content sits below the status bar.
        if(Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT){
            mToolbar.setPadding(0, mStatusBarHeight,0,0);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_tems_of_use);
        // Back arrow simply finishes this activity; there is no other navigation.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermsActivity.this.finish();
            }
        });
        // Loads from the app's packaged assets, so no network is needed.
        mTermsWebView.loadUrl("file:///android_asset/test.html");
    }

}

/*
 * Shows a full-screen guide layout over the site login view and reports its page name to analytics
 * through BaseActionbarActivity.
 */
package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.view.View;

import com.bravavo.vaultxpm.R;

/**
 * One-time guide over the site login view. A tap anywhere closes it.
 */
public class GuideSecretViewActivity extends BaseActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_secret_view);
        findViewById(R.id.guide_secret_view_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the closing uses the fade pair instead of the
                // default window animation.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        setClassName(getLocalClassName());
    }
}

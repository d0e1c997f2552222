package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;

/**
 * One-time guide over the password generator, showing the password it was given as "pwd".
 * A tap anywhere closes it.
 */
public class GuidePwdGenActivity extends BaseActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pwd_gen);
        ((TextView) findViewById(R.id.guide_pwd_gen_pwd)).setText(getIntent().getStringExtra("pwd"));
        findViewById(R.id.guide_pwd_gen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the guide fades out instead of using the default
                // transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        setClassName(getLocalClassName());
    }
}

package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.event.UrlLaunchEvent;
import com.bravavo.vaultxpm.event.VaultLaunchClickEvent;
import com.bravavo.vaultxpm.fragment.BrowserFragment;
import com.bravavo.vaultxpm.fragment.SettingsFragment;
import com.bravavo.vaultxpm.fragment.VaultFragment;

import de.greenrobot.event.EventBus;

/**
 * The logged-in home: the vault list, the browser and the settings, switched by a row of three
 * tabs. All three fragments are added when the activity is made and then only shown or hidden, so
 * each one's EventBus subscribers hear what the other screens post while this activity lives.
 */
public class MainActivity extends BaseActionbarActivity implements View.OnClickListener {

    private static final int TAB_VAULT = 0;
    private static final int TAB_BROWSER = 1;
    private static final int TAB_SETTINGS = 2;
    private static final String[] TAGS = {"vault", "browser", "settings"};

    private Button[] mTabs;
    /**
     * Indexed by the TAB_ constants, in the same order as TAGS and mTabs.
     */
    private Fragment[] mFragments = new Fragment[TAGS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Fragments kept by the system across a re-creation are reused, not added again.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            mFragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (mFragments[i] == null) {
                mFragments[i] = i == TAB_VAULT ? new VaultFragment()
                        : i == TAB_BROWSER ? new BrowserFragment() : new SettingsFragment();
                ft.add(R.id.main_container, mFragments[i], TAGS[i]);
            }
        }
        // Committed before showTab. Transactions run in commit order, so the show and hide calls
        // apply to fragments that are already added.
        ft.commit();
        showTab(TAB_VAULT);
        // Registered for the whole life of the activity and unregistered in onDestroy, so launch
        // events still arrive while the vault tab is shown.
        EventBus.getDefault().register(this);
        setClassName(getLocalClassName());
    }

    private void initViews() {
        mTabs = new Button[]{(Button) findViewById(R.id.main_tab_vault),
                (Button) findViewById(R.id.main_tab_browser),
                (Button) findViewById(R.id.main_tab_settings)};
        for (Button tab : mTabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_tab_vault:
                showTab(TAB_VAULT);
                break;
            case R.id.main_tab_browser:
                showTab(TAB_BROWSER);
                break;
            case R.id.main_tab_settings:
                showTab(TAB_SETTINGS);
                break;
        }
    }

    /** Shows one tab's fragment and hides the others. */
    private void showTab(int tab) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == tab) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
            // The selected tab's label takes the primary color and the others turn grey.
            mTabs[i].setTextColor(getResources().getColor(i == tab ? R.color.colorPrimary : R.color.text_grey));
        }
        ft.commit();
    }

    /** A vault row's "launch": the browser is shown and then given the row. */
    public void onEventMainThread(VaultLaunchClickEvent event) {
        // The browser tab is shown first. Its fragment was only ever hidden, never removed, so it
        // is still there to receive the post.
        showTab(TAB_BROWSER);
        EventBus.getDefault().post(new UrlLaunchEvent(event.getPosition()));
    }
}

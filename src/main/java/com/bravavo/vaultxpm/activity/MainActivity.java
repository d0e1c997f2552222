package com.bravavo.vaultxpm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
 * tabs. Each fragment is added once, on first use, and then only shown or hidden, since the
 * fragments register with EventBus when their view is made and unregister only when destroyed.
 */
public class MainActivity extends BaseActionbarActivity implements View.OnClickListener {

    private static final int TAB_VAULT = 0;
    private static final int TAB_BROWSER = 1;
    private static final int TAB_SETTINGS = 2;
    private static final String[] TAGS = {"vault", "browser", "settings"};

    private Button[] mTabs;
    private Fragment[] mFragments = new Fragment[TAGS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Fragments kept by the system across a re-creation are reused, not added again.
        for (int i = 0; i < TAGS.length; i++) {
            mFragments[i] = getSupportFragmentManager().findFragmentByTag(TAGS[i]);
        }
        showTab(TAB_VAULT);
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

    /**
     * Shows one tab's fragment, adding it the first time, and hides the others. The transaction
     * runs at once, so a fragment just added has its view (and its EventBus registration) on return.
     */
    private void showTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mFragments[tab] == null) {
            mFragments[tab] = tab == TAB_VAULT ? new VaultFragment()
                    : tab == TAB_BROWSER ? new BrowserFragment() : new SettingsFragment();
            ft.add(R.id.main_container, mFragments[tab], TAGS[tab]);
        }
        for (int i = 0; i < mFragments.length; i++) {
            if (mFragments[i] != null) {
                if (i == tab) {
                    ft.show(mFragments[i]);
                } else {
                    ft.hide(mFragments[i]);
                }
            }
            mTabs[i].setTextColor(getResources().getColor(i == tab ? R.color.colorPrimary : R.color.text_grey));
        }
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * A vault row's "launch": the browser is shown (made first if need be) and then given the row.
     */
    public void onEventMainThread(VaultLaunchClickEvent event) {
        showTab(TAB_BROWSER);
        EventBus.getDefault().post(new UrlLaunchEvent(event.getPosition()));
    }
}

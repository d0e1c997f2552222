/*
 * Shows the app's settings screen and sends each row tap to a screen, a dialog or an outside app.
 * onCreateView inflates the layout, and initViews fills the account, pattern lock and auto lock
 * labels from stored preferences and makes this fragment the click listener of every row. onClick
 * then dispatches on the tapped row's view id. The "lockstate" and "autolockindex" preferences are
 * both read and written here, so the labels follow them. The pattern label also follows
 * PatternLockCheckChangedEvent posts, which reach onEvent while the view exists. Changing an
 * active pattern needs the current one confirmed first, and onActivityResult finishes that step.
 */
package com.bravavo.vaultxpm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.BrowserSettingsActivity;
import com.bravavo.vaultxpm.activity.ChangePwdActivity;
import com.bravavo.vaultxpm.activity.ConfirmLockActivity;
import com.bravavo.vaultxpm.activity.SetLockActivity;
import com.bravavo.vaultxpm.activity.TermsActivity;
import com.bravavo.vaultxpm.event.PatternLockCheckChangedEvent;
import com.bravavo.vaultxpm.utils.DeviceUtils;
import com.bravavo.vaultxpm.utils.PatternLockUtils;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.Utils;
import com.bravavo.vaultxpm.views.materialdialog.AlertDialogWrapper;
import com.bravavo.vaultxpm.views.materialdialog.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private static final int SET_PATTERN_CODE = 1;

    /**
     * Request code for the confirm step; onActivityResult matches it before it opens
     * SetLockActivity.
     */
    private static final int CONFIRM_PATTERN = 2;

    /**
     * Application context taken in onCreateView; here it is used only for the username preference
     * read.
     */
    private Context mContext;
    /**
     * Bound in initViews; each RelativeLayout is a settings row whose click goes to onClick, and
     * each TextView shows a current value.
     */
    private TextView mAccount;
    private RelativeLayout mPatternLayout;
    private TextView mPatternLockState;
    private RelativeLayout mAutoLockLayout;
    private TextView mAutoLockState;
    private RelativeLayout mChangePwd;
    private RelativeLayout mBrowserSettings;
    private RelativeLayout mReviewSettings;
    private RelativeLayout mSupportSettings;
    private RelativeLayout mTerms;
    private LinearLayout mSettingsLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_settings, container, false);
        mContext = getActivity().getApplicationContext();

        initViews(view);
        // Registered with each view and unregistered in onDestroyView, so a recreated view
        // registers once again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    private void initViews(View view) {

        mAccount = (TextView) view.findViewById(R.id.frag_settings_user_name);
        mPatternLayout = (RelativeLayout) view.findViewById(R.id.pattern_lock_setting);
        mPatternLockState = (TextView) view.findViewById(R.id.pattern_lock_stat);
        mAutoLockLayout = (RelativeLayout) view.findViewById(R.id.auto_lock_time_settings);
        mAutoLockState = (TextView) view.findViewById(R.id.auto_lock_time_state);
        mChangePwd = (RelativeLayout) view.findViewById(R.id.change_pwd);
        mBrowserSettings = (RelativeLayout) view.findViewById(R.id.browser_setting);
        mReviewSettings = (RelativeLayout) view.findViewById(R.id.review_settings);
        mSupportSettings = (RelativeLayout) view.findViewById(R.id.frag_setting_support);
        mSettingsLayout = (LinearLayout) view.findViewById(R.id.frag_setting_layout);
        mTerms = (RelativeLayout) view.findViewById(R.id.terms_of_use);


        // The stored username defaults to an empty string when none was saved; Utils.starString
        // turns it into the text that is shown.
        String savedUsername = PreferenceUtils.getString("savedUsername", "", mContext);
        String accountName = Utils.starString(savedUsername);
        mAccount.setText(accountName);

        // This label reads only the stored flag, while onEvent also requires that a pattern is
        // saved before it shows ON.
        boolean patternlock = PreferenceUtils.getBoolean("lockstate", false, getContext());

            mPatternLockState.setText(patternlock ? "ON" : "OFF");

        // Index 1 is the default when nothing is stored, and it picks the entry of
        // R.array.auto_lock at that position; the stored index must stay within that array's
        // length, which onAutoLockClick keeps by storing the dialog's chosen position.
        int autoLockIndex = PreferenceUtils.getInt("autolockindex", 1, getContext());
        mAutoLockState.setText(getResources().getStringArray(R.array.auto_lock)[autoLockIndex]);

        // All seven rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        mPatternLayout.setOnClickListener(this);
        mAutoLockLayout.setOnClickListener(this);
        mChangePwd.setOnClickListener(this);
        mBrowserSettings.setOnClickListener(this);
        mReviewSettings.setOnClickListener(this);
        mSupportSettings.setOnClickListener(this);
        mTerms.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Ids that are not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.pattern_lock_setting: {

                boolean patternlock = PreferenceUtils.getBoolean("lockstate", false, getContext());
                // With no saved pattern or the lock turned off, the set-lock screen opens
                // directly; otherwise the current pattern is confirmed first, and only a RESULT_OK
                // from that confirm opens SetLockActivity.
                if (!PatternLockUtils.hasPattern(getContext()) || !patternlock) {
                    startActivity(new Intent(getActivity(), SetLockActivity.class));
                } else {
                    startActivityForResult(new Intent(getActivity(), ConfirmLockActivity.class), CONFIRM_PATTERN);
                }

                break;
            }
            case R.id.auto_lock_time_settings:
                onAutoLockClick();
                break;
            case R.id.change_pwd:
                startActivity(new Intent(getActivity(), ChangePwdActivity.class));
                break;
            case R.id.browser_setting:
                  startActivity(new Intent(getActivity(), BrowserSettingsActivity.class));
                break;
            case R.id.review_settings:
                rate();
                break;
            case R.id.frag_setting_support:
                // Opens a mail app with this subject and a body of device details; when no mail
                // app handles it, nothing happens.
                composeEmail("support@helpdesk.example", "Android VaultX Password Manager Support");
                break;
            case R.id.terms_of_use:
                startActivity(new Intent(getActivity(), TermsActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Shows the auto lock choices as a single-choice list with the stored index preselected (1
     * when unset), and stores the pick twice: the position as "autolockindex" and a duration in
     * seconds as "autolockseconds".
     */
    private void onAutoLockClick() {
        final int index = PreferenceUtils.getInt("autolockindex", 1, getContext());

        new MaterialDialog.Builder(getContext())
                .title("Auto Lock")
                .items(R.array.auto_lock)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        // Stays 0 for position 7 and for any position past the listed cases, so
                        // those choices store zero seconds.
                        long autolockseconds = 0L;

                        // Each position maps to a number of seconds; for example, position 3 gives
                        // 300 seconds, which is five minutes, and position 6 gives 14400 seconds,
                        // which is four hours.
                        switch (which) {

                            case 0:
                                autolockseconds = 10L;
                                break;
                            case 1:
                                autolockseconds = 30L;
                                break;
                            case 2:
                                autolockseconds = 60L;
                                break;
                            case 3:
                                autolockseconds = 300L;
                                break;
                            case 4:
                                autolockseconds = 600L;
                                break;
                            case 5:
                                autolockseconds = 3600L;
                                break;
                            case 6:
                                autolockseconds = 14400L;
                                break;
                            case 7:
                                // Position 7 also turns the pattern lock flag off and updates its
                                // label, then shows a warning whose only button dismisses it; the
                                // choice is still stored below.
                                PreferenceUtils.putBoolean("lockstate", false, getContext());
                                mPatternLockState.setText("OFF");

                                new AlertDialogWrapper.Builder(getContext())
                                        .setTitle("Auto Lock")
                                        .setMessage("If you choose NEVER, you will allow anyone to access your VaultX PM account without protection.")
                                        .setNegativeButton(R.string.md_done_label, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                break;


                        }
                        // Stored after the switch for every position, including 7, so that
                        // initViews and the next dialog show this choice.
                        PreferenceUtils.putInt("autolockindex", which, getContext());

                        PreferenceUtils.putLong("autolockseconds", autolockseconds, getContext());
                        String select = getResources().getStringArray(R.array.auto_lock)[which];
                        mAutoLockState.setText(select);

                        return true;
                    }
                })
                .show();
    }

    /**
     * The address is sent as the one-entry String array that EXTRA_EMAIL takes. The body is filled
     * from R.string.setting_email_content with five values in this order: host, "SDK/release"
     * (for example "23/6.0"), app version, display build id and manufacturer.
     */
    public void composeEmail(String address, String subject) {


        String appversion = DeviceUtils.getAppVersion(getContext());

        // ACTION_SENDTO with a bare mailto: URI; the recipient goes in EXTRA_EMAIL rather than in
        // the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The format string must take five string arguments in this order, or the body comes out
        // wrong or String.format throws.
        String content = String.format(getResources().getString(R.string.setting_email_content),
                Build.HOST,
                Build.VERSION.SDK_INT+ "/" +Build.VERSION.RELEASE,
                appversion,
                Build.DISPLAY,
                Build.MANUFACTURER);

        intent.putExtra(Intent.EXTRA_TEXT, content);
        // resolveActivity returns null when no installed app handles the intent; the method then
        // returns without any feedback, whereas rate() shows a toast in that case.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void rate() {
        String appPackageName = getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        PackageManager packageManager = getActivity().getPackageManager();
        // With flags 0, queryIntentActivities lists the activities that match; an empty list means
        // startActivity would throw ActivityNotFoundException, so the toast is shown instead.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_market_installed, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a cancelled confirm, leaves the lock unchanged.
        if (requestCode == CONFIRM_PATTERN &&  resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getActivity(), SetLockActivity.class));
        }

    }

    /**
     * EventBus calls this public onEvent method on a registered subscriber, on the thread that
     * posted the event.
     */
    public void onEvent(PatternLockCheckChangedEvent event) {
        boolean isChecked = event.isChecked();
        // Shows ON only when the event says checked and a pattern is actually saved; any other
        // combination shows OFF.
        if (isChecked && PatternLockUtils.hasPattern(getContext())) {
            mPatternLockState.setText("ON");
        } else
            mPatternLockState.setText("OFF");
    }

}

/*
 * Browser-style top bar that inflates its layout, forwards every click on its address text and
 * buttons to the event bus as a BarItemClickedEvent, shows the host of the current URL and a load
 * progress bar, and slides itself off and on screen. setUrl keeps the full URL for getUrl while
 * the display shows only the host. show and hide share one animator field, and each cancels any
 * running slide before starting its own. getAnimationBundle records screen positions so a search
 * screen can animate from the bar's place.
 */
package com.bravavo.vaultxpm.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.SearchActivity;
import com.bravavo.vaultxpm.event.BarItemClickedEvent;
import com.bravavo.vaultxpm.utils.ViewCompat;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class AddressBar extends FrameLayout implements View.OnClickListener
{
    private static final int LEVEL_REFRESH = 0;
    private static final int LEVEL_STOP = 1;

    private View mBackground;
    private View mBarHolder;

    private ProgressBar mProgress;

    private TextView mDisplay;

    private ImageButton mRefreshBtn;
    private ImageButton mBackBtn;
    private ImageButton mForwardBtn;
    private ImageButton mPwdGenBtn;

    private boolean mRefreshable = true;

    /**
     * Full URL exactly as passed to setUrl, returned unchanged by getUrl; it starts empty, so
     * getUrl gives an empty string before the first setUrl.
     */
    private String mOriginalUrl = "";
    /**
     * The running slide animation, kept so that the next show or hide can cancel it first.
     */
    private ObjectAnimator mAnimation;

    /**
     * Set at the start of show and hide, so it reports the state asked for, not when the animation
     * finishes.
     */
    private boolean showing = true;

    public AddressBar(Context context)
    {
	super(context);
	init();
    }

    public AddressBar(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    /**
     * Inflates with attach set to true, so the views are children of this bar and the lookups
     * below find them; the refresh button starts hidden until setPageRefreshable(true).
     */
    protected void init()
    {
	LayoutInflater.from(getContext()).inflate(R.layout.layout_omnibar_browser, this, true);
	mBackground = findViewById(R.id.background);

	mDisplay = (TextView) findViewById(R.id.omnibar_address);
	mDisplay.setOnClickListener(this);

	mRefreshBtn = (ImageButton) findViewById(R.id.omnibar_refresh);
	mRefreshBtn.setOnClickListener(this);

	mBackBtn = (ImageButton) findViewById(R.id.omnibar_back);
	mBackBtn.setOnClickListener(this);

	mForwardBtn = (ImageButton) findViewById(R.id.omnibar_forward);
	mForwardBtn.setOnClickListener(this);

	mPwdGenBtn = (ImageButton) findViewById(R.id.omnibar_pwd_gen);
	mPwdGenBtn.setOnClickListener(this);

	mProgress = (ProgressBar) findViewById(R.id.omnibar_loading_progress);

	mBarHolder = findViewById(R.id.bar_holder);
	mRefreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
	// Every wired view posts the same event type, and receivers tell the views apart only by the
	// id carried in the event.
	EventBus.getDefault().post(new BarItemClickedEvent(v.getId()));
    }

    /**
     * Gathers the holder's on-screen Y, the address text's on-screen X and the background width
     * under SearchActivity's key names.
     */
    public Bundle getAnimationBundle()
    {
	Bundle bundle = new Bundle();

	Pair<Integer, Integer> loc = ViewCompat.getLocationOnScreen(mBarHolder);
	bundle.putInt(SearchActivity.ANIMATE_BAR_Y, loc.second);

	loc = ViewCompat.getLocationOnScreen(mDisplay);
	bundle.putInt(SearchActivity.ANIMATE_TEXT_X, loc.first);

	bundle.putInt(SearchActivity.ANIMATE_OMNIBOX_WIDTH, mBackground.getWidth());

	return bundle;
    }

    public String getUrl()
    {
	return mOriginalUrl;
    }

    public void setUrl(String urlStr)
    {
	mOriginalUrl = urlStr;

	Pair<String, String> result = parseUrl(urlStr);
	String scheme = result.first;
	String host = result.second;

	if (!TextUtils.isEmpty(scheme))
	{
	    if (scheme.toLowerCase(Locale.US).equals("https"))
	    {
	    }
	}

	// Passing false makes updateDisplay show the host rather than an empty string.
	updateDisplay(false, host);
    }

    private void updateDisplay(boolean isVaultxPage, String host)
    {
	mDisplay.setText(isVaultxPage ? "" : host);
    }

    /**
     * Returns the scheme and a display host; if parsing fails the scheme stays null and the host
     * stays the raw string.
     */
    private Pair<String, String> parseUrl(String urlStr)
    {
	String scheme = null;
	String host = urlStr;

	try
	{
	    URI url = new URI(urlStr);
	    scheme = url.getScheme();
	    host = url.getHost();

	    // A string with no authority, such as "about:blank", parses but has no host, so the whole
	    // string is shown instead.
	    if (TextUtils.isEmpty(host))
	    {
		host = urlStr;
	    }
	    else if (host.startsWith("www."))
	    {
		host = host.substring(4);
	    }
	}
	catch (URISyntaxException e)
	{
	    // Hopefully does not happen
	    e.printStackTrace();
	}

	return Pair.create(scheme, host);
    }

    public void setPageRefreshable(boolean refreshable)
    {
	mRefreshable = refreshable;
	mRefreshBtn.setVisibility(refreshable ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisibility(boolean visible)
    {
	mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProgress(int currentProgress)
    {
	// Adds 5, so progress 0 shows as 5; 100 becomes 105, which ProgressBar clamps to its maximum.
	mProgress.setProgress(currentProgress + 5);
    }

    public boolean isShowing()
    {
	return showing;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show(boolean withAnimation)
    {
	showing = true;
	cancelAnimation();
	if (withAnimation)
	{
	    // Animates from the current translationY, so a show that interrupts a half-done hide
	    // continues from the midway point instead of jumping.
	    mAnimation = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0.f);
	    mAnimation.start();
	}
	else
	{
	    setTranslationY(0.f);
	}
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hide()
    {
	showing = false;
	cancelAnimation();
	// Moves up by the bar's measured height, taking it fully above its own top edge; before the
	// first layout that height is 0 and the bar does not move.
	mAnimation = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -this.getMeasuredHeight());
	mAnimation.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void cancelAnimation()
    {
	if (mAnimation != null)
	{
	    // Cancelling leaves translationY where the animation stopped, and the next animation reads
	    // that value as its start.
	    mAnimation.cancel();
	    mAnimation = null;
	}
    }
}

/*
 * Runs a full-screen search overlay around an omnibox bar and fills two lists as the user types:
 * matching vault entries and two internet items. Other activities open it through launch(), which
 * puts the starting text, an animate flag and a bundle of screen positions into the intent.
 * onCreate reads those extras, builds the lists and their adapters in that order, and then
 * registers with EventBus, so omnibox and list events reach the onEvent methods. Cancel, submit
 * and list-click events all call close(). close() slides the views out when the intent asked for
 * animation and guards against running twice.
 */
package com.bravavo.vaultxpm.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.adapter.InternetSearchAdapter;
import com.bravavo.vaultxpm.adapter.VaultSearchAdapter;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.event.OmniboxCancelEvent;
import com.bravavo.vaultxpm.event.OmniboxSubmitEvent;
import com.bravavo.vaultxpm.event.OmniboxTextChangeEvent;
import com.bravavo.vaultxpm.event.SearchFromInternetClickEvent;
import com.bravavo.vaultxpm.event.SearchSubmitEvent;
import com.bravavo.vaultxpm.event.VaultSearchItemClickEvent;
import com.bravavo.vaultxpm.model.InternetSearchItem;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.CustomLinearLayoutManager;
import com.bravavo.vaultxpm.utils.HardwareAnimatorListenerAdapter;
import com.bravavo.vaultxpm.utils.PreferenceUtils;
import com.bravavo.vaultxpm.utils.ViewCompat;
import com.bravavo.vaultxpm.views.OmniboxBar;
import com.bravavo.vaultxpm.views.SimpleDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActionbarActivity{

	/**
	 * Intent extra keys; launch writes them and initViews reads them back.
	 */
	private static final String EXTRA_OMNIBOX_TEXT = "extra_omnibox_text";

	private static final String EXTRA_ANIMATION_BUNDLE = "extra_animation_bundle";

	private static final String EXTRA_ANIMATE = "extra_animate";

	private static final long ANIMATION_DURATION = 250;

	private static final long ANIMATION_OUT_DELAY = 50;

	public static final String EXTRA_RESULT = "search:result";

	/**
	 * Key in the animation bundle for the screen y that calFrameOffset compares against the
	 * container's position; the whole bundle is also handed to the omnibox bar's animate
	 * listeners.
	 */
	public static final String ANIMATE_BAR_Y = "animate_bar_y";

	public static final String ANIMATE_TEXT_X = "animate_text_x";

	public static final String ANIMATE_SCREEN_ORIENTATION = "animate_screen_orientation";

	public static final String ANIMATE_OMNIBOX_WIDTH = "animate_omnibox_width";
	
    private OmniboxBar mOmniboxBar;

	private View mContentView;

	/**
	 * Copied from the intent; it decides whether close() animates out or finishes at once.
	 */
	private boolean mIsAnimate;

	/**
	 * Set when animateOut starts and never cleared, so any later close() call does nothing while
	 * the activity finishes.
	 */
	private boolean mIsAnimating = false;

	private String mUrl;

	private Bundle mAnimationBundle;

	
	private View mContainer;
	private RecyclerView mVaultRecyclerView;
	private CustomLinearLayoutManager mVaultLayoutManager;
	private VaultSearchAdapter mVaultListAdapter;
	/**
	 * Shared with VaultSearchAdapter, which is built around this same list; onEvent clears and
	 * refills it in place and then calls notifyDataSetChanged.
	 */
	private List<SecretIdentifier> mVaultList;
	
	private RecyclerView mInternetRecyclerView;
	private CustomLinearLayoutManager mInternetLayoutManager;
	private InternetSearchAdapter mInternetSearchAdapter;
	private List<InternetSearchItem> mInternetList;
	
	/**
	 * Every identifier from SecretManager; each text change filters it into mVaultList.
	 */
	private List<SecretIdentifier> mSecretList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_search);
        initSystemBar();
        // The adapters need the lists from initListData, so initRecyclerView must run after it;
        // registering with EventBus last means no text event arrives before the adapters exist.
        initViews(getIntent().getExtras());
        initListData();
        initRecyclerView();
        EventBus.getDefault().register(this);
        setClassName(getLocalClassName());
	}

    private void initListData() {
    	mSecretList = SecretManager.getInstance().getSecretIdentifierList();
    	mVaultList = new ArrayList<SecretIdentifier>();
    	mInternetList = new ArrayList<InternetSearchItem>();
		for (SecretIdentifier secretIdentifier : mSecretList) {
			if (!secretIdentifier.getType().equals("note")) {
			}
		}
	}
    

	private void initViews(Bundle extras) {
		mOmniboxBar = (OmniboxBar) findViewById(R.id.search_omni_bar);
		mContentView = findViewById(R.id.content);
		mContainer = findViewById(R.id.container);
		mVaultRecyclerView = (RecyclerView) findViewById(R.id.list_from_vault);
		mInternetRecyclerView = (RecyclerView) findViewById(R.id.list_from_internet);
		mOmniboxBar.setFocus(true, 0);
		
		// Stays hidden until the omnibox holds some text.
		mContainer.setVisibility(View.GONE);
		mUrl = extras.getString(EXTRA_OMNIBOX_TEXT);
    	mOmniboxBar.setOriginalText(mUrl);
    	// Defaults to false when the extra is missing.
    	mIsAnimate = extras.getBoolean(EXTRA_ANIMATE, false);
    	mAnimationBundle = extras.getBundle(EXTRA_ANIMATION_BUNDLE);
    	if (mIsAnimate) {
    		animateIn();
    	}else {
    		mOmniboxBar.setFocus(true, ANIMATION_DURATION);
		}
	}
	
	private void initRecyclerView() {
		mVaultLayoutManager = new CustomLinearLayoutManager(this);
		mVaultRecyclerView.setHasFixedSize(true);
		mVaultRecyclerView.setLayoutManager(mVaultLayoutManager);
		mVaultRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
		
		mVaultListAdapter = new VaultSearchAdapter(mVaultList);
		mVaultRecyclerView.setAdapter(mVaultListAdapter);
		
		mInternetLayoutManager = new CustomLinearLayoutManager(this);
		mInternetRecyclerView.setHasFixedSize(true);
		mInternetRecyclerView.setLayoutManager(mInternetLayoutManager);
		mInternetRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
		
		mInternetSearchAdapter = new InternetSearchAdapter(mInternetList);
		mInternetRecyclerView.setAdapter(mInternetSearchAdapter);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void animateIn() {
		final View decor = getWindow().getDecorView();
		// Waits for the first pre-draw so heights and screen positions are measured; the listener
		// removes itself at once so the animation is set up only once.
		decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				decor.getViewTreeObserver().removeOnPreDrawListener(this);
				ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
				anim.setDuration(ANIMATION_DURATION);
				anim.addListener(new HardwareAnimatorListenerAdapter(mContentView));
				anim.addListener(mOmniboxBar.getHardwareAnimatorListener());
				anim.addListener(mOmniboxBar.getAnimateInListener());
				
				// The content starts one full height below its place and rises as it fades in;
				// with height 800 and value 0.25, translation is 800 × 0.75 = 600 and alpha is
				// 0.25.
				final int originalTranY = mContentView.getHeight();
				
				anim.addUpdateListener(mOmniboxBar.getAnimateInUpdateListener(mAnimationBundle));
				anim.addUpdateListener(new AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (Float) animation.getAnimatedValue();
						mContentView.setAlpha(value);
						mContentView.setTranslationY(originalTranY * (1 - value));
					}
				});
				
				// A non-zero offset means the container sits away from the bar's old y. It is
				// moved there first and then slides back to 0 as the value falls from 1 to 0.
				final int offset = calFrameOffset();
				if (offset != 0) {
					mContainer.setTranslationY(offset);
					AnimatorSet set = new AnimatorSet();
					ValueAnimator containerAnim = ValueAnimator.ofFloat(1f, 0f);
					containerAnim.setDuration(calFrameOffsetAnimateDuration(offset));
					containerAnim.addListener(new HardwareAnimatorListenerAdapter(mContainer));
					containerAnim.addUpdateListener(new AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (Float) animation.getAnimatedValue();
							mContainer.setTranslationY(offset * value);
						}
					});
					
					// The content fade plays first and the container slide follows; the accelerate
					// interpolator is set on the whole set.
					set.play(anim).before(containerAnim);
					set.setInterpolator(new AccelerateInterpolator());
					set.start();
					
				}else {
					anim.setInterpolator(new AccelerateInterpolator());
					anim.start();
				}
				return true;
			}


		});
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void animateOut(final Runnable endAction) {
		// Mirrors animateIn: the value runs from 1 to 0, so the content fades and sinks back down
		// by its full height.
		final int finalTranY = mContentView.getHeight();
		ValueAnimator anim = ValueAnimator.ofFloat(1f, 0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.addListener(new HardwareAnimatorListenerAdapter(mContentView));
		anim.addListener(mOmniboxBar.getHardwareAnimatorListener());
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// endAction finishes the activity. When a set is used, anim plays last, so this
				// runs only after both animations.
				endAction.run();
			}
		});
		
		anim.addUpdateListener(mOmniboxBar.getAnimateOutUpdateListener(mAnimationBundle));
		anim.addUpdateListener(new AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				mContentView.setAlpha(value);
				mContentView.setTranslationY(finalTranY * (1 - value));
			}
		});
		final int offset = calFrameOffset();
		if (offset != 0) {
			AnimatorSet set = new AnimatorSet();
			ValueAnimator containerAnim = ValueAnimator.ofFloat(0f, 1f);
			containerAnim.setDuration(calFrameOffsetAnimateDuration(offset));
			containerAnim.addListener(new HardwareAnimatorListenerAdapter(mContainer));
			containerAnim.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					mContainer.setTranslationY(offset * value);
				}
			});
			
			// The reverse of the entry order: the container first slides out to the offset, then
			// the content fades. The whole set starts after a 50 ms delay.
			set.play(anim).after(containerAnim);
			set.setStartDelay(ANIMATION_OUT_DELAY);
			set.setInterpolator(new AccelerateInterpolator());
			set.start();
			
		}else {
			anim.setStartDelay(ANIMATION_OUT_DELAY);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.start();
		}
	}
	
	@Override
	public void onBackPressed() {
		close();
	}
	
	private void close() {
		// mIsAnimating makes repeated back presses or events during the exit animation do nothing.
		if (!mIsAnimating) {
			// Focus is dropped right away, before any exit animation.
			mOmniboxBar.setFocus(false, 0);
			if (mIsAnimate) {
				mIsAnimating = true;
				animateOut(new Runnable() {
					@Override
					public void run() {
						finish();
						// A zero transition suppresses the system's exit animation, because the
						// custom animation has already run.
						overridePendingTransition(0, 0);
					}
				});
			}else {
				// Without animation, the activity closes at once with no system transition either.
				finish();
	    		overridePendingTransition(0, 0);
			}
		}
	}
	
	private int calFrameOffset() {
		// The bar's saved screen y minus the container's current screen y: bar at 300 and
		// container at 120 give an offset of 180.
		return mAnimationBundle.getInt(ANIMATE_BAR_Y) - ViewCompat.getLocationOnScreen(mContainer).second;
	}
	
	private long calFrameOffsetAnimateDuration(int offset) {
		// Scales the base duration by the offset against the rest of the container's height, using
		// long integer division. Height 900 with offset 180 gives 250 × 180 / 720 = 62 ms. A
		// negative result, such as offset −100 with height 900 giving −25, is clamped to 0.
		long duration =  ANIMATION_DURATION * offset / (mContainer.getMeasuredHeight() - offset);
		return (duration < 0) ? 0 : duration;
	}
	
	public static void launch(
            Activity startingActivity, int startingRequestCode, String url, boolean animate, Bundle animationBundle) {
        Intent search = new Intent(startingActivity, SearchActivity.class);
        // Animation is only requested on JELLY_BEAN or later, the level animateOut targets.
        search.putExtra(EXTRA_ANIMATE, animate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        search.putExtra(EXTRA_OMNIBOX_TEXT, url);
        search.putExtra(EXTRA_ANIMATION_BUNDLE, animationBundle);
        startingActivity.startActivityForResult(search, startingRequestCode);

        // Disable the default transition animation.
        startingActivity.overridePendingTransition(0, 0);
    }
	
	public void onEvent(OmniboxCancelEvent event) {
		// Marks the result as canceled before closing.
		setResult(RESULT_CANCELED);
		close();
	}
	
	public void onEvent(OmniboxSubmitEvent event) {
		close();
		// The submitted omnibox content is posted as a SearchSubmitEvent after close() has
		// started, for other EventBus subscribers.
		EventBus.getDefault().post(new SearchSubmitEvent(event.getContent()));
	}
	
	public void onEvent(OmniboxTextChangeEvent event) {
		CharSequence text = event.getText();
		
		// Empty text hides the results and empties both lists, so no stale entries stay in the
		// adapters.
		if (TextUtils.isEmpty(text.toString())) {
			mContainer.setVisibility(View.GONE);
			
			mVaultList.clear();
			mVaultListAdapter.notifyDataSetChanged();
			
			mInternetList.clear();
			mInternetSearchAdapter.notifyDataSetChanged();
		}else {
			mContainer.setVisibility(View.VISIBLE);
			
			// Rebuilt on each change with exactly two items. For text "abc", the first is "Search
			// abc" pointing at the preferred search-engine URL with "abc" appended. The second is
			// "Go to abc" pointing at "abc" itself.
			mInternetList.clear();
			
			String searchEngineUrl = PreferenceUtils.getString("searchengineurl", "", mContext);
			
			InternetSearchItem searchItem = new InternetSearchItem("Search " + text, searchEngineUrl + text.toString());
			InternetSearchItem goToItem = new InternetSearchItem("Go to " + text.toString(), text.toString());
			
			mInternetList.add(searchItem);
			mInternetList.add(goToItem);
			mInternetSearchAdapter.notifyDataSetChanged();
			
			mVaultList.clear();
			// Entries of type "note" are skipped. Others are kept when the title, login URL or
			// username contains the typed text as a case-sensitive substring.
			for (SecretIdentifier item : mSecretList) {
				if (!item.getType().equals("note")) {
					if (item.getTitle().contains(text) || item.getLoginUrl().contains(text) || item.getUsername().contains(text)) {
						mVaultList.add(item);
					}
				}
			}
			mVaultListAdapter.notifyDataSetChanged();
		}
	}
	
	public void onEvent(VaultSearchItemClickEvent event) {
		close();
	}
	
	public void onEvent(SearchFromInternetClickEvent event) {
		close();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so a destroyed activity no longer receives
		// events.
		EventBus.getDefault().unregister(this);
	}
}

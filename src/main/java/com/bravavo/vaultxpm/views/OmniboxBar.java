/*
 * Search and address input bar. Each text change updates the clear button and the action label,
 * and posts an OmniboxTextChangeEvent. The editor action or the action button posts either a
 * submit or a cancel, depending on how the text compares with the text given to setOriginalText.
 * The animate-in and animate-out listeners take a Bundle with the keys that
 * AddressBar.getAnimationBundle fills. They scale the background from the address bar's width and
 * slide the input from the address text's position, while the side controls fade and grow. When
 * the animate-in ends, the input takes focus and the keyboard is shown.
 */
package com.bravavo.vaultxpm.views;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.activity.SearchActivity;
import com.bravavo.vaultxpm.event.OmniboxCancelEvent;
import com.bravavo.vaultxpm.event.OmniboxSubmitEvent;
import com.bravavo.vaultxpm.event.OmniboxTextChangeEvent;
import com.bravavo.vaultxpm.utils.HardwareAnimatorListenerAdapter;
import com.bravavo.vaultxpm.utils.KeyboardUtils;
import com.bravavo.vaultxpm.utils.ViewCompat;

import de.greenrobot.event.EventBus;

public class OmniboxBar extends FrameLayout implements View.OnClickListener
{

    private View mBackground;
    private EditText mInput;
    private ImageView mSearchEngineIcon;
    private ImageView mClearButton;
    private TextView mActionButton;

    /**
     * Text the bar was opened with; submitting that same text is treated as a cancel. It is null
     * until setOriginalText runs.
     */
    private String mOriginalText;

    public OmniboxBar(Context context)
    {
	super(context);
	init();
    }

    public OmniboxBar(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	init();
    }

    protected void init()
    {
	LayoutInflater.from(getContext()).inflate(R.layout.layout_omnibar_search, this, true);

	mInput = (EditText) findViewById(R.id.omnibar_address);
	mInput.addTextChangedListener(new TextWatcher()
	{
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after)
	    {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count)
	    {
		// TextWatcher also fires on programmatic setText, so setOriginalText, appendText and the
		// clear button update the controls and post change events too.
		updateControl(s);
		EventBus.getDefault().post(new OmniboxTextChangeEvent(s));
	    }

	    @Override
	    public void afterTextChanged(Editable s)
	    {
	    }
	});
	mInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
	{
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	    {
		// Handles and consumes every editor action, whatever its actionId, by returning true.
		doSubmitOrCancel(v.getText().toString());
		return true;
	    }
	});

	mSearchEngineIcon = (ImageView) findViewById(R.id.omni_search);
	mSearchEngineIcon.setOnClickListener(this);

	mClearButton = (ImageView) findViewById(R.id.omnibar_delete);
	mClearButton.setOnClickListener(this);

	mActionButton = (TextView) findViewById(R.id.omnibar_cancel);
	mActionButton.setOnClickListener(this);

	mBackground = findViewById(R.id.background);
    }

    @Override
    public void onClick(View v)
    {
	// Only the clear and action buttons have cases; a click on the search icon matches none and
	// does nothing.
	switch (v.getId())
	{
	    case R.id.omnibar_delete:
		mInput.setText("");
		break;
	    case R.id.omnibar_cancel:
		// The action button takes the same path as the editor action whatever its label, so "Go",
		// "Search" and "Cancel" all end in doSubmitOrCancel.
		doSubmitOrCancel(mInput.getText().toString());
		break;
	}
    }

    public AnimatorListener getHardwareAnimatorListener()
    {
	View[] views = new View[]{mBackground, mInput, mSearchEngineIcon, mClearButton, mActionButton};
	// Passes the five views that this bar animates to HardwareAnimatorListenerAdapter.
	return new HardwareAnimatorListenerAdapter(views);
    }

    private void updateControl(CharSequence text)
    {
	boolean hasText = !TextUtils.isEmpty(text);
	// Empty text hides the clear button and labels the action "Cancel". Text matching
	// Patterns.WEB_URL labels it "Go", and any other text, such as "two words", labels it
	// "Search".
	if (!hasText)
	{
	    mClearButton.setVisibility(GONE);
	    mActionButton.setText("Cancel");
	}
	else
	{
	    mClearButton.setVisibility(VISIBLE);
	    if (Patterns.WEB_URL.matcher(text).matches())
	    {
		mActionButton.setText("Go");
	    }
	    else
	    {
		mActionButton.setText("Search");
	    }
	}
    }

    private void doSubmitOrCancel(String inputText)
    {
	// Empty input, or input equal to mOriginalText, posts a cancel. With original "abc", input
	// "abc" cancels and "abcd" submits. The comparison is case-sensitive, and with a null original
	// every non-empty input submits.
	boolean cancel = true;
	if (!TextUtils.isEmpty(inputText))
	{
	    cancel = inputText.equals(mOriginalText);
	}

	EventBus.getDefault().post(cancel ? new OmniboxCancelEvent() : new OmniboxSubmitEvent(inputText));
    }

    public void setOriginalText(String text)
    {
	mOriginalText = text;
	mInput.setText(text);
	// A null text gives length 0, so the cursor goes to the end of whatever text is set, including
	// none.
	int length = text == null ? 0 : text.length();
	mInput.setSelection(length);
    }

    public void setSearchEngineIcon()
    {
    }

    public void appendText(String text)
    {
	String textToAppend = mInput.getText().toString() + text;
	mInput.setText(textToAppend);
	// Places the cursor after the appended text.
	mInput.setSelection(textToAppend.length());
    }

    public void setFocus(boolean focus, long delay)
    {
	if (focus)
	{
	    // Focus changes at once, but showing or hiding the keyboard is posted to run after delay
	    // milliseconds, using the application context.
	    mInput.requestFocus();
	    postDelayed(new Runnable()
	    {
		@Override
		public void run()
		{
		    KeyboardUtils.showKeyboard(getContext().getApplicationContext(), mInput);
		}
	    }, delay);
	}
	else
	{
	    mInput.clearFocus();
	    postDelayed(new Runnable()
	    {
		@Override
		public void run()
		{
		    KeyboardUtils.hideKeyboard(getContext().getApplicationContext(), mInput);
		}
	    }, delay);
	}
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnimatorListener getAnimateInListener()
    {
	return new AnimatorListenerAdapter()
	{
	    @Override
	    public void onAnimationEnd(Animator animation)
	    {
		setFocus(true, 0L);
	    }
	};
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnimatorUpdateListener getAnimateInUpdateListener(Bundle args)
    {
	mBackground.setPivotX(0.0f);

	// Starting scale is the address bar's width divided by this background's width, with the pivot
	// at the left edge. For example, 600 / 800 gives 0.75 and a scaleDiff of 0.25, so the value
	// runs the scale from 0.75 at 0 to 1.0 at 1.
	final float scaleStart = args.getInt(SearchActivity.ANIMATE_OMNIBOX_WIDTH) / (float) mBackground.getWidth();
	final float scaleDiff = 1.0f - scaleStart;
	// The offset from the address text to the input; for example 120 − 80 = 40 translates the
	// input 40 px at value 0, 20 px at 0.5 and 0 at 1.
	final int textOffsetX = args.getInt(SearchActivity.ANIMATE_TEXT_X) - ViewCompat.getLocationOnScreen(mInput).first;

	return new AnimatorUpdateListener()
	{
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation)
	    {
		// The cast requires a float animator, such as ValueAnimator.ofFloat.
		float value = (Float) animation.getAnimatedValue();

		alphaAndScale(value);

		mBackground.setScaleX(scaleStart + (scaleDiff * value));
		mInput.setTranslationX(textOffsetX * (1.0f - value));
	    }
	};
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnimatorUpdateListener getAnimateOutUpdateListener(Bundle args)
    {
	mBackground.setPivotX(0.0f);

	final float scaleEnd = args.getInt(SearchActivity.ANIMATE_OMNIBOX_WIDTH) / (float) mBackground.getWidth();
	// Same mapping as animate-in: value 1 gives full width and value 0 gives scaleEnd. For
	// example, with scaleEnd 0.75 and value 0.5 the scale is 1 + (−0.25 × 0.5) = 0.875.
	final float scaleDiff = scaleEnd - 1.0f;
	final int textOffsetX = args.getInt(SearchActivity.ANIMATE_TEXT_X) - ViewCompat.getLocationOnScreen(mInput).first;

	return new AnimatorUpdateListener()
	{
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation)
	    {
		float value = (Float) animation.getAnimatedValue();
		alphaAndScale(value);

		mBackground.setScaleX(1.0f + (scaleDiff * (1.0f - value)));
		mInput.setTranslationX(textOffsetX * (1.0f - value));
	    }
	};
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void alphaAndScale(float value)
    {
	// The three side controls share one value for alpha and both scales, so at 0 they are
	// invisible and zero-sized, and at 1 they are fully shown.
	mSearchEngineIcon.setAlpha(value);
	mSearchEngineIcon.setScaleX(value);
	mSearchEngineIcon.setScaleY(value);

	mClearButton.setAlpha(value);
	mClearButton.setScaleX(value);
	mClearButton.setScaleY(value);

	mActionButton.setAlpha(value);
	mActionButton.setScaleX(value);
	mActionButton.setScaleY(value);
    }
}

/*
 * Copies the Builder's settings into a platform AlertDialog.Builder in the private constructor and
 * creates one AlertDialog there; show and dismiss only forward to it. Builder just stores values,
 * and nothing is made until build() or show(). A custom view wins over a text field: if both are
 * set, no field is created and the input callback is never called. When a field exists and empty
 * input is not allowed, the positive button's enabled state follows the field's text from the
 * moment the dialog shows.
 */
package com.bravavo.vaultxpm.views.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravavo.vaultxpm.utils.DeviceUtils;

/**
 * A dialog built on the platform AlertDialog with a chained {@link Builder}: title, content text,
 * a single-choice list, a custom view, a text input, and positive/negative buttons. Every button
 * and list choice closes the dialog after calling back.
 */
public class MaterialDialog {

    /** Called when a button is clicked, before the dialog closes. */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** Called when a row of a single-choice list is picked; the dialog closes first. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Called with the typed text when the positive button is clicked. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private AlertDialog mDialog;
    private View mCustomView;
    private EditText mInput;

    /**
     * The click listeners read mDialog, which is only assigned at the end of this constructor;
     * that works because they can only run after the dialog exists and is shown.
     */
    private MaterialDialog(final Builder b) {
        Context context = b.mContext;
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        if (b.mTitle != null) {
            ab.setTitle(b.mTitle);
        }
        if (b.mContent != null) {
            ab.setMessage(b.mContent);
        }
        if (b.mItems != null) {
            // mSelectedIndex of -1 leaves every radio button unchecked.
            ab.setSingleChoiceItems(b.mItems, b.mSelectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListView list = mDialog.getListView();
                    // getChildAt counts only the rows on screen, so the first visible position is
                    // subtracted; e.g. row 7 with row 5 at the top is child 2.
                    View itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                    // The dialog closes before the callback runs, so the callback sees it already
                    // gone.
                    dismiss();
                    if (b.mListCallback != null) {
                        b.mListCallback.onSelection(MaterialDialog.this, itemView, which, b.mItems[which]);
                    }
                }
            });
        }
        // A custom layout takes precedence, so the input settings are ignored whenever customView
        // was given.
        if (b.mCustomViewRes != 0) {
            mCustomView = LayoutInflater.from(context).inflate(b.mCustomViewRes, null);
            ab.setView(mCustomView);
        } else if (b.mInputCallback != null) {
            mInput = new EditText(context);
            // -1 is the Builder's "not set" value and keeps the EditText's own default input type.
            if (b.mInputType != -1) {
                mInput.setInputType(b.mInputType);
            }
            mInput.setHint(b.mInputHint);
            mInput.setText(b.mInputPrefill);
            // The FrameLayout's 20dp left and right padding keeps the field in from the dialog's
            // sides.
            FrameLayout frame = new FrameLayout(context);
            int padding = DeviceUtils.dipToPixels(context, 20);
            frame.setPadding(padding, 0, padding, 0);
            frame.addView(mInput);
            ab.setView(frame);
        }
        if (b.mPositiveText != null) {
            ab.setPositiveButton(b.mPositiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (b.mButtonCallback != null) {
                        b.mButtonCallback.onPositive(MaterialDialog.this);
                    }
                    // mInput is only created when mInputCallback is set, so this call never
                    // reaches a null callback; the button callback runs first, then the input
                    // callback.
                    if (mInput != null) {
                        b.mInputCallback.onInput(MaterialDialog.this, mInput.getText());
                    }
                }
            });
        }
        if (b.mNegativeText != null) {
            ab.setNegativeButton(b.mNegativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (b.mButtonCallback != null) {
                        b.mButtonCallback.onNegative(MaterialDialog.this);
                    }
                }
            });
        }
        mDialog = ab.create();

        // Only applies when a text field exists and allowEmptyInput was false.
        if (mInput != null && !b.mAllowEmptyInput) {
            // The positive button stays disabled while the input is empty.
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton returns null until the dialog is shown, so the first state is set
                    // here on show, and the TextWatcher keeps it updated afterwards.
                    updatePositiveEnabled();
                }
            });
            mInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePositiveEnabled();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void updatePositiveEnabled() {
        Button positive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Guards against a text change that happens before the dialog is shown, when no button
        // exists yet.
        if (positive != null) {
            positive.setEnabled(!TextUtils.isEmpty(mInput.getText()));
        }
    }

    /** The view inflated from the builder's customView layout, or null. */
    public View getCustomView() {
        return mCustomView;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence[] mItems;
        /**
         * -1 means no row is checked.
         */
        private int mSelectedIndex = -1;
        private ListCallbackSingleChoice mListCallback;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private ButtonCallback mButtonCallback;
        private int mCustomViewRes;
        /**
         * -1 means "not set", and the constructor then leaves the input type alone.
         */
        private int mInputType = -1;
        private CharSequence mInputHint;
        private CharSequence mInputPrefill;
        private boolean mAllowEmptyInput;
        private InputCallback mInputCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(int titleRes) {
            return title(mContext.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(mContext.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        /** The rows of the list, from a string array resource. */
        public Builder items(int itemsRes) {
            mItems = mContext.getResources().getTextArray(itemsRes);
            return this;
        }

        /** Shows the list with radio buttons, the row at selectedIndex checked (-1 for none). */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            mSelectedIndex = selectedIndex;
            mListCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(mContext.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(mContext.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            mButtonCallback = callback;
            return this;
        }

        /**
         * Only the layout id is kept; the constructor inflates it with no parent.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            mCustomViewRes = layoutRes;
            return this;
        }

        /** The input type of the text field added by {@link #input}. */
        public Builder inputType(int type) {
            mInputType = type;
            return this;
        }

        /**
         * Adds a text field; its text is passed to the callback when the positive button is
         * clicked.
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             InputCallback callback) {
            mInputHint = hint;
            mInputPrefill = prefill;
            mAllowEmptyInput = allowEmptyInput;
            mInputCallback = callback;
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings, so one Builder can produce
         * several dialogs.
         */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Chains a title, message and negative button onto one platform AlertDialog.Builder, with each
 * setter returning the same Builder.
 */
package com.bravavo.vaultxpm.views.materialdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog built on the platform AlertDialog.
 */
public class AlertDialogWrapper {

    public static class Builder {

        private final AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            mBuilder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            mBuilder.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * Builds and displays the dialog in one step and returns it, so a caller can dismiss it
         * later.
         */
        public Dialog show() {
            return mBuilder.show();
        }
    }
}

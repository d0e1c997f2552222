package com.bravavo.vaultxpm;

import android.app.Application;

/**
 * The application: app-wide state shared by the screens and VaultApi.
 */
public class AppController extends Application {
    /**
     * Set once in onCreate, which Android runs before any activity is created, so getInstance is
     * non-null for every screen in the app process.
     */
    private static AppController mInstance;

    /**
     * Volatile because these are written from the login worker thread and read on the main thread.
     */
    private volatile boolean mIsLoggedIn;
    /**
     * A message for the next failure toast, set by VaultApi (for example a wrong password).
     */
    private volatile String mErrorMessage;
    /**
     * The transaction the service opened last; HttpClient stores it from responses and
     * EndTransaction clears it.
     */
    private volatile String mLastTransactionId;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static AppController getInstance() {
        return mInstance;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getLastTransactionId() {
        return mLastTransactionId;
    }

    public void setLastTransactionId(String lastTransactionId) {
        mLastTransactionId = lastTransactionId;
    }

    /**
     * Whether login keeps a device-encrypted copy of the private key, so later logins on this
     * device unlock it with the service's device key.
     */
    public boolean shouldSavePrivateKey() {
        // Always true, so every successful login keeps the device-encrypted key copy.
        return true;
    }
}

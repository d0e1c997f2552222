/*
 * Reports the outcome of an operation: a string value on success, or a failure that carries no
 * detail.
 */
package com.bravavo.vaultxpm.api;

public interface ValueCallback {

    public void onSuccess(String value);

    public void onFail();

}

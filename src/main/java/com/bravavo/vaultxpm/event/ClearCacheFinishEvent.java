package com.bravavo.vaultxpm.event;

/**
 * Posted by the browser once its WebView cache has been cleared.
 */
public class ClearCacheFinishEvent {
}

package com.bravavo.vaultxpm.event;

/**
 * Asks the browser to clear its WebView cache.
 */
public class ClearBrowserCacheEvent {
}

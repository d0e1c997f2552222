package com.bravavo.vaultxpm.utils.WebView;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.bravavo.vaultxpm.AppController;
import com.bravavo.vaultxpm.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns what was typed in the address box into a URL the browser can load.
 */
public class UrlUtils {

    /** The engine BrowserSettingsActivity shows as chosen (index 0) while none is stored. */
    private static final String DEFAULT_SEARCH_ENGINE_URL = "https://www.google.com/search?q=";

    /** Text that already starts with a scheme the WebView understands, or carries user info. */
    private static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
            "(?i)((?:http|https|file|ftp):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    private UrlUtils() {
    }

    /**
     * @param text        what the user typed (or a stored URL)
     * @param canBeSearch whether text that is no address becomes a search on the chosen engine
     * @return the URL to load, or null when text is empty, or no address and canBeSearch is false
     */
    public static String smartUrlFilter(String text, boolean canBeSearch) {
        if (text == null) {
            return null;
        }
        String inUrl = text.trim();
        if (inUrl.length() == 0) {
            return null;
        }
        // Only the address check below uses this: text with a space never counts as a bare
        // address.
        boolean hasSpace = inUrl.indexOf(' ') != -1;

        Matcher matcher = ACCEPTED_URI_SCHEMA.matcher(inUrl);
        if (matcher.matches()) {
            // Lower-case the scheme only; the rest may be case sensitive.
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase(Locale.US);
            if (!lcScheme.equals(scheme)) {
                inUrl = lcScheme + matcher.group(2);
            }
            return inUrl;
        }
        if (!hasSpace && Patterns.WEB_URL.matcher(inUrl).matches()) {
            // Adds the missing "http://" (and a trailing "/" to a bare host).
            return URLUtil.guessUrl(inUrl);
        }
        if (canBeSearch) {
            // e.g. "a b" with no engine stored gives the default search URL followed by "a+b".
            return getSearchEngineUrl() + encode(inUrl);
        }
        return null;
    }

    private static String getSearchEngineUrl() {
        // Read through the application, so no screen's context is needed; an empty stored value
        // falls back to the default.
        String url = PreferenceUtils.getString("searchengineurl", "",
                AppController.getInstance());
        if (url == null || url.length() == 0) {
            url = DEFAULT_SEARCH_ENGINE_URL;
        }
        return url;
    }

    private static String encode(String query) {
        try {
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback is not reached in practice.
            return query;
        }
    }
}

package com.bravavo.vaultxpm.event;

/**
 * The saved user agent changed; the browser reads it again from the preferences.
 */
public class UserAgentSettingEvent {
}

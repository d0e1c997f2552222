package com.bravavo.vaultxpm.event;

/**
 * The search box was closed without a new text.
 */
public class OmniboxCancelEvent {
}

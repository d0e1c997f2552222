package com.bravavo.vaultxpm.event;

import com.bravavo.vaultxpm.model.SecretIdentifier;

/**
 * A vault match of the search screen was tapped; carries that secret.
 */
public class VaultSearchItemClickEvent {

    private final SecretIdentifier mSecret;

    /**
     * Carries the SecretIdentifier itself, not a copy, so a receiver's changes are seen by every
     * holder.
     */
    public VaultSearchItemClickEvent(SecretIdentifier secret) {
        mSecret = secret;
    }

    public SecretIdentifier getSecret() {
        return mSecret;
    }
}

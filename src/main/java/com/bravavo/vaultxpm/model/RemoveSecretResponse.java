/*
 * Response to removing a secret; it adds nothing to the VaultRPC fields it inherits.
 */
package com.bravavo.vaultxpm.model;

public class RemoveSecretResponse extends VaultRPC {
}

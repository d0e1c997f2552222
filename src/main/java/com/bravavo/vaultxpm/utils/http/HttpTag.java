/*
 * Holds each server endpoint name as a constant beside its full URL, built by appending the name
 * to one shared base path. Each _URL is the base path followed directly by its _TAG, so renaming a
 * tag changes its URL with it.
 */
package com.bravavo.vaultxpm.utils.http;

public class HttpTag
{
    /**
     * Must keep its trailing slash, because every URL below appends its tag with no separator;
     * without it the tag would run into the last path segment.
     */
    public static final String API_BASE_PATH = "https://pm.example/core/api/";

    // Get my device key
    public static final String GET_DEVICE_KEY_TAG = "GetMyDeviceKey";
    /**
     * Both operands are compile-time constants, so each _URL is itself a constant string, usable
     * wherever Java requires one, such as a switch case.
     */
    public static final String GET_DEVICE_KEY_URL = API_BASE_PATH + GET_DEVICE_KEY_TAG;

    // Change master password
    public static final String CHANGE_MASTER_PWD_TAG = "EditEncryptedPrivateKey";
    public static final String CHANGE_MASTER_PWD_URL = API_BASE_PATH + CHANGE_MASTER_PWD_TAG;

    // List my secrets and groups
    public static final String LIST_MY_SECRETS_AND_GROUPS_TAG = "ListMySecretsAndGroupKeys";
    public static final String LIST_MY_SECRETS_AND_GROUPS_URL = API_BASE_PATH + LIST_MY_SECRETS_AND_GROUPS_TAG;

    // Get group details
    public static final String GET_GROUP_TAG = "GetGroup";
    public static final String GET_GROUP_URL = API_BASE_PATH + GET_GROUP_TAG;

    // Edit group
    public static final String EDIT_GROUP_TAG = "EditGroup";
    public static final String EDIT_GROUP_URL = API_BASE_PATH + EDIT_GROUP_TAG;

    // Add group
    public static final String ADD_GROUP_TAG = "AddGroup";
    public static final String ADD_GROUP_URL = API_BASE_PATH + ADD_GROUP_TAG;

    // Retrives my private Key
    public static final String GET_MY_PRIVATE_KEY_TAG = "GetMyPrivateKey";
    public static final String GET_MY_PRIVATE_KEY_URL = API_BASE_PATH + GET_MY_PRIVATE_KEY_TAG;

    // Retrivies the public key of an identity
    public static final String GET_PUBLIC_KEY_TAG = "GetPublicKeyForIdentity";
    public static final String GET_PUBLIC_KEY_URL = API_BASE_PATH + GET_PUBLIC_KEY_TAG;

    // HTTP Tag of adding an identity
    public static final String ADD_IDENTITY_TAG = "AddIdentity";
    public static final String ADD_IDENTITY_URL = API_BASE_PATH + ADD_IDENTITY_TAG;

    // END Trasaction
    public static final String END_TRANSACTION_TAG = "EndTransaction";
    public static final String END_TRANSACTION_URL = API_BASE_PATH + END_TRANSACTION_TAG;

    // Edit secret content
    public static final String EDIT_SECRET_CONTENT_TAG = "EditSecretContent";
    public static final String EDIT_SECRET_CONTENT_URL = API_BASE_PATH + EDIT_SECRET_CONTENT_TAG;

    // Get Secret
    public static final String GET_SECRET_TAG = "GetSecret";
    public static final String GET_SECRET_URL = API_BASE_PATH + GET_SECRET_TAG;

    // Add Secret
    public static final String ADD_SECRET_TAG = "AddSecret";
    public static final String ADD_SECRET_URL = API_BASE_PATH + ADD_SECRET_TAG;

    // Remove Secret
    public static final String REMOVE_SECRET_TAG = "RemoveSecret";
    public static final String REMOVE_SECRET_URL = API_BASE_PATH + REMOVE_SECRET_TAG;
}

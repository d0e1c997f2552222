/*
 * Holds the envelope of one signed call: the caller's identity, the request text with its
 * signature, the transaction id, the operation name, the platform and two transaction flags. Every
 * field is only set, and nothing in the class reads them.
 */
package com.bravavo.vaultxpm.model;

/**
 * The envelope of a signed call: request is the JSON that signature signs.
 */
public class SignedRequest {
    private String identity;
    /**
     * Any change to this text after the signature is made leaves signature no longer matching it.
     */
    private String request;
    private String transactionId;
    private String signature;
    /**
     * Both transaction flags stay false until they are set.
     */
    private boolean implicitBeginTransaction;
    private boolean implicitEndTransaction;
    private String operationName;
    private String platform;

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setImplicitBeginTransaction(boolean implicitBeginTransaction) {
        this.implicitBeginTransaction = implicitBeginTransaction;
    }

    public void setImplicitEndTransaction(boolean implicitEndTransaction) {
        this.implicitEndTransaction = implicitEndTransaction;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}

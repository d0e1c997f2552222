package com.bravavo.vaultxpm.model;

/**
 * The envelope of a signed call: request is the JSON that signature signs.
 */
public class SignedRequest {
    private String identity;
    private String request;
    private String transactionId;
    private String signature;
    private boolean implicitBeginTransaction;
    private boolean implicitEndTransaction;
    private String operationName;
    private String platform;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isImplicitBeginTransaction() {
        return implicitBeginTransaction;
    }

    public void setImplicitBeginTransaction(boolean implicitBeginTransaction) {
        this.implicitBeginTransaction = implicitBeginTransaction;
    }

    public boolean isImplicitEndTransaction() {
        return implicitEndTransaction;
    }

    public void setImplicitEndTransaction(boolean implicitEndTransaction) {
        this.implicitEndTransaction = implicitEndTransaction;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}

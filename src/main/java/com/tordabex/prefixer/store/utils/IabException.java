package com.tordabex.prefixer.store.utils;

/** Encapsulates an IAB error that can be thrown as an {@link Exception}. */
@SuppressWarnings("serial")
public class IabException extends Exception {
    IabResult result;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the {@link IabResult} (contains an error response code). */
    public IabResult getResult() {
        return result;
    }
}

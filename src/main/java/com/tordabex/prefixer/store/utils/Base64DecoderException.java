package com.tordabex.prefixer.store.utils;

/**
 * Exception thrown when Base64 input cannot be decoded.
 */

public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}

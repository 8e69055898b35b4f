package com.melmetro.fetchers;

/**
 * A failure seen on the client side of a fetch. Codes in use: 1 general failure, 2 no network,
 * 4 response could not be used, 5 no error, 7 socket timeout.
 */
public class ClientError {
    public final int code;
    public final String message;

    public ClientError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ClientError[" + code + "] " + message;
    }
}

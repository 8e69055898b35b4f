package com.melmetro.app.fetchers;

/**
 * A failure seen on the client side of a fetch, carried by DataResponse.clientError. Codes in use:
 * 2 no network, 4 response could not be parsed or loaded, 5 request could not be built,
 * 6 cancelled behind a session change, 7 socket timeout.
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

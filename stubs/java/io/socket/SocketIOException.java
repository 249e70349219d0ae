// Stand-in for the Gottox-style socket.io client's SocketIOException: a connection failure or an
// error the server sent, handed to IOCallback.onError.
package io.socket;

public class SocketIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocketIOException(String message, Exception cause) {
		super(message, cause);
	}
}

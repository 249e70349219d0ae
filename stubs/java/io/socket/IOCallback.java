// Stand-in for the Gottox-style socket.io client's IOCallback (Gson flavour): what the chat code
// is told by SocketIO. Calls come on the socket.io client's event thread, not the main thread.
package io.socket;

import com.google.gson.JsonElement;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JsonElement json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, JsonElement... args);

	void onError(SocketIOException socketIOException);
}

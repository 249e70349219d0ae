// Stand-in for the Gottox-style socket.io client's IOAcknowledge: answers an event the server sent
// asking for an acknowledgement (null when it asked for none).
package io.socket;

public interface IOAcknowledge {

	void ack(Object... args);
}

// Stand-in for the Gottox-style socket.io client's IOAcknowledge: the answer to an event the server
// sent asking for an acknowledgement. The chat code only receives it, and its servers ask for none.
package io.socket;

public interface IOAcknowledge {
}

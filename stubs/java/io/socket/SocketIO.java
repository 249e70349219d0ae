// Stand-in for the Gottox-style socket.io client's SocketIO (Gson flavour), doing its work through
// io.socket:socket.io-client (io.socket.client.IO / Socket). Gson arguments are sent as org.json
// values; every event the server sends reaches IOCallback.on with its arguments as Gson elements
// ("message" reaches onMessage), connect/disconnect/errors reach onConnect/onDisconnect/onError.
// The callbacks run on the socket.io client's event thread, as Gottox's ran on its own threads.
package io.socket;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

public class SocketIO {

	private final URI url;
	private Socket socket;

	public SocketIO(String url) throws MalformedURLException {
		try {
			this.url = new URI(url);
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	public void connect(final IOCallback callback) {
		IO.Options opcoes = new IO.Options();
		opcoes.forceNew = true;
		// Quem usa decide se tenta de novo (onError), como no cliente Gottox
		opcoes.reconnection = false;
		socket = IO.socket(url, opcoes);

		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});
		Emitter.Listener erro = new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object causa = args.length > 0 ? args[0] : null;
				callback.onError(new SocketIOException(String.valueOf(causa),
						causa instanceof Exception ? (Exception) causa : null));
			}
		};
		socket.on(Socket.EVENT_CONNECT_ERROR, erro);
		socket.on(Socket.EVENT_ERROR, erro);

		// socket.io-client não tem um ouvinte para todos os eventos: cada pacote de evento que chega
		// passa aqui antes do Socket, e o nome do evento ganha um ouvinte se ainda não tiver.
		socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Packet<?> pacote = (Packet<?>) args[0];
				if (pacote.type == Parser.EVENT || pacote.type == Parser.BINARY_EVENT) {
					final String evento = ((JSONArray) pacote.data).optString(0);
					if (!socket.hasListeners(evento)) {
						socket.on(evento, new Emitter.Listener() {
							@Override
							public void call(Object... args) {
								entregar(callback, evento, args);
							}
						});
					}
				}
			}
		});
		socket.connect();
	}

	/** Nenhum servidor do chat pede confirmação, então o IOAcknowledge é sempre null. */
	private static void entregar(IOCallback callback, String evento, Object[] args) {
		if (evento.equals("message") && args.length > 0 && args[0] instanceof String) {
			callback.onMessage((String) args[0], null);
		} else if (evento.equals("message") && args.length > 0) {
			callback.onMessage(paraGson(args[0]), null);
		} else {
			JsonElement[] elementos = new JsonElement[args.length];
			for (int i = 0; i < args.length; i++) {
				elementos[i] = paraGson(args[i]);
			}
			callback.on(evento, null, elementos);
		}
	}

	public void emit(String event, Object... args) {
		socket.emit(event, paraOrgJson(args));
	}

	public boolean isConnected() {
		return socket.connected();
	}

	public void disconnect() {
		socket.disconnect();
	}

	/** Valor org.json (JSONObject, JSONArray, String, número, booleano, NULL) para Gson. */
	private static JsonElement paraGson(Object valor) {
		if (valor instanceof String) {
			return new JsonPrimitive((String) valor);
		}
		return JsonParser.parseString(String.valueOf(valor));
	}

	/** Elementos Gson viram valores org.json; os demais argumentos seguem como estão. */
	private static Object[] paraOrgJson(Object[] valores) {
		Object[] convertidos = Arrays.copyOf(valores, valores.length);
		for (int i = 0; i < convertidos.length; i++) {
			if (convertidos[i] instanceof JsonElement) {
				try {
					convertidos[i] = new JSONTokener(convertidos[i].toString()).nextValue();
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		return convertidos;
	}
}

/*
 * Stand-in for the game's chat servers (socket.io), with netty-socketio: chat.backend.example:80
 * for ChatActivity through SocketIOChatSingleton, and chat.example:3000 for ChatActivity2014, on the
 * addresses that stubs/hosts gives those names. Users and rooms live in memory.
 */
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatServer {

	public static void start() {
		final SocketIOServer chat = servidor("chat.backend.example", 80);
		// Each socket joins the room named by its user's id
		chat.addEventListener("connectToChat", Map.class, (cliente, dados, ack) -> {
			cliente.joinRoom(id(dados.get("user")));
			cliente.sendEvent("iduser", idSocket(cliente));
		});
		chat.addEventListener("messageToUser", Map.class, (cliente, dados, ack) -> {
			Map<String, Object> mensagem = new LinkedHashMap<String, Object>();
			mensagem.put("user", dados.get("user"));
			mensagem.put("message", dados.get("message"));
			mensagem.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			chat.getRoomOperations(id(dados.get("receiver"))).sendEvent("messageToUser", mensagem);
			cliente.sendEvent("messageToUser", mensagem);
		});
		chat.start();

		final SocketIOServer chat2014 = servidor("chat.example", 3000);
		chat2014.addEventListener("connectToPrivateRoom", Map.class, (cliente, dados, ack) -> {
			String usuario = id(dados.get("user"));
			String oponente = id(dados.get("receiver"));
			String sala = usuario.compareTo(oponente) < 0 ? usuario + "-" + oponente : oponente + "-" + usuario;
			cliente.set("user", dados.get("user"));
			cliente.set("sala", sala);
			cliente.joinRoom(sala);
			cliente.sendEvent("iduser", idSocket(cliente));
		});
		chat2014.addEventListener("messageToRoom", Map.class, (cliente, dados, ack) -> {
			Map<String, Object> mensagem = new LinkedHashMap<String, Object>();
			mensagem.put("user", cliente.get("user"));
			mensagem.put("message", dados.get("message"));
			chat2014.getRoomOperations((String) cliente.get("sala")).sendEvent("newMessage", mensagem);
		});
		chat2014.start();
	}

	static SocketIOServer servidor(String endereco, int porta) {
		Configuration configuracao = new Configuration();
		configuracao.setHostname(endereco);
		configuracao.setPort(porta);
		configuracao.getSocketConfig().setReuseAddress(true);
		return new SocketIOServer(configuracao);
	}

	static String id(Object usuario) {
		return String.valueOf(((Map) usuario).get("id"));
	}

	static Map<String, String> idSocket(SocketIOClient cliente) {
		Map<String, String> resposta = new LinkedHashMap<String, String>();
		resposta.put("idsocket", cliente.getSessionId().toString());
		return resposta;
	}
}

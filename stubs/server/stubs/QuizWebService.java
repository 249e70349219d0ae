/*
 * Stand-in for the game's quiz web service (quiz-service-json: users, themes, questions, games,
 * plays and the push endpoints). Listens on port 80 of the address that stubs/hosts gives quiz-server.example (with
 * dev.backend.example and quiz.example), keeps everything in memory and answers from what it was sent and the
 * seed data in stubs/seed.json.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class QuizWebService {

	static final String SEED = "stubs/seed.json";

	static List<Map<String, String>> usuarios = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> assuntos = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> perguntas = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> jogos = new ArrayList<Map<String, String>>();
	static List<Map<String, String>> jogadas = new ArrayList<Map<String, String>>();
	static Map<String, String> registros = new HashMap<String, String>();
	static List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();
	static int idUsuario, idPergunta, idJogo;

	public static void start() throws IOException {
		reset();
		HttpServer servidor = HttpServer.create(new InetSocketAddress("quiz-server.example", 80), 0);
		servidor.createContext("/", QuizWebService::atender);
		servidor.setExecutor(Executors.newFixedThreadPool(4));
		servidor.start();
	}

	/** Drops users, games, plays, sent questions, registrations and pushes, and reloads the seed. */
	public static synchronized void reset() {
		usuarios.clear();
		assuntos.clear();
		perguntas.clear();
		jogos.clear();
		jogadas.clear();
		registros.clear();
		pushes.clear();
		idUsuario = 0;
		idPergunta = 0;
		idJogo = 0;
		try (InputStreamReader leitor = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
			for (JsonElement a : JsonParser.parseReader(leitor).getAsJsonObject().getAsJsonArray("assuntos")) {
				Map<String, String> assunto = mapa(a.getAsJsonObject());
				assunto.put("created", agora());
				assunto.put("modified", agora());
				assuntos.add(assunto);
				for (JsonElement p : a.getAsJsonObject().getAsJsonArray("perguntas")) {
					Map<String, String> pergunta = mapa(p.getAsJsonObject());
					pergunta.put("id", String.valueOf(++idPergunta));
					pergunta.put("assunto_id", assunto.get("id"));
					pergunta.put("created", agora());
					pergunta.put("modified", agora());
					perguntas.add(pergunta);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The pushes sent so far: usuario_id, register_id, title, message, sender_id. */
	public static synchronized List<Map<String, String>> pushes() {
		return new ArrayList<Map<String, String>>(pushes);
	}

	/** The push registration kept for the user, or null. */
	public static synchronized String registro(String usuarioId) {
		return registros.get(usuarioId);
	}

	/** For tests only: sets a game's last change, so a test can make it old. */
	public static synchronized void setModified(String jogo, String modified) {
		achar(jogos, "id", jogo).put("modified", modified);
	}

	static void atender(HttpExchange troca) throws IOException {
		String resposta = null;
		try {
			String caminho = troca.getRequestURI().getRawPath();
			String[] partes = new String[9];
			Arrays.fill(partes, "");
			String[] pedacos = caminho.substring(caminho.indexOf("quiz-service-json/") + 18).split("/");
			for (int i = 0; i < pedacos.length && i < partes.length; i++) {
				partes[i] = URLDecoder.decode(pedacos[i], "UTF-8");
			}
			Map<String, String> form = new HashMap<String, String>();
			String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String par : corpo.split("&")) {
				if (par.contains("=")) {
					form.put(URLDecoder.decode(par.substring(0, par.indexOf('=')), "UTF-8"),
							URLDecoder.decode(par.substring(par.indexOf('=') + 1), "UTF-8"));
				}
			}
			JsonElement json = responder(partes, form);
			if (json != null) {
				resposta = json.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] bytes = (resposta == null ? "" : resposta).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		troca.sendResponseHeaders(resposta == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(bytes);
		}
	}

	static synchronized JsonElement responder(String[] p, Map<String, String> form) {
		JsonArray lista = new JsonArray();
		Map<String, String> u;
		Map<String, String> j;
		switch (p[0] + "/" + p[1]) {
		case "usuarios/addusuario":
			if (achar(usuarios, "email", p[5]) != null) {
				return sucesso(false);
			}
			JsonObject criado = sucesso(true);
			criado.addProperty("usuario_id", novoUsuario(p[2], p[3], p[4], p[5], p[6]).get("id"));
			return criado;
		case "usuarios/verificarusuario":
			u = achar(usuarios, "email", p[2]);
			if (u == null || !md5(p[3]).equals(u.get("senha"))) {
				return sucesso(false);
			}
			JsonObject login = sucesso(true);
			login.addProperty("usuario_id", u.get("id"));
			login.addProperty("nome", u.get("nome"));
			login.addProperty("moedas", u.get("moedas"));
			login.addProperty("pontos", u.get("pontos"));
			return login;
		case "usuarios/addjson":
			u = achar(usuarios, "facebook_id", form.get("facebook_id"));
			if (u == null) {
				u = novoUsuario(form.get("nome"), form.get("facebook_id"), form.get("url_imagem"), form.get("email"), "");
			}
			JsonObject id = new JsonObject();
			id.addProperty("usuario_id", u.get("id"));
			return id;
		case "usuarios/editjson":
			u = achar(usuarios, "id", form.get("id"));
			if (u == null) {
				return sucesso(false);
			}
			for (String[] campo : new String[][] { { "nome", "nome" }, { "facebook", "facebook_id" },
					{ "url_imagem", "url_imagem" }, { "email", "email" }, { "senha", "senha" } }) {
				if (form.containsKey(campo[0])) {
					u.put(campo[1], form.get(campo[0]));
				}
			}
			u.put("modified", agora());
			return sucesso(true);
		case "usuarios/view":
			u = achar(usuarios, "id", p[2]);
			return u == null ? new JsonObject() : usuario(u);
		case "usuarios/ranking":
			return usuarios(porPontos(usuarios));
		case "usuarios/rankingperguntas":
			List<Map<String, String>> porPerguntas = new ArrayList<Map<String, String>>(usuarios);
			Collections.sort(porPerguntas, Comparator.comparingInt(
					(Map<String, String> x) -> filtrar(perguntas, "usuario_id", x.get("id")).size()).reversed());
			for (Map<String, String> x : porPerguntas) {
				JsonObject total = new JsonObject();
				total.addProperty("totalperguntas", String.valueOf(filtrar(perguntas, "usuario_id", x.get("id")).size()));
				JsonObject o = usuario(x);
				o.add("0", total);
				lista.add(o);
			}
			return lista;
		case "usuarios/json":
			for (Map<String, String> x : usuarios) {
				if (!x.get("id").equals(p[2])) {
					lista.add(usuario(x));
				}
			}
			return lista;
		case "usuarios/search_usuario":
			for (Map<String, String> x : usuarios) {
				if (x.get("nome").toLowerCase().contains(p[2].toLowerCase())) {
					lista.add(usuario(x));
				}
			}
			return lista;
		case "usuarios/random":
			return usuarios(sortear(usuarios, Integer.parseInt(p[2])));
		case "usuarios/sumcoin":
			u = achar(usuarios, "id", p[2]);
			u.put("moedas", String.valueOf(Integer.parseInt(u.get("moedas")) + Integer.parseInt(p[3])));
			return usuario(u);
		case "usuarios/sumdots":
			u = achar(usuarios, "id", p[2]);
			u.put("pontos", String.valueOf(Integer.parseInt(p[3])));
			return usuario(u);
		case "usuarios/rankingfriends":
			return usuarios(porPontos(amigos(p[3])));
		case "usuarios/facebookFriends":
			return usuarios(amigos(p[3].replaceAll("\\.json$", "")));
		case "assuntos/json":
			for (Map<String, String> a : assuntos) {
				lista.add(assunto(a));
			}
			return lista;
		case "assuntos/random":
			for (Map<String, String> a : sortear(assuntos, Integer.parseInt(p[2]))) {
				lista.add(assunto(a));
			}
			return lista;
		case "assuntos/view":
			Map<String, String> a = achar(assuntos, "id", p[2]);
			return a == null ? new JsonObject() : assunto(a);
		case "perguntas/random":
			List<Map<String, String>> jogaveis = filtrar(filtrar(perguntas, "assunto_id", p[3]), "situacao", "1");
			for (Map<String, String> x : sortear(jogaveis, Integer.parseInt(p[2]))) {
				lista.add(pergunta(x));
			}
			return lista;
		case "perguntas/view":
			for (Map<String, String> x : filtrar(perguntas, "id", p[2])) {
				lista.add(pergunta(x));
			}
			return lista;
		case "perguntas/addjson":
			Map<String, String> nova = new LinkedHashMap<String, String>();
			for (String campo : new String[] { "pergunta", "resposta1", "resposta2", "resposta3", "resposta4",
					"resposta_certa", "dificuldade", "usuario_id", "assunto_id" }) {
				nova.put(campo, form.containsKey(campo) ? form.get(campo) : "");
			}
			nova.put("id", String.valueOf(++idPergunta));
			nova.put("situacao", "0");
			nova.put("created", agora());
			nova.put("modified", agora());
			perguntas.add(nova);
			return sucesso(true);
		case "jogos/newgame":
			j = new LinkedHashMap<String, String>();
			j.put("id", String.valueOf(++idJogo));
			j.put("usuario_id1", p[2]);
			j.put("usuario_id2", p[3]);
			j.put("situacao", p[2]);
			j.put("statusjogo", "2");
			j.put("created", agora());
			j.put("modified", agora());
			jogos.add(j);
			JsonObject jogo = new JsonObject();
			jogo.addProperty("jogo_id", j.get("id"));
			return jogo;
		case "jogos/updategame":
			j = achar(jogos, "id", p[2]);
			if (j == null) {
				return sucesso(false);
			}
			j.put("situacao", p[3]);
			j.put("statusjogo", p[4]);
			j.put("modified", agora());
			return sucesso(true);
		case "jogos/mygames":
			for (Map<String, String> x : jogos) {
				if (x.get("usuario_id1").equals(p[2]) || x.get("usuario_id2").equals(p[2])) {
					JsonObject o = jogo(x);
					u = achar(usuarios, "id", x.get(x.get("usuario_id1").equals(p[2]) ? "usuario_id2" : "usuario_id1"));
					if (u != null) {
						o.add("Usuario", usuario(u).get("Usuario"));
					}
					lista.add(o);
				}
			}
			return lista;
		case "jogos/view":
			for (Map<String, String> x : filtrar(jogos, "id", p[2])) {
				lista.add(jogo(x));
			}
			return lista;
		case "jogos/cancelgame":
			JsonObject mensagem = new JsonObject();
			mensagem.addProperty("message", jogos.removeAll(filtrar(jogos, "id", p[2])) ? "Jogo cancelado" : "Jogo não encontrado");
			jogadas.removeAll(filtrar(jogadas, "jogo_id", p[2]));
			return mensagem;
		case "jogadas/addjogada":
			for (int i = 2; i <= 4; i++) {
				Map<String, String> jogada = new LinkedHashMap<String, String>();
				jogada.put("round_id", p[6]);
				jogada.put("pergunta_id", p[i]);
				jogada.put("usuario_id", p[7]);
				jogada.put("jogo_id", p[5]);
				jogada.put("st_acerto1", "A");
				jogada.put("st_acerto2", "A");
				jogada.put("resposta_jogador1", "0");
				jogada.put("resposta_jogador2", "0");
				jogadas.add(jogada);
			}
			return sucesso(true);
		case "jogadas/updjogada":
			for (Map<String, String> x : filtrar(filtrar(filtrar(jogadas, "round_id", p[2]), "pergunta_id", p[3]), "jogo_id", p[5])) {
				String jogador = x.get("usuario_id").equals(p[4]) ? "1" : "2";
				x.put("st_acerto" + jogador, p[6]);
				x.put("resposta_jogador" + jogador, p[7]);
			}
			for (Map<String, String> x : filtrar(jogos, "id", p[5])) {
				x.put("modified", agora());
			}
			return sucesso(true);
		case "jogadas/resultgame":
			List<Map<String, String>> doJogo = filtrar(jogadas, "jogo_id", p[2]);
			Collections.sort(doJogo, Comparator.comparingInt((Map<String, String> x) -> Integer.parseInt(x.get("round_id"))));
			for (Map<String, String> x : doJogo) {
				JsonObject o = pergunta(achar(perguntas, "id", x.get("pergunta_id")));
				o.add("Jogada", campos(x, "round_id", "pergunta_id", "usuario_id", "jogo_id", "st_acerto1",
						"st_acerto2", "resposta_jogador1", "resposta_jogador2"));
				o.add("Jogo", jogo(achar(jogos, "id", x.get("jogo_id"))).get("Jogo"));
				lista.add(o);
			}
			return lista;
		case "jogadas/notificationgame":
			for (Map<String, String> x : filtrar(filtrar(jogos, "statusjogo", "2"), "situacao", p[2])) {
				lista.add(jogo(x));
			}
			return lista;
		case "gcms/subscribe":
			registros.put(form.get("usuario_id"), form.get("register_id"));
			return sucesso(true);
		case "gcms/unsubscribe":
			registros.remove(form.get("usuario_id"));
			return sucesso(true);
		case "gcms/sendgcm":
			if (!registros.containsKey(form.get("usuario_id"))) {
				return sucesso(false);
			}
			Map<String, String> push = new LinkedHashMap<String, String>();
			push.put("usuario_id", form.get("usuario_id"));
			push.put("register_id", registros.get(form.get("usuario_id")));
			push.put("title", "QuiZapp");
			push.put("message", form.get("message"));
			push.put("sender_id", form.get("sender_id"));
			pushes.add(push);
			System.out.println("push " + push);
			return sucesso(true);
		default:
			return null;
		}
	}

	static Map<String, String> novoUsuario(String nome, String facebook_id, String url_imagem, String email, String senha) {
		Map<String, String> u = new LinkedHashMap<String, String>();
		u.put("id", String.valueOf(++idUsuario));
		u.put("nome", nome);
		u.put("facebook_id", facebook_id);
		u.put("pontos", "0");
		u.put("moedas", "0");
		u.put("url_imagem", url_imagem);
		u.put("email", email);
		u.put("senha", senha);
		u.put("created", agora());
		u.put("modified", agora());
		usuarios.add(u);
		return u;
	}

	// Users whose facebook_id is in a list like 'fb1','fb2'
	static List<Map<String, String>> amigos(String ids) {
		List<String> lista = Arrays.asList(ids.replace("'", "").split(","));
		List<Map<String, String>> amigos = new ArrayList<Map<String, String>>();
		for (Map<String, String> x : usuarios) {
			if (lista.contains(x.get("facebook_id"))) {
				amigos.add(x);
			}
		}
		return amigos;
	}

	static List<Map<String, String>> porPontos(List<Map<String, String>> lista) {
		List<Map<String, String>> ordenada = new ArrayList<Map<String, String>>(lista);
		Collections.sort(ordenada, Comparator.comparingInt((Map<String, String> x) -> Integer.parseInt(x.get("pontos"))).reversed());
		return ordenada;
	}

	static List<Map<String, String>> sortear(List<Map<String, String>> lista, int quantos) {
		List<Map<String, String>> sorteio = new ArrayList<Map<String, String>>(lista);
		Collections.shuffle(sorteio);
		return sorteio.subList(0, Math.min(quantos, sorteio.size()));
	}

	static Map<String, String> achar(List<Map<String, String>> lista, String campo, String valor) {
		List<Map<String, String>> achados = filtrar(lista, campo, valor);
		return achados.isEmpty() ? null : achados.get(0);
	}

	static List<Map<String, String>> filtrar(List<Map<String, String>> lista, String campo, String valor) {
		List<Map<String, String>> achados = new ArrayList<Map<String, String>>();
		for (Map<String, String> x : lista) {
			if (valor != null && valor.equals(x.get(campo))) {
				achados.add(x);
			}
		}
		return achados;
	}

	static JsonObject sucesso(boolean b) {
		JsonObject o = new JsonObject();
		o.addProperty("success", b);
		return o;
	}

	static JsonObject campos(Map<String, String> m, String... chaves) {
		JsonObject o = new JsonObject();
		for (String c : chaves) {
			o.addProperty(c, m.get(c));
		}
		return o;
	}

	static JsonObject embrulhar(String nome, JsonObject conteudo) {
		JsonObject o = new JsonObject();
		o.add(nome, conteudo);
		return o;
	}

	static JsonObject usuario(Map<String, String> u) {
		return embrulhar("Usuario", campos(u, "id", "nome", "facebook_id", "pontos", "moedas", "url_imagem"));
	}

	static JsonArray usuarios(List<Map<String, String>> lista) {
		JsonArray array = new JsonArray();
		for (Map<String, String> u : lista) {
			array.add(usuario(u));
		}
		return array;
	}

	static JsonObject assunto(Map<String, String> a) {
		return embrulhar("Assunto", campos(a, "id", "assunto", "abreviatura", "permite_criar_pergunta", "created",
				"modified", "nome", "url_imagem"));
	}

	static JsonObject pergunta(Map<String, String> p) {
		JsonObject o = embrulhar("Pergunta", campos(p, "id", "assunto_id", "pergunta", "dificuldade", "created",
				"modified", "resposta1", "resposta2", "resposta3", "resposta4", "resposta_certa", "situacao"));
		o.add("Assunto", assunto(achar(assuntos, "id", p.get("assunto_id"))).get("Assunto"));
		return o;
	}

	static JsonObject jogo(Map<String, String> j) {
		return embrulhar("Jogo", campos(j, "id", "usuario_id1", "usuario_id2", "situacao", "statusjogo", "created", "modified"));
	}

	static Map<String, String> mapa(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				m.put(e.getKey(), e.getValue().getAsString());
			}
		}
		return m;
	}

	static String agora() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String texto) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

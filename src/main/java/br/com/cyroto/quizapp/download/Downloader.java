/*
 * Wraps the quiz server's JSON web service. Each public static method builds a URL from URLBASE
 * plus slash-separated path segments, or a POST parameter list, and fetches the reply through
 * JSONDownLoaderMAKER. It then turns the reply into models (users, subjects, questions, plays,
 * games) or a success flag. Many paths end with the logged-in user's id, read from Armazenamento
 * through a Context, so those calls need a stored user first. List builders walk a JSONArray and
 * hand each element to a per-item builder such as jsonUsuarioModel, which returns null when any
 * expected key is missing. The registration methods also write the server-assigned id back into
 * the model and save it locally.
 */
package br.com.cyroto.quizapp.download;

import android.content.Context;
import android.util.Log;

import br.com.cyroto.quizapp.api.JSONDownLoaderMAKER;
import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.models.AssuntosModel;
import br.com.cyroto.quizapp.models.JogadasModel;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static URL strings and static methods, with nothing cached between calls, so each call is
 * independent of the ones before it.
 */
public class Downloader {

	/**
	 * Every endpoint below is this base plus a path. Endpoints that end in "/" get an id appended
	 * directly; for the others the calling method adds "/" itself.
	 */
	static String URLBASE = "http://quiz-server.example/quizapp/quizweb/quiz/quiz-service-json/";

	static String urlAddPerguntasRound = URLBASE + "jogadas/addjogada";

	/**
	 * Ends with "/", so AtualizarStatusPerguntas appends the round number straight after it.
	 */
	static String urlAtualizarPergunta = URLBASE + "jogadas/updjogada/";

	static String urlRanking = URLBASE + "usuarios/ranking";

	static String urlRankingPerguntas = URLBASE + "usuarios/rankingperguntas";

	/**
	 * The current user's id is appended directly after the trailing slash.
	 */
	static String urlListOponentes = URLBASE + "usuarios/json/";

	/**
	 * A name appended here goes through codificar, so it stays a single path segment.
	 */
	static String urlListOponentesByName = URLBASE + "usuarios/search_usuario/";

	static String urlAssunto = URLBASE + "assuntos/random/3";

	static String urlBuscarPergunta = URLBASE + "perguntas/random/6";

	/**
	 * Followed by the current user's id, then "/" and the opponent's id, in criarNovoJogo.
	 */
	static String urlNewGame = URLBASE + "jogos/newgame/";

	static String urlOponente = URLBASE + "usuarios/view/";

	static String urlOponenteRandom = URLBASE + "usuarios/random/1";

	static String urlSalvarUsuarioFacebook = URLBASE + "usuarios/addjson";

	/**
	 * getListJogosModel appends the user id; getJogosAbertos uses this string as it stands.
	 */
	static String urlMeusJogos = URLBASE + "jogos/mygames/";

	static String urlCancelarMeusJogos = URLBASE + "jogos/cancelgame/";

	/**
	 * sumcoin/{userId}/{amount}; the user id is appended after the trailing slash.
	 */
	static String urlCoins = URLBASE + "usuarios/sumcoin/";

	static String urlDots = URLBASE + "usuarios/sumdots/";

	static String urlEnviarPerguntas = URLBASE + "perguntas/addjson";

	static String urlTodosAssuntos = URLBASE + "assuntos/json";

	static String urlResultGame = URLBASE + "jogadas/resultgame";

	static String urlEditarCadastro = URLBASE + "usuarios/editjson";

    static String urlSalvarUsuario = URLBASE + "usuarios/addusuario";

    static String urlLoginUsuario = URLBASE + "usuarios/verificarusuario";

	static String urlNotificacoes = URLBASE + "jogadas/notificationgame";

	static String urlAtualizarJogo = URLBASE + "jogos/updategame";

	static String urlVizualizarUmaPergunta = URLBASE + "perguntas/view";

	/**
	 * Read by getNotificacoes, which adds "/" and the user id.
	 */
	static String getUrlNotificacoes = URLBASE + "jogadas/notificationgame";

	/**
	 * Read by getNotificacao, which adds "/" and the stored user's id.
	 */
	static String urlNotificacao = URLBASE + "jogadas/notificationgame";

	static String urlRankingFacebook = URLBASE + "usuarios/rankingfriends";

	static String urlAmigosFacebook = URLBASE + "usuarios/facebookFriends";

	static String urlGetJogos = URLBASE + "jogos/view";

	// Codifica um valor para um segmento da URL, como o nome no cadastro; null segue como "null"
	static String codificar(String valor) {
		try {
			// URLEncoder produces form encoding: "Ana Maria" becomes "Ana+Maria" and "a/b" becomes
			// "a%2Fb". An embedded slash therefore cannot split one value into two path segments.
			// UTF-8 is a standard charset, so the catch branch returns the raw value only in
			// theory.
			return URLEncoder.encode(String.valueOf(valor), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return valor;
		}
	}

	// Buscar JSONArray
	public static JSONArray downloadArray(String url) {
		// A new downloader is created per call, so no connection or state is shared between
		// requests. The result is passed back unchanged, and each caller decides how a null or
		// empty reply is treated.
		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		JSONArray jsonArray = jsonDownLoader.downloaderJSONArray(url);
		return jsonArray;
	}

	// Buscar JSONObject
	public static JSONObject downloadObj(String url) {
		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		JSONObject jsonObject = jsonDownLoader.downloaderJSONObject(url);
		return jsonObject;
	}

	public static List<UsuariosModel> getRankingFacebook(Context contexto,
			String idsFacebook) {
		Armazenamento armazenamento = new Armazenamento();

		// idsFacebook is concatenated straight after the user id with no separator added. The
		// caller must include any separator it needs: with id "7", the result is
		// ".../rankingfriends/7" followed directly by idsFacebook.
		String url = urlRankingFacebook + "/"
				+ armazenamento.getUsuario(contexto).getId() + idsFacebook;

		JSONArray jsonArray = downloadArray(url);

		List<UsuariosModel> lista = criaListaUsuarioModel(jsonArray);

		return lista;
	}

	public static List<UsuariosModel> getAmigosFacebook(Context contexto,
			String idsFacebook) {
		Armazenamento armazenamento = new Armazenamento();

		// Same layout as the ranking call, plus a ".json" suffix after idsFacebook.
		String url = urlAmigosFacebook + "/"
				+ armazenamento.getUsuario(contexto).getId() + idsFacebook
				+ ".json";

		JSONArray jsonArray = downloadArray(url);

		List<UsuariosModel> lista = criaListaUsuarioModel(jsonArray);

		return lista;
	}

	public static List<UsuariosModel> criaListaUsuarioModel(JSONArray usuarios) {
		List<UsuariosModel> lista = new ArrayList<UsuariosModel>();

		// getJSONObject throws for an element that is not an object. The outer catch skips such
		// elements, so the list can be shorter than the array.
		for (int i = 0; usuarios.length() > i; i++) {
			try {

				JSONObject objJson = usuarios.getJSONObject(i);
				// A null model from jsonUsuarioModel makes the setter below throw into the inner
				// catch. That null is then still added to the list.
				UsuariosModel usuariosModel = jsonUsuarioModel(objJson);
				try {
					// Optional nested object under key "0" carrying the count of questions sent.
					// When it is absent the user stays in the list with perguntasEnviadas unset.
					String totalPerguntas = objJson.getJSONObject("0")
							.getString("totalperguntas");
					usuariosModel.setPerguntasEnviadas(totalPerguntas);
				} catch (Exception e) {

				}
				lista.add(usuariosModel);
			} catch (Exception e) {
			}
		}
		return lista;
	}

	public static List<JogosModel> getListJogosModel(Context contexto) {
		Armazenamento armazenamento = new Armazenamento();
		// The user id is appended directly after the trailing slash of urlMeusJogos, for example
		// ".../jogos/mygames/5".
		JSONArray jsonArray = downloadArray(urlMeusJogos
				+ armazenamento.getUsuario(contexto).getId());
		List<JogosModel> meusJogos = listaMeusJogosModel(jsonArray);
		return meusJogos;
	}

	public static String cancelarJogoModel(Context contexto,
			JogosModel jogosModel) {

		// The cancel is a plain GET with the game id as the last segment. toString is called on
		// getId(), so the model must carry an id.
		JSONObject jsonObject = downloadObj(urlCancelarMeusJogos
				+ jogosModel.getId().toString());
		// Stays "error" when there is no reply. It also stays "error" when the reply lacks
		// "message", because the JSONException is only printed.
		String result = "error";
		if (jsonObject != null) {
			try {

				result = jsonObject.getString("message");
				Log.w("DELETANDO JOGO" + jogosModel.getId(), result + " ");
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
		return result;
	}

	public static boolean getNotificacao(Context contexto) {
		Armazenamento armazenamento = new Armazenamento();
		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		JSONArray jsonArray = jsonDownLoader.downloaderJSONArray(urlNotificacao+"/"
				+ armazenamento.getUsuario(contexto).getId());

		// Any element in the array counts as a pending notification; the content of the elements
		// is not read.
		return jsonArray.length()>0;
	}
	
	public static Boolean updateCoinsServer(Context contexto, int quantidade) {
		Armazenamento armazenamento = new Armazenamento();
		// With stored id "5" and quantidade 10 this gives ".../usuarios/sumcoin/5/10". Success
		// means only that a JSON object came back; its fields are not inspected.
		String url = urlCoins + armazenamento.getUsuario(contexto).getId()
				+ "/" + quantidade;
		JSONObject jsonObj = downloadObj(url);

		return (jsonObj != null) ? true : false;
	}

	/**
	 * Same request as the Context overload, but the id comes from the given model instead of local
	 * storage, so no Context is needed.
	 */
	public static Boolean updateCoinsServer(UsuariosModel usuariosModel,
			int quantidade) {

		String url = urlCoins + usuariosModel.getId() + "/" + quantidade;
		JSONObject jsonObj = downloadObj(url);

		return (jsonObj != null) ? true : false;
	}

	public static Boolean updateDotsServer(UsuariosModel usuariosModel,
			int total) {
		// sumdots/{userId}/{total}; as with the coin calls, any non-null reply counts as success.
		String url = urlDots + usuariosModel.getId() + "/" + total;
		JSONObject jsonObj = downloadObj(url);

		return (jsonObj != null) ? true : false;
	}

	public static List<JogosModel> listaMeusJogosModel(JSONArray jogos) {
		List<JogosModel> meusJogos = new ArrayList<JogosModel>();

		for (int i = 0; jogos.length() > i; i++) {
			try {
				JSONObject objJson = jogos.getJSONObject(i);
				// Each game element must carry both the game fields read by JogosModel and a
				// "Usuario" block. A failing constructor drops the element through the catch.
				JogosModel jogosModel = new JogosModel(objJson);

				// jsonUsuarioModel returns null when the Usuario block is missing, so a game can
				// be kept with a null user.
				UsuariosModel usuariosModel = jsonUsuarioModel(objJson);
				jogosModel.setUsuariosModel(usuariosModel);

				meusJogos.add(jogosModel);
			} catch (Exception e) {
			}
		}
		return meusJogos;
	}

	// Metodo: Constroi um Objeto UsuariosModel
	public static UsuariosModel jsonUsuarioModel(JSONObject objeto) {
		UsuariosModel model = null;
		try {
			// The user fields must sit under a "Usuario" wrapper, not at the top level. A null
			// objeto also ends in the catch and yields null.
			JSONObject usuario = objeto.getJSONObject("Usuario");

			// All six keys are required; getString throws on any missing one, and the whole model
			// becomes null. Numeric JSON values are returned as their string form.
			String id = usuario.getString("id");
			String nome = usuario.getString("nome");
			String facebook_id = usuario.getString("facebook_id");
			String pontos = usuario.getString("pontos");
			String moedas = usuario.getString("moedas");
			String url_imagem = usuario.getString("url_imagem");

			model = new UsuariosModel();
			model.setId(id);
			model.setNome(nome);
			model.setFacebook_id(facebook_id);
			model.setPontos(pontos);
			model.setMoedas(moedas);
			model.setUrl_imagem(url_imagem);

		} catch (Exception e) {
			model = null;
		}
		return model;
	}

	public static List<AssuntosModel> criaListaAssuntoModel(JSONArray assuntos) {
		List<AssuntosModel> lista = new ArrayList<AssuntosModel>();

		for (int i = 0; assuntos.length() > i; i++) {
			try {
				JSONObject objJson = assuntos.getJSONObject(i);

				// jsonAssuntoModel may return null, and that null is added as an entry rather than
				// skipped.
				lista.add(jsonAssuntoModel(objJson));
			} catch (Exception e) {
			}
		}
		return lista;
	}

	// Adiciona o Assunto no MoDel
	public static AssuntosModel jsonAssuntoModel(JSONObject objeto) {
		AssuntosModel model = null;
		try {
			JSONObject assuntoObj = objeto
					.getJSONObject("Assunto");

			// All eight keys under "Assunto" are required; one missing key makes the method return
			// null.
			String id = assuntoObj.getString("id");
			String assunto = assuntoObj.getString("assunto");
			String abreviatura = assuntoObj.getString("abreviatura");
			String permite_criar_pergunta = assuntoObj
					.getString("permite_criar_pergunta");
			String created = assuntoObj.getString("created");
			String modified = assuntoObj.getString("modified");
			String nome = assuntoObj.getString("nome");
			String url_imagem = assuntoObj.getString("url_imagem");

			model = new AssuntosModel();
			model.setId(id);
			model.setAssunto(assunto);
			model.setAbreviatura(abreviatura);
			model.setPermite_criar_pergunta(permite_criar_pergunta);
			model.setCreated(created);
			model.setModified(modified);
			model.setNome(nome);
			model.setUrl_imagem(url_imagem);

		} catch (Exception e) {
			model = null;
		}
		return model;
	}

	// Adiciona no model a Jogada
	public static JogadasModel jsonJogadasModel(JSONObject objeto) {
		JogadasModel model = null;
		try {
			JSONObject jogadaObj = objeto.getJSONObject("Jogada");

			// All eight play keys are required, and a "Pergunta" block must sit beside "Jogada" at
			// the top level of the same element.
			String round_id = jogadaObj.getString("round_id");
			String pergunta_id = jogadaObj.getString("pergunta_id");
			String usuario_id = jogadaObj.getString("usuario_id");
			String jogo_id = jogadaObj.getString("jogo_id");
			String st_acerto1 = jogadaObj.getString("st_acerto1");
			String st_acerto2 = jogadaObj.getString("st_acerto2");
			String resposta_jogador1 = jogadaObj
					.getString("resposta_jogador1");
			String resposta_jogador2 = jogadaObj
					.getString("resposta_jogador2");

			model = new JogadasModel();
			// The PerguntasModel constructor reads the sibling "Pergunta" block. If it throws, the
			// whole play becomes null.
			PerguntasModel perguntasModel = new PerguntasModel(
					objeto.getJSONObject("Pergunta"));
			model.setPerguntasModel(perguntasModel);
			// The model id takes the value of round_id, so two plays of the same round share an
			// id.
			model.setId(round_id);
			model.setRound_id(round_id);
			model.setPergunta_id(pergunta_id);
			model.setUsuario_id(usuario_id);
			model.setJogo_id(jogo_id);
			model.setSt_acerto1(st_acerto1);
			model.setSt_acerto2(st_acerto2);
			model.setResposta_jogador1(resposta_jogador1);
			model.setResposta_jogador2(resposta_jogador2);
		} catch (Exception e) {
			model = null;
		}
		return model;
	}

	// Adicionar Perguntas a uma lista
	public static List<PerguntasModel> criaListaPerguntasModel(
			JSONArray perguntas) {
		List<PerguntasModel> lista = new ArrayList<PerguntasModel>();

		for (int i = 0; perguntas.length() > i; i++) {
			try {
				JSONObject objJson = perguntas.getJSONObject(i);
				lista.add(jsonPerguntasModel(objJson));
			} catch (Exception e) {
			}
		}

		return lista;
	}

	// Adiciona no MODEL uma Pergunta
	public static PerguntasModel jsonPerguntasModel(JSONObject objeto) {
		PerguntasModel model = null;
		try {
			JSONObject perguntaObj = objeto
					.getJSONObject("Pergunta");

			// Twelve keys are read from "Pergunta"; any missing one turns the result into null.
			String id = perguntaObj.getString("id");
			String assunto_id = perguntaObj.getString("assunto_id");
			String pergunta = perguntaObj.getString("pergunta");
			String dificuldade = perguntaObj.getString("dificuldade");
			String created = perguntaObj.getString("created");
			String modified = perguntaObj.getString("modified");
			String resposta1 = perguntaObj.getString("resposta1");
			String resposta2 = perguntaObj.getString("resposta2");
			String resposta3 = perguntaObj.getString("resposta3");
			String resposta4 = perguntaObj.getString("resposta4");
			String resposta_certa = perguntaObj.getString("resposta_certa");
			String situacao = perguntaObj.getString("situacao");

			// A sibling "Assunto" block is also required, but only its subject name is copied into
			// the question.
			JSONObject assuntoObj = objeto
					.getJSONObject("Assunto");

			String assunto = assuntoObj.getString("assunto");

			model = new PerguntasModel();
			model.setId(id);
			model.setAssunto_id(assunto_id);
			model.setPergunta(pergunta);
			model.setDificuldade(dificuldade);
			model.setCreated(created);
			model.setModified(modified);
			model.setResposta1(resposta1);
			model.setResposta2(resposta2);
			model.setResposta3(resposta3);
			model.setResposta4(resposta4);
			model.setResposta_certa(resposta_certa);
			model.setSituacao(situacao);

			model.setAssunto(assunto);

		} catch (Exception e) {
			model = null;
		}
		return model;
	}

	// Salva as 3 perguntas encontradas ao server
	public static Boolean addPerguntasAoRound(
			List<PerguntasModel> listaPerguntasModel, String idJogo, int round,
			String idUsuario) {
		Boolean b = false;

		String url = urlAddPerguntasRound;
		// At least three questions are needed, and only the first three ids are sent. With fewer
		// than three, no request is made and false is returned.
		if (listaPerguntasModel.size() > 2) {
			url += "/" + listaPerguntasModel.get(0).getId();
			url += "/" + listaPerguntasModel.get(1).getId();
			url += "/" + listaPerguntasModel.get(2).getId();
			// With question ids 11, 12, 13, game 9, round 2 and user 5, the path ends
			// "addjogada/11/12/13/9/2/5".
			url += "/" + idJogo;
			url += "/" + round;
			url += "/" + idUsuario;
			SmarterLogMAKER.i("URL Completo: " + url);
			JSONObject retornoJogada = downloadObj(url);
			// With no answer from the server this throws, as the caller expects
			SmarterLogMAKER.i("retornoJogada: " + retornoJogada.toString());
			// True only records that the request returned; the reply content is logged but not
			// checked.
			b = true;
		}

		return b;
	}

	public static Boolean AtualizarStatusPerguntas(PerguntasModel perguntaModel,
			String idJogo, int round, Context contexto, String statusResposta,
			int respostaJogador) {

		Armazenamento armazenamento = new Armazenamento();
		String url = urlAtualizarPergunta;
		// Segment order is round/question/user/game/status/answer. For example round 2, question
		// 11, user 5, game 9, status "1" and answer 3 give "updjogada/2/11/5/9/1/3".
		url += round + "/";
		url += perguntaModel.getId() + "/";
		url += armazenamento.getUsuario(contexto).getId() + "/";
		url += idJogo + "/";
		url += statusResposta + "/";
		url += respostaJogador;
		SmarterLogMAKER.i("URL Completo: " + url);
		JSONObject retornoJogada = downloadObj(url);
		Boolean b;
		// Success is judged only by whether any JSON object came back.
		if (retornoJogada != null) {
			b = true;
			SmarterLogMAKER.i("retornoJogada: " + retornoJogada.toString());
		} else {
			b = false;

		}
		return b;
	}

	// Devolve uma lista com a lista de ranking Json
	public static List<UsuariosModel> getListRanking() {

		JSONArray listArray = Downloader.downloadArray(urlRanking);
		// Rows must have the "Usuario" wrapper that criaListaUsuarioModel expects.
		List<UsuariosModel> listRanking = Downloader
				.criaListaUsuarioModel(listArray);
		return listRanking;
	}

	// Devolve uma lista com a lista de ranking Json
	public static List<UsuariosModel> getListRankingPerguntas() {

		JSONArray listArray = Downloader.downloadArray(urlRankingPerguntas);
		List<UsuariosModel> listRanking = Downloader
				.criaListaUsuarioModel(listArray);
		return listRanking;
	}

	// Devolve uma lista com a lista de jogos possiveis json
	public static List<UsuariosModel> getJogosAbertos() {
		// urlMeusJogos is used with no user id appended, and the rows are parsed as users. Each
		// element therefore needs a "Usuario" block.
		JSONArray listArray = Downloader.downloadArray(urlMeusJogos);
		List<UsuariosModel> listRanking = Downloader
				.criaListaUsuarioModel(listArray);
		return listRanking;
	}

	/**
	 * The raw List type holds UsuariosModel elements, as built by criaListaUsuarioModel.
	 */
	public static List getListOponente(Context contexto) {
		Armazenamento armazenamento = new Armazenamento();
		String url = urlListOponentes;
		JSONArray listArray = Downloader.downloadArray(url
				+ armazenamento.getUsuario(contexto).getId());
		List<UsuariosModel> listOponente = Downloader
				.criaListaUsuarioModel(listArray);
		return listOponente;
	}
	
	public static List getListOponenteByName(Context contexto, String name) {
		Armazenamento armazenamento = new Armazenamento();
		// The name is encoded so that spaces or slashes in it stay inside one path segment.
		String url = urlListOponentesByName + codificar(name);
		JSONArray listArray = Downloader.downloadArray(url);
		List<UsuariosModel> listOponente = Downloader
				.criaListaUsuarioModel(listArray);
		return listOponente;
	}

	public static List getListAssuntos() {
		JSONArray listArray = Downloader.downloadArray(urlAssunto);

		List<AssuntosModel> listaAssuntos = Downloader
				.criaListaAssuntoModel(listArray);

		return listaAssuntos;
	}

	public static List getListTodosAssuntos() {
		JSONArray listArray = Downloader.downloadArray(urlTodosAssuntos);

		List<AssuntosModel> listaAssuntos = Downloader
				.criaListaAssuntoModel(listArray);

		return listaAssuntos;
	}

	public static List getListPerguntas(String idAssunto) {
		// The raw JSON is fetched by the sibling method, so callers can take either the array or
		// the parsed models.
		JSONArray listArray = getListPerguntasJSONARRAY(idAssunto);

		List<PerguntasModel> listaPerguntasModel = Downloader
				.criaListaPerguntasModel(listArray);

		return listaPerguntasModel;
	}

	public static JSONArray getListPerguntasJSONARRAY(String idAssunto) {
		// The full URL is logged before the download; the subject id follows a "/".
		SmarterLogMAKER.w(urlBuscarPergunta + "/" + idAssunto);
		JSONArray listArray = Downloader.downloadArray(urlBuscarPergunta + "/"
				+ idAssunto);

		return listArray;
	}

	// Metodo: Cria um novo jogo e retorna o gameID
	public static String criarNovoJogo(String idOponente, Context contexto) {
		Armazenamento armazenamento = new Armazenamento();
		String url = urlNewGame;
		// Path is newgame/{currentUserId}/{opponentId}.
		url += armazenamento.getUsuario(contexto).getId();
		JSONObject object = downloadObj(url + "/" + idOponente);
		String idJogo;
		try {
			// A null reply or a reply without "jogo_id" both end in the catch, so null signals
			// that no game was created.
			idJogo = object.getString("jogo_id");
			SmarterLogMAKER.i("Jogo Criado: " + idJogo);
		} catch (Exception e) {
			SmarterLogMAKER.i("Exception: " + e.toString());
			idJogo = null;
		}
		return idJogo;
	}

	// Pesquisar um USUARIO por id no Server
	public static UsuariosModel getUsuarioDoServerById(String idOponente) {
		// urlOponente ends in "/", so the id is appended directly. A null reply or one without
		// "Usuario" yields null through jsonUsuarioModel.
		String url = urlOponente + idOponente;
		JSONObject usuarioJSON = downloadObj(url);
		UsuariosModel oponente = jsonUsuarioModel(usuarioJSON);
		return oponente;
	}

	// Pegar JSONOponente RANDOM
	public static UsuariosModel getOponenteRandom() {

		JSONArray oponenteArray = downloadArray(urlOponenteRandom);
		// Starts as an empty model, so a null or empty array returns this blank user. A first
		// element without "Usuario" returns null instead.
		UsuariosModel oponenteModel = new UsuariosModel();

		try {
			oponenteModel = jsonUsuarioModel(oponenteArray.getJSONObject(0));
		} catch (Exception e) {

		}
		return oponenteModel;
	}

	// Salva o id no server e Seta no Usuario o id
	public static Boolean salvarUsuarioFacebook(
			final UsuariosModel usuariosModel, final Context contexto) {

		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		// The profile picture URL is derived from the Facebook id. The same string is sent to the
		// server and stored in the local model.
		String urlLocal = "https://graph.facebook.com/"
				+ usuariosModel.getFacebook_id()
				+ "/picture?width=200&height=200";

		Boolean b;
		try {

			List<NameValuePair> cadastrarUsuario = new ArrayList<NameValuePair>();
			cadastrarUsuario.add(new BasicNameValuePair("nome",
					usuariosModel.getNome()));
			cadastrarUsuario
					.add(new BasicNameValuePair("facebook_id", usuariosModel
							.getFacebook_id()));
			cadastrarUsuario.add(new BasicNameValuePair("email", usuariosModel
					.getEmail()));
			cadastrarUsuario
					.add(new BasicNameValuePair("url_imagem", urlLocal));

			// POST with nome, facebook_id, email and url_imagem. A null reply throws at toString
			// and the method returns false.
			JSONObject jsonObject = jsonDownLoader.downloaderJSONObjectPOST(
					urlSalvarUsuarioFacebook, cadastrarUsuario);
			Log.i("LOG_TAG", jsonObject.toString());
			// The server-assigned id is copied into the caller's model, which is then saved
			// locally.
			String id = jsonObject.getString("usuario_id");
			usuariosModel.setId(id);

			if (usuariosModel != null) {
				usuariosModel.setUrl_imagem(urlLocal);
				Armazenamento armazenamento = new Armazenamento();
				UsuariosModel usu = armazenamento.getUsuario(contexto);
				// Treated as a first registration when the locally stored user has an empty name
				// and the incoming model has no coin value. In that case the sign-up bonus may be
				// credited.
				if (usu.getNome().equals("") && usuariosModel.getMoedas()==null) {

					// Read before the thread starts and held in a final local so the Runnable can
					// use it.
					final int moedasGanhasCadNovo = Business.novoCadastro();

					// Credita as moedas de novo cadastro se o usuario ainda nao tem nenhuma no server
					Thread threadSalvarMoedas = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								UsuariosModel usutemp = Downloader
										.getUsuarioDoServerById(usuariosModel
												.getId());
								// The bonus is credited only when the server reports the balance
								// as exactly the string "0". This keeps a user who already has
								// coins from being credited again.
								if (usutemp.getMoedas().equals("0")) {
									Downloader.updateCoinsServer(
											usuariosModel, moedasGanhasCadNovo);
									usuariosModel
											.setMoedas(String
													.valueOf(moedasGanhasCadNovo));

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					// start returns at once and the thread is not awaited. The local save below
					// and the returned true do not wait for the coin credit.
					threadSalvarMoedas.start();
				}

				// The model is saved with the new id and image URL. The coin field reflects the
				// credit only if the thread has already run.
				armazenamento.salvarUsuario(usuariosModel, contexto);

				b = true;
			} else {
				b = false;
			}
		} catch (Exception e) {
			b = false;
		}

		return b;
	}

	/**
	 * Sends the same POST as salvarUsuarioFacebook and saves the result locally, but has no
	 * new-user coin bonus.
	 */
	public static Boolean salvarUsuarioFacebookGet(
			UsuariosModel usuariosModel, Context contexto) {

		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		String urlLocal = "https://graph.facebook.com/"
				+ usuariosModel.getFacebook_id()
				+ "/picture?width=200&height=200";

		Boolean b;
		try {

			List<NameValuePair> cadastrarUsuario = new ArrayList<NameValuePair>();
			cadastrarUsuario.add(new BasicNameValuePair("nome",
					usuariosModel.getNome()));
			cadastrarUsuario
					.add(new BasicNameValuePair("facebook_id", usuariosModel
							.getFacebook_id()));
			cadastrarUsuario.add(new BasicNameValuePair("email", usuariosModel
					.getEmail()));
			cadastrarUsuario
					.add(new BasicNameValuePair("url_imagem", urlLocal));

			JSONObject jsonObject = jsonDownLoader.downloaderJSONObjectPOST(
					urlSalvarUsuarioFacebook, cadastrarUsuario);
			Log.i("LOG_TAG", jsonObject.toString());
			String id = jsonObject.getString("usuario_id");
			usuariosModel.setId(id);

			if (usuariosModel != null) {
				usuariosModel.setUrl_imagem(urlLocal);
				Armazenamento armazenamento = new Armazenamento();

				armazenamento.salvarUsuario(usuariosModel, contexto);

				b = true;
			} else {
				b = false;
			}
		} catch (Exception e) {
			b = false;
		}

		return b;
	}

	public static boolean enviarPerguntas(PerguntasModel perguntasModel,
			Context contexto) {
		boolean b = false;
		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		Armazenamento armazenamento = new Armazenamento();
		try {
			List<NameValuePair> listEnviarPerguntas = new ArrayList<NameValuePair>();

			listEnviarPerguntas.add(new BasicNameValuePair("pergunta",
					perguntasModel.getPergunta()));
			listEnviarPerguntas.add(new BasicNameValuePair("resposta1",
					perguntasModel.getResposta1()));
			listEnviarPerguntas.add(new BasicNameValuePair("resposta2",
					perguntasModel.getResposta2()));
			listEnviarPerguntas.add(new BasicNameValuePair("resposta3",
					perguntasModel.getResposta3()));
			listEnviarPerguntas.add(new BasicNameValuePair("resposta4",
					perguntasModel.getResposta4()));
			listEnviarPerguntas.add(new BasicNameValuePair("resposta_certa",
					perguntasModel.getResposta_certa()));
			listEnviarPerguntas.add(new BasicNameValuePair("dificuldade",
					perguntasModel.getDificuldade()));
			// The author id comes from local storage, not from the question model, so a stored
			// user is required.
			listEnviarPerguntas.add(new BasicNameValuePair("usuario_id",
					armazenamento.getUsuario(contexto).getId()));
			listEnviarPerguntas.add(new BasicNameValuePair("assunto_id",
					perguntasModel.getAssunto_id()));

			JSONObject jsonObject = jsonDownLoader.downloaderJSONObjectPOST(
					urlEnviarPerguntas, listEnviarPerguntas);

			// Any non-null reply counts as sent; exceptions are printed and leave the result
			// false.
			if (jsonObject != null) {

				b = true;
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return b;
	}

	public static String salvarUsuario(UsuariosModel usuariosModel) {
		String nomeEncoded = null;
		try {
			nomeEncoded = URLEncoder.encode(usuariosModel.getNome(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Segment order is name/facebook_id/url_imagem/email/senha, each encoded. A slash inside
		// the image URL becomes %2F and cannot add segments.
		String url = urlSalvarUsuario + "/" + nomeEncoded + "/"
		                             + codificar(usuariosModel.getFacebook_id()) +  "/"
		                             + codificar(usuariosModel.getUrl_imagem()) +  "/"
		                             + codificar(usuariosModel.getEmail()) + "/"
		                             + codificar(usuariosModel.getSenha());
        try{
            JSONObject jsonObject = downloadObj(url);
            // Returns the new id. An empty string means the request or parsing failed.
            String id =  jsonObject.getString("usuario_id");
            if(id != null){
                return id;
            }
        } catch (Exception e){
            return "";
        }

        return "";
    }

    public static Boolean loginUsuario (UsuariosModel usuariosModel) {

        SecurityMAKER securityMAKER = new SecurityMAKER();

        Log.w("email" , usuariosModel.getEmail() + " email");

        // Email and password are encoded as the last two path segments.
        String url = urlLoginUsuario + "/" + codificar(usuariosModel.getEmail()) + "/" + codificar(usuariosModel.getSenha());

        Boolean b;

        try {
            JSONObject jsonObject = downloadObj(url);
            // getBoolean accepts true or "true". A missing key or a null reply ends in the catch
            // and gives false.
            Boolean sucesso = jsonObject.getBoolean("success");
            b = (sucesso) ? true : false;

        } catch (Exception e) {

            b = false;
        }

        return b;

    }

    public static int loginUsuarioAndGetId (UsuariosModel usuariosModel) {

        SecurityMAKER securityMAKER = new SecurityMAKER();

        Log.w("email" , usuariosModel.getEmail() + " email");

        String url = urlLoginUsuario + "/" + codificar(usuariosModel.getEmail()) + "/" + codificar(usuariosModel.getSenha());

        // Zero is returned on every failure path, so callers read 0 as a failed login.
        int id = 0;
        try {
            JSONObject jsonObject = downloadObj(url);
            Boolean sucesso = jsonObject.getBoolean("success");
            if(sucesso){
                Downloader.getUsuarioDoServerById(String.valueOf(jsonObject.getInt("usuario_id")));
                // "usuario_id" must be an int, or a string that parses as one; otherwise the catch
                // leaves id at 0.
                id = jsonObject.getInt("usuario_id");
            }
        } catch (Exception e) {
        }

        return id;

    }

    public static UsuariosModel loginUsuarioAndGetObject (UsuariosModel usuariosModel) {

        SecurityMAKER securityMAKER = new SecurityMAKER();

        Log.w("email" , usuariosModel.getEmail() + " email");

        String url = urlLoginUsuario + "/" + codificar(usuariosModel.getEmail()) + "/" + codificar(usuariosModel.getSenha());

        UsuariosModel usuariosModel1;
        try {
            JSONObject jsonObject = downloadObj(url);
            Boolean sucesso = jsonObject.getBoolean("success");
            if(sucesso){
                // Only nome, moedas, pontos and usuario_id are filled, read as top-level keys of
                // the login reply rather than from a "Usuario" wrapper.
                usuariosModel1 = new UsuariosModel();
                usuariosModel1.setNome(jsonObject.getString("nome"));
                usuariosModel1.setMoedas(jsonObject.getString("moedas"));
                usuariosModel1.setPontos(jsonObject.getString("pontos"));
                usuariosModel1.setId(jsonObject.getString("usuario_id"));
            } else {
                // Null covers both a rejected login and a missing or malformed reply.
                usuariosModel1 = null;
            }
        } catch (Exception e) {

            usuariosModel1 = null;
        }

        return usuariosModel1;

    }

	public static Boolean editarCadastro(UsuariosModel usuariosModel) {
		Boolean b;

		JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
		try {

			List<NameValuePair> listAlterarCadastro = new ArrayList<NameValuePair>();

			// Only fields that are non-null and not blank after trimming are sent, so an empty
			// value never appears in the POST.
			if (usuariosModel.getId() != null
					&& usuariosModel.getId().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("id",
						usuariosModel.getId()));

			if (usuariosModel.getNome() != null
					&& usuariosModel.getNome().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("nome",
						usuariosModel.getNome()));

			// Sent under the key "facebook", whereas registration uses "facebook_id".
			if (usuariosModel.getFacebook_id() != null
					&& usuariosModel.getFacebook_id().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("facebook",
						usuariosModel.getFacebook_id()));

			if (usuariosModel.getUrl_imagem() != null
					&& usuariosModel.getUrl_imagem().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("url_imagem",
						usuariosModel.getUrl_imagem()));
			if (usuariosModel.getEmail() != null
					&& usuariosModel.getEmail().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("email",
						usuariosModel.getEmail()));
			if (usuariosModel.getSenha() != null
					&& usuariosModel.getSenha().trim().length() > 0)
				listAlterarCadastro.add(new BasicNameValuePair("senha",
						usuariosModel.getSenha()));

			Log.w("user json", usuariosModel.getId() + " "
					+ usuariosModel.getNome());

			JSONObject jsonObject = jsonDownLoader.downloaderJSONObjectPOST(
					urlEditarCadastro, listAlterarCadastro);

			// As with the other POST calls, success means only that a JSON object came back.
			b = (jsonObject != null) ? true : false;

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}

		return b;
	}

	public static List<JogadasModel> criaListaGameModel(JSONArray jogadas) {
		List<JogadasModel> lista = new ArrayList<JogadasModel>();

		for (int i = 0; jogadas.length() > i; i++) {
			try {
				JSONObject objJson = jogadas.getJSONObject(i);
				// Each element needs "Jogada", "Pergunta" and "Jogo" blocks. A null from
				// jsonJogadasModel throws on the next line, so failed rows are dropped here
				// instead of added as null.
				JogadasModel jsonJogadas = jsonJogadasModel(objJson);
				// usuario_id2 is taken from the sibling "Jogo" block.
				jsonJogadas.setUsuario_id2(objJson.getJSONObject("Jogo")
						.getString("usuario_id2"));
				lista.add(jsonJogadas);

			} catch (Exception e) {

			}
		}

		return lista;
	}

	public static List<JogadasModel> downloadResultadoGame(String idGame) {
		List<JogadasModel> gameModelsList = null;
		try {
			String urlGame = urlResultGame + "/" + idGame;
			// A null array throws in the loop condition of criaListaGameModel. The result is then
			// null, while a readable array with no valid rows gives an empty list.
			JSONArray jsonGame = Downloader.downloadArray(urlGame);
			gameModelsList = criaListaGameModel(jsonGame);
		} catch (Exception e) {
		}
		return gameModelsList;
	}

	public static Boolean atualizarResultadoGame(String idGame,
			String idJogadorVez, String situacaoJogo) {
		Boolean b;
		try {
			// Path is updategame/{game}/{player whose turn it is}/{state}.
			String urlGame = urlAtualizarJogo + "/" + idGame + "/"
					+ idJogadorVez + "/" + situacaoJogo;
			// A null reply or a missing "success" key ends in the catch as false.
			Boolean resultado = downloadObj(urlGame).getBoolean("success");
			b = (resultado)?true:false;

		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	public static JogosModel getGame(String idGame) {
		try {
			String urlGame = urlGetJogos + "/" + idGame;
			JSONArray jsonGame = Downloader.downloadArray(urlGame);

			// Only the first element is used. An empty array or any parsing failure returns null.
			if (jsonGame.length() > 0) {
				JSONObject jogosModeloJson = jsonGame.getJSONObject(0);
				return new JogosModel(jogosModeloJson);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static JSONObject getPergunta(String idPergunta) {
		try {
			String urlPergunta = urlVizualizarUmaPergunta + "/" + idPergunta;
			JSONArray jsonArray = Downloader.downloadArray(urlPergunta);
			// Returns the raw first row for the question id, or null when nothing came back.
			if (jsonArray.length() > 0) {
				return jsonArray.getJSONObject(0);
			}
		} catch (Exception e) {
		}

		return null;
	}

	public static JSONArray getJSONPerguntas(String idP1, String idP2,
			String idP3) {
		JSONArray array = null;
		try {
			array = new JSONArray();

			// The three results are put in call order, so positions 0, 1 and 2 match idP1, idP2
			// and idP3. Each entry is whatever getPergunta returned for that id.
			JSONObject jsonObject = getPergunta(idP1);
			array.put(jsonObject);

			jsonObject = getPergunta(idP2);
			array.put(jsonObject);

			jsonObject = getPergunta(idP3);
			array.put(jsonObject);

		} catch (Exception e) {
			array = null;
		}

		return array;
	}

	public static JSONObject getNotificacoes(String idUsuario) {
		try {
			String url = getUrlNotificacoes + "/" + idUsuario;
			JSONArray jsonArray = Downloader.downloadArray(url);
			// Only the first notification row is returned, or null when there is none or the
			// request failed.
			if (jsonArray.length() > 0) {
				return jsonArray.getJSONObject(0);
			}
		} catch (Exception e) {
		}

		return null;
	}
}

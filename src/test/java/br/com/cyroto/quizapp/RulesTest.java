/*
 * Covers the rules the account jobs depend on: MD5 password hashing, null results from failed
 * requests, parsing of server answers into models, stored settings, and the coin, point and level
 * arithmetic. The server tests run against the quiz web service that ScreenTest starts and resets
 * before each test.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import br.com.cyroto.quizapp.api.JSONDownLoaderMAKER;
import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.business.LevelPoints;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.AssuntosModel;
import br.com.cyroto.quizapp.models.ConfiguracaoModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

/** The rules the account jobs rest on where no job test checks them. */
public class RulesTest extends ScreenTest {

	@Test
	public void md5IsLowerCaseHexOfTheUtf8Bytes() {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", new SecurityMAKER().md5Encripter("a"));
		// A non-ASCII input checks that the hash is taken over the string's UTF-8 bytes.
		assertEquals("28452896dc8896b5ec91899a8f0c4143", new SecurityMAKER().md5Encripter("ção"));
	}

	@Test
	public void failedRequestsGiveNull() throws Exception {
		// Port 0 asks the system for a free port; this server answers every path with status 200
		// and an HTML body.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", troca -> {
			byte[] corpo = "<html>erro</html>".getBytes("UTF-8");
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		html.start();
		try {
			JSONDownLoaderMAKER downloader = new JSONDownLoaderMAKER();
			// Two kinds of failure: port 1 refuses the connection, and the local server answers
			// with HTML, which is not JSON; each download method must return null for both.
			for (String url : new String[] { "http://127.0.0.1:1/", "http://127.0.0.1:" + html.getAddress().getPort() + "/" }) {
				assertNull(downloader.downloaderJSONArray(url));
				assertNull(downloader.downloaderJSONObject(url));
				assertNull(downloader.downloaderJSONObjectPOST(url, new ArrayList<NameValuePair>()));
			}
		} finally {
			html.stop(0);
		}
	}

	@Test
	public void serverShapesParseIntoModels() {
		UsuariosModel ana = signUp("Ana", "ana@x.com");
		UsuariosModel bia = signUp("Bia", "bia@x.com");
		// Bia has 500 points and Ana none, so the ranking puts Bia first.
		Downloader.updateDotsServer(bia, 500);
		List<UsuariosModel> ranking = Downloader.getListRanking();
		assertEquals(bia.getId(), ranking.get(0).getId());
		assertEquals("500", ranking.get(0).getPontos());
		// signUp stores "nulo" as the Facebook id, and the ranking returns it unchanged.
		assertEquals("nulo", ranking.get(1).getFacebook_id());
		assertEquals(ana.getId(), ranking.get(1).getId());

		List<AssuntosModel> assuntos = Downloader.getListTodosAssuntos();
		assertEquals(6, assuntos.size());
		assertEquals("GEO", assuntos.get(0).getAbreviatura());
		assertEquals("1", assuntos.get(0).getPermite_criar_pergunta());

		List<PerguntasModel> perguntas = Downloader.getListPerguntas("2");
		assertEquals(6, perguntas.size());
		for (PerguntasModel pergunta : perguntas) {
			assertEquals("História", pergunta.getAssunto());
			// The correct answer is stored as the number of one of the four answer fields.
			assertTrue(pergunta.getResposta_certa().matches("[1-4]"));
			assertFalse(pergunta.getResposta4().isEmpty());
		}
	}

	@Test
	public void settingsDefaultToOnAndKeepWhatIsSaved() {
		Context contexto = RuntimeEnvironment.getApplication();
		Armazenamento armazenamento = new Armazenamento();
		// With nothing saved yet, both settings read as true.
		assertTrue(armazenamento.getConfiguracao(contexto).getNotificacao());
		assertTrue(armazenamento.getConfiguracao(contexto).getModoSilencioso());
		ConfiguracaoModel configuracao = new ConfiguracaoModel();
		configuracao.setNotificacao(false);
		configuracao.setModoSilencioso(true);
		armazenamento.salvarConfiguracao(configuracao, contexto);
		// The values read back are the ones just saved.
		assertFalse(armazenamento.getConfiguracao(contexto).getNotificacao());
		assertTrue(armazenamento.getConfiguracao(contexto).getModoSilencioso());
	}

	@Test
	public void coinsGoToTheServerAsDeltaAndPointsAsTotal() {
		UsuariosModel ana = signUp("Ana", "ana@x.com");
		Downloader.updateCoinsServer(ana, 30);
		Downloader.updateDotsServer(ana, 150);
		ana.setMoedas("30");
		ana.setPontos("150");
		// Ana starts with 30 coins and 150 points and ends with 40 coins and 1150 points, so a won
		// game is worth 10 coins and 1000 points.
		Business.calcularPontosMoedas(ana, Business.ganhouJogoPontos(), Business.ganhouJogoMoedas());
		assertEquals("40", ana.getMoedas());
		assertEquals("1150", ana.getPontos());
		UsuariosModel servidor = Downloader.getUsuarioDoServerById(ana.getId());
		// The server's coins are 40 because it received the 10-coin change on top of its 30, while
		// its points match because the new 1150 total replaced its old value.
		assertEquals("40", servidor.getMoedas());
		assertEquals("1150", servidor.getPontos());
	}

	@Test
	public void levelsFollowThePointThresholds() {
		UsuariosModel usuario = new UsuariosModel();
		// Each pair is points then expected level; negative points give level 0.
		int[][] casos = { { -5, 0 }, { 1249, 0 }, { 1250, 1 }, { 7000, 2 }, { 15280000, 99 }, { 27780000, 100 } };
		for (int[] caso : casos) {
			usuario.setPontos(String.valueOf(caso[0]));
			assertEquals(caso[1], LevelPoints.getLevel(usuario));
		}
		// After the loop the user still holds the last case's 27780000 points.
		assertEquals(15280000, LevelPoints.getPontosToNextLevel(usuario));
		usuario.setPontos("7000");
		assertEquals(12500, LevelPoints.getPontosToNextLevel(usuario));
		assertEquals(56, LevelPoints.getLevelPercentage(usuario));
	}
}

/*
 * Robolectric tests play a two-player quiz match through the app's screens, from choosing an
 * opponent to the final result. Helpers build the server side directly through Downloader
 * (players, games, rounds, answers), always logging the acting player in first. They then open the
 * boards and question screens with Robolectric and read their views, dialogs, toasts and the
 * pushes recorded by QuizWebService. Much of the screens' work runs off the test thread, so
 * assertions wait with waitFor before reading. The question screens' countdowns are threads
 * governed by static run flags; after each test they are cleared and the test waits until no such
 * thread is left, so a countdown cannot spill into the next test.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.JogadasModel;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.utils.PutExtra;
import com.facebook.Session;
import stubs.QuizWebService;

/** A match between two players, from the new game to the result. */
public class PartidaTest extends ScreenTest {

	/**
	 * Filled by partida() or directly by a test before use; JUnit makes a fresh instance per test,
	 * so they never carry over from another test.
	 */
	UsuariosModel ana, bia;

	/**
	 * Indexed so answer number n (1 to 4) is RESPOSTAS[n - 1]. RESPOSTAS[certa % 4] is therefore
	 * the button after the right one, wrapping from the fourth to the first: certa 4 gives index 0
	 * (answer 1), certa 2 gives index 2 (answer 3). The tests use that to click a wrong answer.
	 */
	static final int[] RESPOSTAS = { R.id.btPergunta01, R.id.btPergunta02, R.id.btPergunta03, R.id.btPergunta04 };

	/**
	 * Listed in the order the result assertions read them: phrase, old points, match points, total
	 * points, old coins, match coins, total coins. For example, "VOCÊ DESISTIU 500 -200 300 100
	 * -40 60" reads as 500 old points, -200 for the match, 300 in total, then 100, -40, 60 for
	 * coins.
	 */
	static final int[] CONTAS = { R.id.txtFrase, R.id.txtPontosAntigos, R.id.txtPontosPartida, R.id.txtTotalPontos,
			R.id.txtMoedasAntigas, R.id.txtMoedasPartida, R.id.txtTotalMoedas };

	/** Signs the player up for pushes, as logging in on a device does. */
	static UsuariosModel jogador(String nome) {
		UsuariosModel u = signUp(nome, nome.toLowerCase() + "@mail.example");
		registrar(u);
		return u;
	}

	/** Logs the user in and hands the screens its games, as the dashboard does. */
	static void entrar(UsuariosModel u) {
		logIn(u);
		// The list is read after logIn, so it holds this user's games; novoJogoAleatorio shows
		// that with a null list the random draw makes no game.
		PutExtra.setListModelUsuario(Downloader.getListJogosModel(RuntimeEnvironment.getApplication()));
	}

	/** The latest shown dialog holding the view, so the progress dialogs shown over it don't hide it. */
	static Dialog dialogoCom(int id) {
		Dialog achado = null;
		// Every showing match overwrites the previous one, so the last in shown order wins; null
		// when no showing dialog has the view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				achado = d;
			}
		}
		return achado;
	}

	static void escolher(ListView lista, int posicao) {
		// Builds the row from the adapter and clicks it, passing the position as both position and
		// row id.
		lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
	}

	static String nome(ListView lista, int posicao) {
		// Only valid while the adapter's items are UsuariosModel; any other item type makes the
		// cast throw.
		return ((UsuariosModel) lista.getAdapter().getItem(posicao)).getNome();
	}

	/** A Facebook user with an account on the server. */
	static UsuariosModel amigo(String nome) {
		UsuariosModel u = new UsuariosModel();
		u.setNome(nome);
		// The Facebook id is "fb-" plus the name, e.g. "fb-Bia"; it must match the ids listed in
		// the facebook.friends property for the friend to be found.
		u.setFacebook_id("fb-" + nome);
		u.setEmail(nome + "@fb.example");
		Downloader.salvarUsuarioFacebookGet(u, RuntimeEnvironment.getApplication());
		return u;
	}

	/** Ana and Bia; Ana invites Bia as the opponent screen does, so Bia has the turn. Returns the game's id. */
	String partida() {
		ana = jogador("Ana");
		bia = jogador("Bia");
		// Ana is logged in so the new game is created as hers, with Bia as the opponent.
		logIn(ana);
		String idJogo = Downloader.criarNovoJogo(bia.getId(), RuntimeEnvironment.getApplication());
		// Sets the game's situacao to Bia's id with status "2", the same values novoJogoAleatorio
		// expects after the screen sends an invitation.
		Downloader.atualizarResultadoGame(idJogo, bia.getId(), "2");
		return idJogo;
	}

	/** Opens a game's board for the logged-in user and waits for its rounds. */
	static <T extends Activity> T tabuleiro(Class<T> tipo, String idJogo, UsuariosModel oponente) throws Exception {
		// The board reads the game and opponent from the "idJogo" and "idOponente" extras; the
		// generic type lets the same helper open ResultActivity and ResultActivityCopiaNova.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), tipo);
		intent.putExtra("idJogo", idJogo);
		intent.putExtra("idOponente", oponente.getId());
		final T tela = Robolectric.buildActivity(tipo, intent).setup().get();
		// setup() runs create, start and resume, but the rounds load off the test thread, so the
		// helper waits until the round list has an adapter.
		waitFor(() -> ((ListView) tela.findViewById(R.id.lvRound)).getAdapter() != null);
		return tela;
	}

	/** Waits for the alert with that message and presses the button; the app's listener runs on the main looper. */
	static void responder(final String mensagem, int botao) throws Exception {
		// Waits for the alert with this exact message, because a progress or earlier alert can be
		// the latest one in the meantime.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& mensagem.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		// Runs what the button's listener posted to the main looper, so its effects are in place
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The threads running the question screens' code: their countdowns, or the end of a round. */
	static int cronometros() {
		int vivos = 0;
		// Every live thread's stack is scanned. The prefix match also covers QuestionActivity2015
		// and inner classes such as QuestionActivity$1, because their names start with
		// QuestionActivity's name.
		for (StackTraceElement[] pilha : Thread.getAllStackTraces().values()) {
			for (StackTraceElement linha : pilha) {
				if (linha.getClassName().startsWith(QuestionActivity.class.getName())) {
					vivos++;
					// Stops at the first matching frame so each thread counts once.
					break;
				}
			}
		}
		return vivos;
	}

	static boolean cronometrosParados() {
		return cronometros() == 0;
	}

	/** The intent the theme screen gives the question at that place of round 1, for the player who chose the theme. */
	static Intent perguntaDoRound(Class<?> tipo, String perguntas, String idJogo, UsuariosModel oponente, int casa) {
		// casa is the index into the perguntas array (0 for the first question, 2 for the third),
		// and round and escolheuTema are fixed at 1 and true.
		return new Intent(RuntimeEnvironment.getApplication(), tipo).putExtra("perguntasJSON", perguntas)
				.putExtra("casaPerguntaArray", casa).putExtra("idJogo", idJogo).putExtra("idOponente", oponente.getId())
				.putExtra("escolheuTema", true).putExtra("round", 1);
	}

	@After
	public void pararCronometros() throws Exception {
		// Both question screens' static flags are cleared so their countdown loops end; the wait
		// then makes sure no thread is still in their code before the next test starts.
		QuestionActivity.run = false;
		QuestionActivity2015.run = false;
		waitFor(PartidaTest::cronometrosParados);
	}

	static String tempo(Activity tela) {
		// Searched from the decor view rather than the content view, since the countdown sits in
		// the bar; null when no such view exists.
		View item = tela.getWindow().getDecorView().findViewById(R.id.tempo);
		return item == null ? null : ((TextView) item).getText().toString();
	}

	static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	static int fundo(View v) {
		// The resource id the background drawable was created from, compared against drawables
		// such as R.drawable.resposta_removida.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static int certa(List<JogadasModel> round, int pergunta) {
		// The right answer is stored as text from "1" to "4"; parseInt throws on anything
		// non-numeric.
		return Integer.parseInt(round.get(pergunta).getPerguntasModel().getResposta_certa());
	}

	/** The question's letters (S, N, A) for the round's maker or the other player. */
	static String estrelas(List<JogadasModel> jogadas, int round, boolean dono) {
		String letras = "";
		// A game's plays come three per round in order, so 0-based round r covers indices 3r to
		// 3r+2: round 1 reads indices 3, 4 and 5. dono picks st_acerto1 (the round's maker) over
		// st_acerto2.
		for (int i = round * 3; i < round * 3 + 3; i++) {
			letras += dono ? jogadas.get(i).getSt_acerto1() : jogadas.get(i).getSt_acerto2();
		}
		return letras;
	}

	/** Opens a question screen and waits for its countdown in the bar. */
	static <T extends Activity> T pergunta(Class<T> tipo, Intent intent) throws Exception {
		final T tela = Robolectric.buildActivity(tipo, intent).setup().get();
		// Waits until the countdown shows only digits, meaning the screen's countdown has started.
		waitFor(() -> tempo(tela).matches("\\d+"));
		return tela;
	}

	/** Answers, waits for the answer to be stored and its countdown to stop, and opens the next screen. */
	static <T extends Activity> Intent responderPergunta(final T q, int resposta) throws Exception {
		// Answer n is clicked through RESPOSTAS[n - 1], so n must be 1 to 4.
		q.findViewById(RESPOSTAS[resposta - 1]).performClick();
		// Next is enabled only once the answer is handled; the test then waits for every countdown
		// to stop so that cronometros() later sees only the next screen's thread.
		waitFor(() -> q.findViewById(R.id.btProximaPergunta).isEnabled());
		waitFor(PartidaTest::cronometrosParados);
		q.findViewById(R.id.btProximaPergunta).performClick();
		// peek leaves the intent in place; getNextStartedActivity then takes it, giving the next
		// question or, after the last one, the banner.
		waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
		return shadowOf(q).getNextStartedActivity();
	}

	/** Plays a round through the server as the screens do: the maker picks a theme and answers (S right, N wrong), the turn passes, then the other answers. */
	static void round(String idJogo, int round, UsuariosModel dono, String letrasDono, UsuariosModel outro, String letrasOutro) {
		// The maker is logged in first so the questions and answers are stored as theirs. The
		// round number doubles as the theme passed to getListPerguntas.
		logIn(dono);
		Downloader.addPerguntasAoRound(Downloader.getListPerguntas(String.valueOf(round)), idJogo, round, dono.getId());
		responderRound(idJogo, round, letrasDono);
		// Hands the turn to the other player by setting situacao to their id with status "2".
		Downloader.atualizarResultadoGame(idJogo, outro.getId(), "2");
		// With null letters the other player keeps the turn with the round half played, as the
		// tests that then open the board as that player need.
		if (letrasOutro != null) {
			logIn(outro);
			responderRound(idJogo, round, letrasOutro);
		}
	}

	/** The logged-in user answers the round's questions (S right, N wrong, P skipped). */
	static void responderRound(String idJogo, int round, String letras) {
		int i = 0;
		// i advances only for plays of this round, so the letters index by position within the
		// round. The string needs at least as many letters as the round has plays (three), or
		// substring throws.
		for (JogadasModel jogada : Downloader.downloadResultadoGame(idJogo)) {
			if (jogada.getRound_id().equals(String.valueOf(round))) {
				int certa = Integer.parseInt(jogada.getPerguntasModel().getResposta_certa());
				String letra = letras.substring(i, ++i);
				// Anything but "S" (both "N" and "P") sends the next answer, wrapping 4 to 1:
				// right answer 2 gives 3, right answer 4 gives 1.
				Downloader.AtualizarStatusPerguntas(jogada.getPerguntasModel(), idJogo, round,
						RuntimeEnvironment.getApplication(), letra, letra.equals("S") ? certa : certa % 4 + 1);
			}
		}
	}

	/** The stars a board row shows: S right, N wrong, A not played. */
	static String estrelas(Activity tela, int lista, int round) {
		ListView lv = (ListView) tela.findViewById(lista);
		// Row index equals the 0-based round, so round 5 is index 4.
		View linha = lv.getAdapter().getView(round, null, lv);
		String letras = "";
		for (int id : new int[] { R.id.imgEstrela, R.id.imgEstrela2, R.id.imgEstrela3 }) {
			int estrela = shadowOf(((ImageView) linha.findViewById(id)).getDrawable()).getCreatedFromResId();
			// Any other drawable yields "?", so an unexpected star shows in the failure message
			// instead of passing as a known letter.
			letras += estrela == R.drawable.estrela_acertou ? "S" : estrela == R.drawable.estrela_errou ? "N"
					: estrela == R.drawable.estrela_nao_jogou ? "A" : "?";
		}
		return letras;
	}

	static String placar(Activity tela) {
		// User's score first, e.g. "2x0" when the logged-in user leads 2 to 0.
		return texto(tela, R.id.txtUsuarioPlacarRound) + "x" + texto(tela, R.id.txtOponentePlacarRound);
	}

	static String tocar(Activity tela, int lista, int round) {
		ListView lv = (ListView) tela.findViewById(lista);
		// Clicking a row opens an alert at once; a null latest alert would make the next line
		// throw.
		lv.performItemClick(lv.getAdapter().getView(round, null, lv), round, round);
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		String mensagem = shadowOf(alerta).getMessage().toString();
		// Dismissed so the alert is not left showing over the board before the next tap or
		// assertion.
		alerta.dismiss();
		return mensagem;
	}

	static String resposta(PerguntasModel p, int numero) {
		// numero is 1 to 4, the same numbering as the stored right answer.
		return new String[] { p.getResposta1(), p.getResposta2(), p.getResposta3(), p.getResposta4() }[numero - 1];
	}

	/** Pulls the board down: the listener the screen gave its SwipeRefreshLayout (Robolectric draws no spinner to end the pull). */
	static void puxarParaAtualizar(Activity tela) throws Exception {
		// Reads the support library's private mListener field by reflection; if the library names
		// it otherwise, getDeclaredField throws NoSuchFieldException.
		Field ouvinte = SwipeRefreshLayout.class.getDeclaredField("mListener");
		ouvinte.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) ouvinte.get(tela.findViewById(R.id.swipe))).onRefresh();
	}

	static String ultimoPush() throws Exception {
		// The app sends pushes on their own thread
		waitFor(() -> !QuizWebService.pushes().isEmpty());
		// Each push is a map of its fields; the last one recorded is taken, and its "message"
		// entry returned.
		List<java.util.Map<String, String>> pushes = QuizWebService.pushes();
		return pushes.get(pushes.size() - 1).get("message");
	}

	static void pontuar(UsuariosModel u, int pontos, int moedas) {
		// The server gets the values first; the local model is then set to match, so later helpers
		// and screens that read u see the same numbers, e.g. 500 points and 100 coins before a
		// give-up.
		Downloader.updateDotsServer(u, pontos);
		Downloader.updateCoinsServer(u, moedas);
		u.setPontos(String.valueOf(pontos));
		u.setMoedas(String.valueOf(moedas));
	}

	/** The result dialog's texts for those views, once it shows. */
	static String resultado(int... ids) throws Exception {
		// The dialog is looked up again for each view rather than kept, always by txtFrase, so
		// each text comes from the result dialog.
		waitFor(() -> dialogoCom(R.id.txtFrase) != null);
		String textos = "";
		for (int id : ids) {
			// Texts are joined with single spaces and no leading space; CONTAS gives seven texts,
			// e.g. "VOCÊ VENCEU 1000 +1000 2000 20 +10 30".
			textos += (textos.isEmpty() ? "" : " ") + ((TextView) dialogoCom(R.id.txtFrase).findViewById(id)).getText();
		}
		return textos;
	}

	/** The colour of the result dialog's view. */
	static int cor(int id) {
		// Compared against the green Color.rgb(71, 133, 70) and the red Color.rgb(176, 28, 28)
		// that the tests expect.
		return ((TextView) dialogoCom(R.id.txtFrase).findViewById(id)).getCurrentTextColor();
	}

	/** Five rounds that Ana wins 3x1 over Bia; Ana has the turn. */
	String partidaTerminada() {
		String idJogo = partida();
		// Round 1: Ana 2 right against Bia's 1, Ana's. Round 2: Bia 1 against 0, Bia's.
		round(idJogo, 1, bia, "SNN", ana, "SSN");
		round(idJogo, 2, ana, "NNN", bia, "SNN");
		// Round 3 is a 3 to 3 tie and goes to nobody. Round 4: Ana 3 against 0. Round 5: Ana 1
		// against 0. That makes 3x1 to Ana, and since Ana answers round 5 last, the turn stays
		// with her.
		round(idJogo, 3, bia, "SSS", ana, "SSS");
		round(idJogo, 4, ana, "SSS", bia, "NNN");
		round(idJogo, 5, bia, "NNN", ana, "SNN");
		return idJogo;
	}

	static String naServidor(UsuariosModel u) {
		// Read fresh from the server as "points coins", e.g. "300 60".
		UsuariosModel l = Downloader.getUsuarioDoServerById(u.getId());
		return l.getPontos() + " " + l.getMoedas();
	}

	@Test
	public void novoJogoAleatorio() throws Exception {
		ana = jogador("Ana");
		bia = jogador("Bia");
		logIn(ana);
		// Ana already has a game with Bia, made straight through the server.
		Downloader.criarNovoJogo(bia.getId(), RuntimeEnvironment.getApplication());
		// Opened before the dashboard has the player's games: the draws can't be checked, so no game is made.
		PutExtra.setListModelUsuario(null);
		final ChooseOpponentActivity cedo = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
		cedo.findViewById(R.id.btBuscarAleatorio).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// No screen was started, and the only game is still the one made above.
		assertEquals(null, shadowOf(cedo).getNextStartedActivity());
		assertEquals(1, Downloader.getListJogosModel(RuntimeEnvironment.getApplication()).size());
		// The old toast is cleared so the next wait only passes on a new one.
		ShadowToast.reset();
		// Now the games list is set, and it holds the Ana–Bia game.
		entrar(ana);
		// Bia already has a game with Ana, so the draws find nobody.
		final ChooseOpponentActivity tela = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
		tela.findViewById(R.id.btBuscarAleatorio).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Não existe nenhum jogador disponivel, tente mais tarde.", ShadowToast.getTextOfLatestToast());

		// Another player signs up; a second tap on the same screen draws afresh.
		UsuariosModel caio = jogador("Caio");
		// The same screen is tapped again, and Caio is now the only player Ana has no game with.
		tela.findViewById(R.id.btBuscarAleatorio).performClick();
		waitFor(() -> tela.isFinishing());
		Intent tabuleiro = shadowOf(tela).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), tabuleiro.getComponent().getClassName());
		assertEquals(caio.getId(), tabuleiro.getStringExtra("idOponente"));
		JogosModel jogo = Downloader.getGame(tabuleiro.getStringExtra("idJogo"));
		// The new game waits on Caio with status "2", and Caio gets the invitation push.
		assertEquals(caio.getId(), jogo.getSituacao());
		assertEquals("2", jogo.getStatusJogo());
		waitFor(() -> !QuizWebService.pushes().isEmpty());
		assertEquals("Ana convidou você para jogar.", QuizWebService.pushes().get(0).get("message"));
		assertEquals(caio.getId(), QuizWebService.pushes().get(0).get("usuario_id"));
	}

	@Test
	public void novoJogoComOponenteBuscado() throws Exception {
		ana = jogador("Ana");
		bia = jogador("Bia");
		jogador("Caio");
		entrar(ana);
		final ChooseOpponentActivity tela = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
		tela.findViewById(R.id.btBuscarOponente).performClick();
		final ListView lista = (ListView) dialogoCom(R.id.lvOponentes).findViewById(R.id.lvOponentes);
		// Two players are listed (Bia and Caio), not Ana herself.
		waitFor(() -> lista.getAdapter().getCount() == 2);
		EditText nome = (EditText) dialogoCom(R.id.lvOponentes).findViewById(R.id.etNomeOponente);
		nome.setText("cai");
		// The Enter key runs the search.
		nome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> lista.getAdapter().getCount() == 1 && nome(lista, 0).equals("Caio"));
		// "cai" found "Caio" and "BI" finds "Bia", so the filter matches in either case.
		nome.setText("BI");
		dialogoCom(R.id.lvOponentes).findViewById(R.id.imgbPesquisar).performClick();
		waitFor(() -> nome(lista, 0).equals("Bia"));
		assertEquals(1, lista.getAdapter().getCount());
		escolher(lista, 0);
		Intent tabuleiro = shadowOf(tela).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), tabuleiro.getComponent().getClassName());
		String idJogo = tabuleiro.getStringExtra("idJogo");
		assertEquals(bia.getId(), Downloader.getGame(idJogo).getSituacao());

		// A second screen, with the games list refreshed to include the new Ana–Bia game.
		entrar(ana);
		final ChooseOpponentActivity outra = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
		outra.findViewById(R.id.btBuscarOponente).performClick();
		final ListView todos = (ListView) dialogoCom(R.id.lvOponentes).findViewById(R.id.lvOponentes);
		waitFor(() -> todos.getAdapter().getCount() == 2);
		// List order is not fixed, so the row whose name is Bia is picked.
		escolher(todos, nome(todos, 0).equals("Bia") ? 0 : 1);
		tabuleiro = shadowOf(outra).getNextStartedActivity();
		// Choosing Bia again opens the existing game rather than making a second one, which the
		// unchanged game count confirms.
		assertEquals(idJogo, tabuleiro.getStringExtra("idJogo"));
		assertEquals(bia.getId(), tabuleiro.getStringExtra("idOponente"));
		assertEquals(1, Downloader.getListJogosModel(RuntimeEnvironment.getApplication()).size());
	}

	@Test
	public void novoJogoComAmigoDoFacebook() throws Exception {
		bia = amigo("Bia");
		UsuariosModel caio = amigo("Caio");
		ana = jogador("Ana");
		logIn(ana);
		// Ana already has an open game with Caio.
		Downloader.criarNovoJogo(caio.getId(), RuntimeEnvironment.getApplication());
		entrar(ana);
		// Ana's Facebook id and her friends' ids go in system properties before the session opens.
		// Only Bia and Caio have accounts made by amigo, so the friend list shows two of the
		// three.
		System.setProperty("facebook.id", "fb-Ana");
		System.setProperty("facebook.friends", "fb-Bia,fb-Caio,fb-Dani");
		Session sessao = Session.openActiveSession((s, estado, erro) -> { });
		try {
			final ChooseOpponentActivity tela = Robolectric.buildActivity(ChooseOpponentActivity.class).setup().get();
			tela.findViewById(R.id.btBuscarFacebook).performClick();
			final ListView lista = (ListView) dialogoCom(R.id.lvOponentes).findViewById(R.id.lvOponentes);
			waitFor(() -> lista.getAdapter().getCount() == 2);
			// Choosing Caio shows the open-game toast and starts nothing.
			escolher(lista, nome(lista, 0).equals("Caio") ? 0 : 1);
			assertEquals("Você já possui um jogo aberto com essa pessoa, por favor escolha outra pessoa para jogar.",
					ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(tela).getNextStartedActivity());
			escolher(lista, nome(lista, 0).equals("Bia") ? 0 : 1);
			Intent tabuleiro = shadowOf(tela).getNextStartedActivity();
			assertEquals(bia.getId(), tabuleiro.getStringExtra("idOponente"));
			assertEquals(bia.getId(), Downloader.getGame(tabuleiro.getStringExtra("idJogo")).getSituacao());
		} finally {
			// Closes the session and clears the properties even on failure, so later tests don't
			// see these Facebook values.
			sessao.closeAndClearTokenInformation();
			System.clearProperty("facebook.id");
			System.clearProperty("facebook.friends");
		}
	}

	@Test
	public void convidadoAceitaOuRecusa() throws Exception {
		String idJogo = partida();
		logIn(bia);
		// Bia has the turn on a game she was invited to, so the board asks her first.
		ResultActivity aceita = tabuleiro(ResultActivity.class, idJogo, ana);
		responder("Você foi convidado, deseja jogar?", AlertDialog.BUTTON_POSITIVE);
		// Accepting leaves the game as it was: situacao Bia and status "2". That is why the next
		// board for the same game asks again.
		assertEquals(bia.getId(), Downloader.getGame(idJogo).getSituacao());
		assertEquals("2", Downloader.getGame(idJogo).getStatusJogo());
		assertTrue(!aceita.isFinishing());

		ResultActivity recusa = tabuleiro(ResultActivity.class, idJogo, ana);
		responder("Você foi convidado, deseja jogar?", AlertDialog.BUTTON_NEGATIVE);
		// Refusing resets both situacao and status to "0" off the test thread, pushes to Ana, and
		// closes the board.
		waitFor(() -> Downloader.getGame(idJogo).getSituacao().equals("0") && Downloader.getGame(idJogo).getStatusJogo().equals("0"));
		waitFor(() -> !QuizWebService.pushes().isEmpty());
		assertEquals("Bia não aceitou seu convite para jogar.", QuizWebService.pushes().get(0).get("message"));
		assertEquals(ana.getId(), QuizWebService.pushes().get(0).get("usuario_id"));
		assertTrue(recusa.isFinishing());
	}

	@Test
	public void jogarUmRound() throws Exception {
		String idJogo = partida();
		logIn(ana);
		final ResultActivity daAna = tabuleiro(ResultActivity.class, idJogo, bia);
		// On Ana's board Jogar stays disabled while the turn is Bia's.
		waitFor(() -> !daAna.findViewById(R.id.btJogar).isEnabled());

		// Bia gets 40 coins on the server and locally, for the two paid helps below.
		Downloader.updateCoinsServer(bia, 40);
		bia.setMoedas("40");
		logIn(bia);
		final ResultActivity daBia = tabuleiro(ResultActivity.class, idJogo, ana);
		responder("Você foi convidado, deseja jogar?", AlertDialog.BUTTON_POSITIVE);
		daBia.findViewById(R.id.btJogar).performClick();
		waitFor(() -> shadowOf(daBia).peekNextStartedActivity() != null);
		final ChooseThemeActivity temas = Robolectric.buildActivity(ChooseThemeActivity.class,
				shadowOf(daBia).getNextStartedActivity()).setup().get();
		waitFor(() -> temas.findViewById(R.id.btAssunto1).isEnabled());
		// The three themes offered are all different.
		assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(texto(temas, R.id.txtAssunto1),
				texto(temas, R.id.txtAssunto2), texto(temas, R.id.txtAssunto3))).size());
		temas.findViewById(R.id.btAssunto1).performClick();
		// Picking a theme stores the round's three plays, with Bia as the maker.
		List<JogadasModel> round = Downloader.downloadResultadoGame(idJogo);
		assertEquals(3, round.size());
		assertEquals(bia.getId(), round.get(0).getUsuario_id());

		QuestionActivity q = pergunta(QuestionActivity.class, shadowOf(temas).getNextStartedActivity());
		assertEquals(round.get(0).getPerguntasModel().getPergunta(), texto(q, R.id.textPergunta));
		assertEquals(round.get(0).getPerguntasModel().getResposta4(), texto(q, R.id.btPergunta04));
		int certa = certa(round, 0);
		// The 10-coin help takes 40 down to 30, disables itself, and removes exactly one answer,
		// never the right one.
		q.findViewById(R.id.btMoeda10).performClick();
		assertEquals("30", texto(q, R.id.txtMoeda));
		assertTrue(!q.findViewById(R.id.btMoeda10).isEnabled());
		int removidas = 0;
		for (int i = 1; i <= 4; i++) {
			if (fundo(q.findViewById(RESPOSTAS[i - 1])) == R.drawable.resposta_removida) {
				removidas++;
				assertTrue(i != certa);
			}
		}
		assertEquals(1, removidas);
		q = pergunta(QuestionActivity.class, responderPergunta(q, certa));

		// The 25-coin help takes 30 down to 5. After it, a wrong click leaves Next disabled, and
		// the right answer clicked afterwards is what counts: the round ends "SSN", with this
		// question right.
		q.findViewById(R.id.btMoeda25).performClick();
		assertEquals("5", texto(q, R.id.txtMoeda));
		q.findViewById(RESPOSTAS[certa(round, 1) % 4]).performClick();
		assertTrue(!q.findViewById(R.id.btProximaPergunta).isEnabled());
		q = pergunta(QuestionActivity.class, responderPergunta(q, certa(round, 1)));

		// With 5 coins left, neither help is enabled.
		assertTrue(!q.findViewById(R.id.btMoeda10).isEnabled() && !q.findViewById(R.id.btMoeda25).isEnabled());
		final QuestionActivity ultima = q;
		// The last question is answered wrong and not through responderPergunta, since Next opens
		// the banner instead of another question.
		q.findViewById(RESPOSTAS[certa(round, 2) % 4]).performClick();
		waitFor(() -> ultima.findViewById(R.id.btProximaPergunta).isEnabled());
		ultima.findViewById(R.id.btProximaPergunta).performClick();
		waitFor(() -> shadowOf(ultima).peekNextStartedActivity() != null);
		// The round is stored as SSN for Bia, the turn passes to Ana, and Bia's server coins are
		// 5.
		assertEquals("SSN", estrelas(Downloader.downloadResultadoGame(idJogo), 0, true));
		assertEquals(ana.getId(), Downloader.getGame(idJogo).getSituacao());
		assertEquals("5", Downloader.getUsuarioDoServerById(bia.getId()).getMoedas());
		waitFor(() -> !QuizWebService.pushes().isEmpty());
		assertEquals("Sua vez de jogar.", QuizWebService.pushes().get(0).get("message"));
		// Continue on the banner returns to the board of the same game, with Ana as the opponent.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class,
				shadowOf(ultima).getNextStartedActivity()).setup().get();
		banner.findViewById(R.id.btContinuar).performClick();
		Intent volta = shadowOf(banner).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), volta.getComponent().getClassName());
		assertEquals(idJogo, volta.getStringExtra("idJogo"));
		assertEquals(ana.getId(), volta.getStringExtra("idOponente"));
	}

	@Test
	public void respondenteVeARespostaDoOponenteESaiDoRound() throws Exception {
		String idJogo = partida();
		round(idJogo, 1, bia, "SNS", ana, null);
		logIn(ana);
		final ResultActivity tela = tabuleiro(ResultActivity.class, idJogo, bia);
		// Waits until the board has its opponent loaded before tapping Jogar.
		waitFor(() -> tela.oponenteModel != null);
		tela.findViewById(R.id.btJogar).performClick();
		waitFor(() -> shadowOf(tela).peekNextStartedActivity() != null);
		final QuestionActivity q = pergunta(QuestionActivity.class, shadowOf(tela).getNextStartedActivity());
		List<JogadasModel> jogadas = Downloader.downloadResultadoGame(idJogo);
		assertEquals(jogadas.get(0).getPerguntasModel().getPergunta(), texto(q, R.id.textPergunta));
		int certa = certa(jogadas, 0);
		// Ana clicks a wrong answer, the one after the right one.
		q.findViewById(RESPOSTAS[certa % 4]).performClick();
		waitFor(() -> q.findViewById(R.id.btProximaPergunta).isEnabled());
		int[] oponente = { R.id.txtRespostaOponente1, R.id.txtRespostaOponente2, R.id.txtRespostaOponente3, R.id.txtRespostaOponente4 };
		// Bia's name shows beside the right answer, because Bia answered the first question right
		// ("SNS").
		assertEquals("Bia", texto(q, oponente[certa - 1]));
		// Ana's plays read "NAA": the first is wrong and the other two are not yet played.
		assertEquals("NAA", estrelas(Downloader.downloadResultadoGame(idJogo), 0, false));

		q.onBackPressed();
		// Confirming the exit closes the screen, and the turn goes back to Bia.
		responder("Você deseja realmente sair, você perderá esse round.", AlertDialog.BUTTON_POSITIVE);
		assertTrue(q.isFinishing());
		assertEquals(bia.getId(), Downloader.getGame(idJogo).getSituacao());
	}

	@Test
	public void tabuleiroMostraRoundsPlacarERespostas() throws Exception {
		String idJogo = partida();
		round(idJogo, 1, bia, "SNN", ana, "SSN");
		round(idJogo, 2, ana, "SSS", bia, "NNN");
		round(idJogo, 3, bia, "NNN", ana, null);
		logIn(ana);
		final ResultActivity tela = tabuleiro(ResultActivity.class, idJogo, bia);
		// Row 3 (index 2) is AAA because Ana hasn't answered round 3 yet; index 4 is round 5, not
		// started.
		assertEquals("SSN SSS AAA AAA", estrelas(tela, R.id.lvUsuario, 0) + " " + estrelas(tela, R.id.lvUsuario, 1)
				+ " " + estrelas(tela, R.id.lvUsuario, 2) + " " + estrelas(tela, R.id.lvUsuario, 4));
		assertEquals("SNN NNN NNN AAA", estrelas(tela, R.id.lvOponente, 0) + " " + estrelas(tela, R.id.lvOponente, 1)
				+ " " + estrelas(tela, R.id.lvOponente, 2) + " " + estrelas(tela, R.id.lvOponente, 4));
		// Round 1: Ana 2 right against 1. Round 2: 3 against 0. Round 3 is not counted while Ana
		// hasn't answered it, so the score is 2x0.
		assertEquals("2x0", placar(tela));
		assertEquals("3º Round", ((ListView) tela.findViewById(R.id.lvRound)).getAdapter().getItem(2));

		List<JogadasModel> jogadas = Downloader.downloadResultadoGame(idJogo);
		PerguntasModel p1 = jogadas.get(0).getPerguntasModel();
		String minhas = tocar(tela, R.id.lvUsuario, 0);
		// Ana's first answer was right ("SSN"), so "Minha Resposta" shows the right answer's text.
		assertTrue(minhas, minhas.startsWith("Pergunta 1: " + p1.getPergunta() + "\n\nResposta Certa:"));
		assertTrue(minhas, minhas.contains("Minha Resposta:" + resposta(p1, certa(jogadas, 0)) + "\n"));
		// The opponent's message also lists question 2 of the round.
		String dela = tocar(tela, R.id.lvOponente, 0);
		assertTrue(dela, dela.contains("Pergunta 2: " + jogadas.get(1).getPerguntasModel().getPergunta()));
		// For a round Ana hasn't answered, the opponent's row shows this notice instead of
		// answers.
		assertEquals("Você ainda não respodeu as perguntas para poder ver as respostas do seu oponente",
				tocar(tela, R.id.lvOponente, 2));

		// Ana is still logged in, so these answers are stored as hers; Atualizar then reloads the
		// board and round 3 gives 3x0.
		responderRound(idJogo, 3, "SSS");
		tela.findViewById(R.id.btAtualizar).performClick();
		waitFor(() -> estrelas(tela, R.id.lvUsuario, 2).equals("SSS"));
		assertEquals("3x0", placar(tela));

		round(idJogo, 4, ana, "NSN", bia, null);
		logIn(ana);
		// Round 4 has only Ana's NSN, yet after the pull the score is 4x0.
		puxarParaAtualizar(tela);
		waitFor(() -> estrelas(tela, R.id.lvUsuario, 3).equals("NSN"));
		assertEquals("4x0", placar(tela));
	}

	@Test
	public void empateNoRoundVaiParaQuemPulouMais() throws Exception {
		String idJogo = partida();
		// Round 1 is a tie on right answers (one each) and goes to nobody.
		round(idJogo, 1, bia, "SNN", ana, "SNN");
		// Round 2 is also one right each, but Ana skipped one ("P"), so it is hers: 1x0 on both
		// boards.
		round(idJogo, 2, ana, "SPN", bia, "SNN");
		logIn(ana);
		assertEquals("1x0", placar(tabuleiro(ResultActivity.class, idJogo, bia)));
		assertEquals("1x0", placar(tabuleiro(ResultActivityCopiaNova.class, idJogo, bia)));
	}

	@Test
	public void desistirDaPartida() throws Exception {
		String idJogo = partida();
		// Ana starts with 500 points and 100 coins, which become the dialog's old values.
		pontuar(ana, 500, 100);
		round(idJogo, 1, bia, "SNS", ana, "NNN");
		logIn(ana);
		ResultActivity daAna = tabuleiro(ResultActivity.class, idJogo, bia);
		daAna.findViewById(R.id.btDesistir).performClick();
		responder("Você tem certeza que quer desistir?", AlertDialog.BUTTON_POSITIVE);
		// Giving up costs 200 points and 40 coins, 500 becoming 300 and 100 becoming 60, shown in
		// red and saved on the server.
		assertEquals("VOCÊ DESISTIU 500 -200 300 100 -40 60", resultado(CONTAS));
		assertEquals(Color.rgb(176, 28, 28), cor(R.id.txtPontosPartida));
		assertEquals("300 60", naServidor(ana));
		// The game's status becomes "-1", and Bia gets the give-up push.
		waitFor(() -> Downloader.getGame(idJogo).getStatusJogo().equals("-1"));
		assertEquals("Ana desistiu de jogar.", ultimoPush());

		logIn(bia);
		// Clears the dialogs Ana's screen showed, so dialogoCom finds Bia's result and not Ana's.
		ShadowDialog.reset();
		tabuleiro(ResultActivity.class, idJogo, ana);
		// Bia gets 1000 points and 10 coins, in green, and the dialog also shows Ana's loss.
		assertEquals("SEU OPONENTE DESISTIU 0 +1000 1000 0 +10 10", resultado(CONTAS));
		assertEquals(Color.rgb(71, 133, 70), cor(R.id.txtPontosPartida));
		assertEquals("Ana 300 -200 60 -40", resultado(R.id.txtNomeOponente, R.id.txtPontosAntigosOponente,
				R.id.txtPontosPartidaOponente, R.id.txtMoedasAntigasOponente, R.id.txtMoedasPartidaOponente));
		assertEquals("1000 10", naServidor(bia));
		waitFor(() -> Downloader.getGame(idJogo).getSituacao().equals("-1"));
	}

	@Test
	public void fimDaPartida() throws Exception {
		String idJogo = partidaTerminada();
		// Ana starts with 1000 points and 20 coins.
		pontuar(ana, 1000, 20);
		logIn(ana);
		final ResultActivity daAna = tabuleiro(ResultActivity.class, idJogo, bia);
		// Winning adds 1000 points and 10 coins: 1000 becomes 2000 and 20 becomes 30.
		assertEquals("VOCÊ VENCEU 1000 +1000 2000 20 +10 30", resultado(CONTAS));
		assertEquals(Color.rgb(71, 133, 70), cor(R.id.txtPontosPartida));
		assertEquals("level 1 level 2", resultado(R.id.levelText, R.id.nextLevelText));
		// Bia's line shows that the loser gains too: 200 points and 5 coins from 0.
		assertEquals("Bia 0 +200 200 0 +5 5", resultado(R.id.txtNomeOponente, R.id.txtPontosAntigosOponente,
				R.id.txtPontosPartidaOponente, R.id.txtTotalPontosOponente, R.id.txtMoedasAntigasOponente,
				R.id.txtMoedasPartidaOponente, R.id.txtTotalMoedasOponente));
		assertEquals("3x1", placar(daAna));
		assertEquals("2000 30", naServidor(ana));
		// The totals are stored locally as well as on the server.
		UsuariosModel guardado = new Armazenamento().getUsuario(RuntimeEnvironment.getApplication());
		assertEquals("2000 30", guardado.getPontos() + " " + guardado.getMoedas());
		waitFor(() -> Downloader.getGame(idJogo).getStatusJogo().equals("0"));
		// The game's status becomes "0", and the end push is sent; Jogar stays disabled
		// afterwards.
		waitFor(() -> !QuizWebService.pushes().isEmpty() && ultimoPush().equals("Finalizou seu jogo,veja o placar."));
		assertTrue(!daAna.findViewById(R.id.btJogar).isEnabled());

		logIn(bia);
		ShadowDialog.reset();
		tabuleiro(ResultActivity.class, idJogo, ana);
		// Bia sees the loss with the same 200 points and 5 coins, and her situacao becomes "0".
		assertEquals("VOCÊ PERDEU 0 +200 200 0 +5 5", resultado(CONTAS));
		assertEquals(Color.rgb(176, 28, 28), cor(R.id.txtPontosPartida));
		assertEquals("200 5", naServidor(bia));
		waitFor(() -> Downloader.getGame(idJogo).getSituacao().equals("0"));
	}

	@Test
	public void telaAntigaMostraOFimUmaVezACadaJogador() throws Exception {
		final String idJogo = partidaTerminada();
		logIn(ana);
		final ResultActivityCopiaNova daAna = tabuleiro(ResultActivityCopiaNova.class, idJogo, bia);
		assertEquals("VOCÊ VENCEU", resultado(R.id.txtFrase));
		// Ana starts at 0 here, so the win leaves her 1000 points and 10 coins.
		waitFor(() -> naServidor(ana).equals("1000 10") && Downloader.getGame(idJogo).getStatusJogo().equals("0"));
		assertTrue(!daAna.findViewById(R.id.btJogar).isEnabled());
		ShadowDialog.reset();
		// Reopening the board as Ana shows no result dialog a second time.
		tabuleiro(ResultActivityCopiaNova.class, idJogo, bia);
		assertEquals(null, dialogoCom(R.id.txtFrase));

		logIn(bia);
		tabuleiro(ResultActivityCopiaNova.class, idJogo, ana);
		assertEquals("VOCÊ PERDEU", resultado(R.id.txtFrase));
		// Bia's board credits only Bia (200 and 5); Ana's totals stay at 1000 and 10.
		waitFor(() -> naServidor(bia).equals("200 5") && Downloader.getGame(idJogo).getSituacao().equals("0"));
		assertEquals("1000 10", naServidor(ana));
	}

	@Test
	public void telasAntigasJogamOMesmoRound() throws Exception {
		String idJogo = partida();
		round(idJogo, 1, bia, "SNS", ana, null);
		// Ana starts with 35 coins, exactly enough for the 10 and 25 coin helps.
		pontuar(ana, 0, 35);
		logIn(ana);
		final ResultActivityCopiaNova velho = tabuleiro(ResultActivityCopiaNova.class, idJogo, bia);
		// On this older board the round Ana hasn't played already counts for Bia, giving 0x1.
		assertEquals("AAA SNS 0x1", estrelas(velho, R.id.lvUsuario, 0) + " " + estrelas(velho, R.id.lvOponente, 0) + " " + placar(velho));
		waitFor(() -> velho.oponenteModel != null && velho.findViewById(R.id.btJogar).isEnabled());
		velho.findViewById(R.id.btJogar).performClick();
		// The intent from the older board is redirected to QuestionActivity2015, and each
		// question's next intent is reused for the following one.
		Intent intent = shadowOf(velho).getNextStartedActivity().setClass(RuntimeEnvironment.getApplication(), QuestionActivity2015.class);
		List<JogadasModel> jogadas = Downloader.downloadResultadoGame(idJogo);
		for (int i = 0; i < 3; i++) {
			QuestionActivity2015 q = pergunta(QuestionActivity2015.class, intent);
			assertEquals(jogadas.get(i).getPerguntasModel().getPergunta(), texto(q, R.id.textPergunta));
			if (i == 0) {
				q.findViewById(R.id.btMoeda10).performClick();
				// The 10-coin help takes 35 down to 25.
				assertEquals("25", texto(q, R.id.txtMoeda));
				assertTrue(!q.findViewById(R.id.btMoeda10).isEnabled());
			} else if (i == 2) {
				// Two answers: the first, right, is kept, and the second click locks the buttons.
				q.findViewById(R.id.btMoeda25).performClick();
				q.findViewById(RESPOSTAS[certa(jogadas, i) - 1]).performClick();
			}
			// Question 1 (i == 0) is answered right, question 2 wrong, and on question 3 this
			// second click is the wrong one; as the earlier comment says, the first right click is
			// the one kept.
			intent = responderPergunta(q, i == 1 || i == 2 ? certa(jogadas, i) % 4 + 1 : certa(jogadas, i));
			// Only after the last question are the answer buttons disabled.
			assertTrue(i < 2 || !q.findViewById(RESPOSTAS[0]).isEnabled());
			if (i == 0) {
				// Bia's name shows beside the right answer of question 1, which Bia answered
				// right.
				assertEquals("Bia", texto(q, new int[] { R.id.txtRespostaOponente1, R.id.txtRespostaOponente2,
						R.id.txtRespostaOponente3, R.id.txtRespostaOponente4 }[certa(jogadas, 0) - 1]));
			}
		}
		assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
		// 35 coins minus 10 minus 25 leaves 0, and no points were won.
		assertEquals("0 0", naServidor(ana));
		ResultActivityCopiaNova depois = tabuleiro(ResultActivityCopiaNova.class, idJogo, bia);
		// Both players end with SNS, so the round is a tie and the score returns to 0x0.
		assertEquals("SNS SNS 0x0", estrelas(depois, R.id.lvUsuario, 0) + " " + estrelas(depois, R.id.lvOponente, 0) + " " + placar(depois));
	}

	@Test
	public void cronometroParaComATelaQueSai() throws Exception {
		String idJogo = partida();
		logIn(bia);
		// The same JSON goes both into the round and into the screen's intent, so the screen's
		// questions are the round's.
		String perguntas = Downloader.getListPerguntasJSONARRAY("1").toString();
		Downloader.addPerguntasAoRound(Downloader.criaListaPerguntasModel(new org.json.JSONArray(perguntas)), idJogo, 1, bia.getId());
		for (Class<? extends Activity> tipo : java.util.Arrays.asList(QuestionActivity.class, QuestionActivity2015.class)) {
			ActivityController<? extends Activity> rodada = Robolectric.buildActivity(tipo, perguntaDoRound(tipo, perguntas, idJogo, ana, 0)).setup();
			// Waits until the first screen's countdown is running.
			waitFor(() -> tempo(rodada.get()).matches("\\d+"));
			// Turned: the new screen counts down, the old one's countdown ends.
			rodada.recreate();
			final Activity q = rodada.get();
			// After the recreate exactly one question-screen thread may be alive, the new screen's
			// countdown.
			waitFor(() -> tempo(q).matches("\\d+") && cronometros() == 1);
			// Answered and left within a second: the next screen's countdown runs alone.
			q.findViewById(RESPOSTAS[0]).performClick();
			waitFor(() -> q.findViewById(R.id.btProximaPergunta).isEnabled());
			q.findViewById(R.id.btProximaPergunta).performClick();
			pergunta(tipo, shadowOf(q).getNextStartedActivity());
			// After leaving quickly, only the next screen's countdown remains.
			waitFor(() -> cronometros() == 1);
			// Resets the flags and waits for the threads to end, so the second screen type starts
			// with none running.
			pararCronometros();
		}
	}

	@Test
	public void telaAntigaSemPerguntasOuRoundRecusado() throws Exception {
		String idJogo = partida();
		logIn(bia);
		QuestionActivity2015 vazia = Robolectric.buildActivity(QuestionActivity2015.class,
				perguntaDoRound(QuestionActivity2015.class, "[]", idJogo, ana, 0)).setup().get();
		// An empty question array makes the screen finish at once.
		assertTrue(vazia.isFinishing());
		// "{}" is not an array, and the screen shows the connection error.
		Robolectric.buildActivity(QuestionActivity2015.class, perguntaDoRound(QuestionActivity2015.class, "{}", idJogo, ana, 0)).setup();
		responder("Parece que a sua internet não esta funcionando direito, por favor verifique sua conexão.", AlertDialog.BUTTON_POSITIVE);
		waitFor(PartidaTest::cronometrosParados);

		// The game is gone from the server when the round ends: the error shows, and Next can send the round again.
		String perguntas = Downloader.getListPerguntasJSONARRAY("1").toString();
		// casa 2 opens the round's last question, whose Next sends the round.
		final QuestionActivity2015 ultima = pergunta(QuestionActivity2015.class, perguntaDoRound(QuestionActivity2015.class, perguntas, idJogo, ana, 2));
		ultima.findViewById(RESPOSTAS[0]).performClick();
		waitFor(() -> ultima.findViewById(R.id.btProximaPergunta).isEnabled());
		// The game is cancelled on the server after answering and before Next, so sending the
		// round fails.
		Downloader.cancelarJogoModel(ultima, Downloader.getGame(idJogo));
		ultima.findViewById(R.id.btProximaPergunta).performClick();
		responder("Parece que a sua internet não esta funcionando direito, por favor verifique sua conexão.", AlertDialog.BUTTON_POSITIVE);
		// Declining to leave keeps the screen: nothing new is started and Next is still enabled,
		// so the round can be sent again.
		responder("Você deseja realmente sair, você perderá esse round.", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, shadowOf(ultima).getNextStartedActivity());
		assertTrue(ultima.findViewById(R.id.btProximaPergunta).isEnabled());
	}
}

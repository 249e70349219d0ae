/*
 * Tests the dashboard against the stubbed server: the user's name, points, coins and level
 * progress, the game lists split by whose turn it is, removal of old games, the refresh loop, the
 * daily share reward and the Facebook feed dialog. abrirDash builds the activity and keeps its
 * controller in controle, so fecharDash can end the lifecycle after each test. Level labels in
 * these tests follow the server's points: 1300 shows Level 1, while 6300 and 7000 show Level 2.
 * diasAtras backdates games on the server, and loops counts sleeping dashboard threads from the
 * JVM's stacks.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;
import stubs.QuizWebService;

public class DashActivityTest extends ScreenTest {

	/**
	 * Controller of the last dashboard abrirDash opened; null if a test opened none.
	 */
	ActivityController<DashActivity> controle;

	/**
	 * Pauses, stops and destroys the last dashboard after every test.
	 */
	@After
	public void fecharDash() {
		if (controle != null) {
			controle.pause().stop().destroy();
		}
	}

	/** Opens the dashboard and waits until it shows the level the server's points give (the refresh from the server). */
	DashActivity abrirDash(final String level) throws Exception {
		controle = Robolectric.buildActivity(DashActivity.class).setup();
		final DashActivity tela = controle.get();
		// The level label alone is not enough, since the progress dialog must also be closed
		// before the test goes on.
		waitFor(() -> tela.levelText.getText().toString().equals(level) && !tela.pdialog.isShowing());
		return tela;
	}

	static String nomeNaLinha(TwoWayView lista, int posicao) {
		// Renders the row fresh through the adapter, without a convertView, and reads its tvNome
		// text.
		View linha = lista.getAdapter().getView(posicao, null, lista);
		return ((TextView) linha.findViewById(R.id.tvNome)).getText().toString();
	}

	static String diasAtras(int dias, int horas) {
		// 24L makes the sum a long before the products; e.g. diasAtras(4, 23) is 119 hours =
		// 428,400,000 ms before now, formatted in the default time zone.
		long ms = System.currentTimeMillis() - (dias * 24L + horas) * 3600 * 1000;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	@Test
	public void dashboardShowsTheServersUserAndSplitsTheGames() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		// Server totals the dashboard must show: 7000 points and 5 coins.
		Downloader.updateDotsServer(eu, 7000);
		Downloader.updateCoinsServer(eu, 5);
		UsuariosModel bia = signUp("Bia", "bia@example.com");
		UsuariosModel caio = signUp("Caio", "caio@example.com");
		UsuariosModel duda = signUp("Duda", "duda@example.com");
		UsuariosModel enzo = signUp("Enzo", "enzo@example.com");
		UsuariosModel fabi = signUp("Fabi", "fabi@example.com");
		Context app = RuntimeEnvironment.getApplication();
		// No result yet, so this game belongs in the player's own list (Bia).
		String minhaVez = Downloader.criarNovoJogo(bia.getId(), app);
		String vezDele = Downloader.criarNovoJogo(caio.getId(), app);
		// A result from Caio puts this game in the opponent's list; it is backdated 4 days 23
		// hours and still survives the load.
		Downloader.atualizarResultadoGame(vezDele, caio.getId(), "2");
		QuizWebService.setModified(vezDele, diasAtras(4, 23));
		// Duda's game with "0" and Enzo's with "-1" show in neither list, as the counts below
		// prove.
		Downloader.atualizarResultadoGame(Downloader.criarNovoJogo(duda.getId(), app), "0", "0");
		Downloader.atualizarResultadoGame(Downloader.criarNovoJogo(enzo.getId(), app), enzo.getId(), "-1");
		final String velho = Downloader.criarNovoJogo(fabi.getId(), app);
		// Backdated a full 5 days, so the dashboard load deletes it (checked just below) while the
		// 4 days 23 hours game remains.
		QuizWebService.setModified(velho, diasAtras(5, 0));

		final DashActivity tela = abrirDash("Level 2");
		waitFor(() -> Downloader.getGame(velho) == null);
		assertNotNull(Downloader.getGame(vezDele));

		// a swipe reloads the lists: the game made meanwhile shows, the cancelled one doesn't
		Downloader.criarNovoJogo(duda.getId(), app);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tela.findViewById(R.id.swipe);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		final TwoWayView minhas = (TwoWayView) tela.findViewById(R.id.twowayview);
		TwoWayView deles = (TwoWayView) tela.findViewById(R.id.twowayviewOponente);
		// Waits for two games in the player's list, the new Duda game second, and the spinner to
		// stop.
		waitFor(() -> minhas.getAdapter().getCount() == 2 && nomeNaLinha(minhas, 1).equals("Duda") && !swipe.isRefreshing());
		assertEquals("Bia", nomeNaLinha(minhas, 0));
		assertEquals(1, deles.getAdapter().getCount());
		assertEquals("Caio", nomeNaLinha(deles, 0));
		assertEquals("Pedro", tela.txtNome.getText().toString());
		assertEquals("7000", tela.txtPontos.getText().toString());
		assertEquals("5", tela.txtMoeda.getText().toString());
		assertEquals("Level 3", tela.nextLevelText.getText().toString());
		// 7000 of 12500 points gives 7000 * 100 / 12500 = 56 on the progress bar.
		assertEquals("7000/12500", tela.expText.getText().toString());
		assertEquals(56, ((ProgressBar) tela.findViewById(R.id.progressBar)).getProgress());

		// Tapping row 0, Bia's game, opens the result board with that game's id and opponent.
		minhas.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(tela).peekNextStartedActivity() != null);
		Intent tabuleiro = shadowOf(tela).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), tabuleiro.getComponent().getClassName());
		assertEquals(minhaVez, tabuleiro.getStringExtra("idJogo"));
		assertEquals(bia.getId(), tabuleiro.getStringExtra("idOponente"));
	}

	/** The dashboard's refresh loops now running: threads asleep inside a DashActivity runnable. */
	static int loops() {
		// A thread counts when its stack has a sleep frame and a frame of some DashActivity inner
		// class (name after "$"), not necessarily the same frame.
		int n = 0;
		for (StackTraceElement[] pilha : Thread.getAllStackTraces().values()) {
			boolean dorme = false, dash = false;
			for (StackTraceElement f : pilha) {
				dorme |= f.getMethodName().equals("sleep");
				dash |= f.getClassName().startsWith(DashActivity.class.getName() + "$");
			}
			n += dorme && dash ? 1 : 0;
		}
		return n;
	}

	@Test
	public void eachRefreshAfterScrollingLeavesOneRefreshLoop() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		Downloader.updateDotsServer(eu, 1300);
		DashActivity tela = abrirDash("Level 1");
		TwoWayView deles = (TwoWayView) tela.findViewById(R.id.twowayviewOponente);
		// The opponents' list scroll listener is private, so it is read by reflection and invoked
		// as a scroll would.
		TwoWayView.OnScrollListener rolagem = ReflectionHelpers.getField(deles, "mOnScrollListener");
		for (int i = 0; i < 3; i++) {
			rolagem.onScroll(deles, 0, 0, 0);
			// Advances the main looper by 10 seconds of virtual time after each scroll, so any
			// delayed refresh can start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// Three scroll refreshes must still leave exactly one loop running.
		waitFor(() -> loops() == 1);
	}

	@Test
	public void sharingGivesTenCoinsOnlyOnceADay() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		Downloader.updateDotsServer(eu, 1300);
		DashActivity tela = abrirDash("Level 1");

		tela.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		Intent escolha = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		// The chooser wraps the invitation; its text is checked by prefix.
		Intent convite = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(convite.getStringExtra(Intent.EXTRA_TEXT).startsWith("Baixe agora o QuiZapp e venha jogar contra mim."));
		final DashActivity primeira = tela;
		// Coins are checked in local storage, then on the server.
		waitFor(() -> "10".equals(new Armazenamento().getUsuario(primeira).getMoedas()));
		assertEquals("10", Downloader.getUsuarioDoServerById(eu.getId()).getMoedas());

		// the same day, after a visit to Enviar perguntas and a new dashboard, the share gives nothing
		controle.pause().stop().destroy();
		Robolectric.buildActivity(EnviarPerguntaActivity.class).setup().pause().stop().destroy();
		// A new point total means the wait for Level 2 only ends once the new dashboard has loaded
		// from the server.
		Downloader.updateDotsServer(eu, 6300);
		tela = abrirDash("Level 2");
		tela.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		// The share still opens a chooser, yet both coin counts below stay at 10.
		assertNotNull(shadowOf(tela).getNextStartedActivity());
		assertEquals("10", new Armazenamento().getUsuario(tela).getMoedas());
		assertEquals("10", Downloader.getUsuarioDoServerById(eu.getId()).getMoedas());
	}

	@Test
	public void facebookShareShowsTheFeedDialog() throws Exception {
		logIn(signUp("Pedro", "pedro@example.com"));
		// Set for this test only and cleared in the finally block.
		System.setProperty("facebook.id", "100");
		final Session sessao = Session.openActiveSession(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
		try {
			waitFor(() -> sessao.isOpened());
			Downloader.updateDotsServer(new Armazenamento().getUsuario(RuntimeEnvironment.getApplication()), 1300);
			DashActivity tela = abrirDash("Level 1");

			assertTrue(tela.onOptionsItemSelected(new RoboMenuItem(R.id.shareFacebook)));
			Dialog dialogo = ShadowDialog.getLatestDialog();
			assertTrue(dialogo instanceof WebDialog);
			assertTrue(dialogo.isShowing());
			// The feed dialog's text is read from the first child of its content view.
			TextView texto = (TextView) ((ViewGroup) dialogo.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("QuiZapp android\n\nBaixe agora o QuiZapp e venha jogar contra mim\n\n"
					+ "https://play.google.com/store/apps/details?id=br.com.cyroto.quizapp", texto.getText().toString());
		} finally {
			// Closes the session and clears its token so later tests start without one.
			sessao.closeAndClearTokenInformation();
			System.clearProperty("facebook.id");
		}
	}
}

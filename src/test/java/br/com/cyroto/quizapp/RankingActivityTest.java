/*
 * Checks the ranking screen's three pager pages against accounts made on the server. Page 0 lists
 * every account by points, page 1 only the accounts tied to the signed-in Facebook user and
 * friends, and page 2 the count of questions each player sent. pagina reads a page's list and the
 * player's own position into one string once the page has loaded. A second test takes the ranking
 * URLs offline and expects empty lists.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.facebook.Session;
import com.facebook.SessionState;

import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

public class RankingActivityTest extends ScreenTest {

	/**
	 * Creates an account with a Facebook id and points on the server, then copies the points into
	 * the local model so the returned user matches the server's copy.
	 */
	static UsuariosModel conta(String nome, String email, String facebookId, int pontos) {
		UsuariosModel u = signUp(nome, email);
		u.setFacebook_id(facebookId);
		Downloader.editarCadastro(u);
		Downloader.updateDotsServer(u, pontos);
		u.setPontos(String.valueOf(pontos));
		return u;
	}

	/** The page's list and position, once the page has filled them: names with what each row shows, then the position. */
	static String pagina(RankingActivity tela, int posicao, final int linhas) throws Exception {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds the fragment already built for that page.
		Fragment f = tela.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + posicao);
		final View pagina = f.getView();
		final ListView lista = (ListView) pagina.findViewById(R.id.lvRankingNacional);
		final TextView posicaoDoJogador = (TextView) pagina.findViewById(R.id.txtnRanking);
		// Loading is asynchronous, so this waits until the list has exactly the expected row count
		// and the position text is filled.
		waitFor(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == linhas
				&& posicaoDoJogador.getText().length() > 0);
		String texto = "";
		for (int i = 0; i < linhas; i++) {
			View linha = lista.getAdapter().getView(i, null, lista);
			texto += ((TextView) linha.findViewById(R.id.txtPosicao)).getText() + " "
					+ ((TextView) linha.findViewById(R.id.tvNome)).getText() + " "
					+ ((TextView) linha.findViewById(R.id.tvPontos)).getText() + ", ";
		}
		// For example, three rows give "1º Zeca 2000, 2º Ana 900, 3º Pedro 300, eu 3º".
		return texto + "eu " + posicaoDoJogador.getText();
	}

	@Test
	public void theThreeRankingsOrderThePlayersAndShowThePlayersPosition() throws Exception {
		// The Facebook Session and Request classes read these properties: the signed-in account is
		// 100 and its friends are 200 and 300.
		System.setProperty("facebook.id", "100");
		System.setProperty("facebook.friends", "200,300");
		final Session sessao = Session.openActiveSession(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		});
		try {
			// openActiveSession posts the opening to the main looper, so the session is not open
			// until the looper has run.
			waitFor(() -> sessao.isOpened());
			UsuariosModel eu = conta("Pedro", "pedro@example.com", "100", 300);
			conta("Ana", "ana@example.com", "200", 900);
			// Zeca has no Facebook link, so he appears on the all-players pages but not on page 1.
			conta("Zeca", "zeca@example.com", "nulo", 2000);
			logIn(eu);
			PerguntasModel pergunta = new PerguntasModel();
			pergunta.setPergunta("Quantas patas tem uma aranha?");
			pergunta.setAssunto_id("3");
			// Pedro sends one question, which gives him the only nonzero count on page 2.
			Downloader.enviarPerguntas(pergunta, RuntimeEnvironment.getApplication());

			RankingActivity tela = Robolectric.buildActivity(RankingActivity.class).setup().get();
			assertEquals("1º Zeca 2000, 2º Ana 900, 3º Pedro 300, eu 3º", pagina(tela, 0, 3));
			// Page 1 holds only the signed-in id 100 and friend 200; friend 300 has no account, so
			// two rows remain.
			assertEquals("1º Ana 900, 2º Pedro 300, eu 2º", pagina(tela, 1, 2));
			ViewPager pager = (ViewPager) tela.findViewById(R.id.pager);
			// ViewPager builds only the current page and its neighbours by default, so page 2
			// exists only after the pager moves to it and the main looper runs the fragment
			// transaction.
			pager.setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1º Pedro 1 Perguntas, 2º Ana 0 Perguntas, 3º Zeca 0 Perguntas, eu 1º", pagina(tela, 2, 3));
			// Swiping a page away and back rebuilds its view in the same fragment; the position counts afresh.
			pager.setCurrentItem(0, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1º Zeca 2000, 2º Ana 900, 3º Pedro 300, eu 3º", pagina(tela, 0, 3));
			pager.setCurrentItem(2, false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("1º Pedro 1 Perguntas, 2º Ana 0 Perguntas, 3º Zeca 0 Perguntas, eu 1º", pagina(tela, 2, 3));
		} finally {
			// Closing the session and clearing the properties keeps this Facebook account out of
			// later tests.
			sessao.closeAndClearTokenInformation();
			System.clearProperty("facebook.id");
			System.clearProperty("facebook.friends");
		}
	}

	@Test
	public void withoutAConnectionTheRankingPagesShowEmptyLists() throws Exception {
		logIn(signUp("Pedro", "pedro@example.com"));
		// Both ranking URLs now point at port 1, where nothing listens, so their requests fail as
		// though the phone were offline.
		semConexao("urlRanking", "urlRankingPerguntas");
		RankingActivity tela = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ViewPager pager = (ViewPager) tela.findViewById(R.id.pager);
		// Page 1 is left out of this loop.
		for (int posicao : new int[] { 0, 2 }) {
			pager.setCurrentItem(posicao, false);
			shadowOf(Looper.getMainLooper()).idle();
			final Fragment f = tela.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + posicao);
			final ListView lista = (ListView) f.getView().findViewById(R.id.lvRankingNacional);
			// Only NacionalRankingFragment has the progress dialog, so for that page the check
			// also waits until the dialog closes, which means the failed request has finished.
			waitFor(() -> lista.getAdapter() != null
					&& !(f instanceof NacionalRankingFragment && ((NacionalRankingFragment) f).pdialog.isShowing()));
			assertEquals(0, lista.getAdapter().getCount());
		}
	}
}

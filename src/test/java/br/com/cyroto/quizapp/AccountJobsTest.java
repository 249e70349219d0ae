/*
 * Drives the account flows through the real screens under Robolectric: sign-up and log-in by email
 * from MenuPrincipalActivity's dialogs, and Facebook sign-in controlled by the facebook.id and
 * facebook.name system properties. It also covers log-out and profile edits from SettingsActivity,
 * and raw Downloader calls. Each test checks three places: the toast or started activity, the user
 * saved on the device by Armazenamento, and what QuizWebService or Downloader report from the
 * server side. Checks that wait on server work use waitFor, while form validation is asserted
 * right after the click.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;

import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import stubs.QuizWebService;

/** The account jobs, each driven from its screens against the quiz web service stand-in. */
public class AccountJobsTest extends ScreenTest {

	@Test
	public void signUpByEmail() throws Exception {
		MenuPrincipalActivity tela = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
		tela.findViewById(R.id.btCadastrar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each row is name, email, password, confirmation and the toast expected. These inputs are
		// rejected locally, so no account is created, as the empty ranking after the loop
		// confirms.
		String[][] erros = { { "Ana", "", "abc", "abc", "Por favor preencha todos os campos" },
				{ "Ana", "ana@x", "abc", "abc", "Email inválido. Por favor preencha novamente" },
				{ "Ana", "ana@x.com", "abc", "abd", "O campo senha e Confirmar senha não conferem, por favor tente novamente" } };
		for (String[] erro : erros) {
			preencher(dialog, erro[0], erro[1], erro[2], erro[3]);
			assertEquals(erro[4], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, Downloader.getListRanking().size());
		signUp("Outra", "outra@x.com");
		preencher(dialog, "Ana", "outra@x.com", "abc", "abc");
		waitFor(() -> "Não foi cadastrado, email já cadastrado".equals(ShadowToast.getTextOfLatestToast()));

		preencher(dialog, "Ana Maria", "ana@x.com", "abc", "abc");
		waitFor(() -> shadowOf(tela).peekNextStartedActivity() != null);
		assertEquals(DashActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tela.isFinishing());
		// The saved copy has the sign-up grant of 10 coins and an empty password, so the password
		// is not kept on the device.
		final UsuariosModel salvo = new Armazenamento().getUsuario(tela);
		assertEquals("10", salvo.getMoedas());
		assertEquals("", salvo.getSenha());
		waitFor(() -> "10".equals(Downloader.getUsuarioDoServerById(salvo.getId()).getMoedas()));
		assertEquals("Ana Maria", Downloader.getUsuarioDoServerById(salvo.getId()).getNome());
		// Two ranked users, Outra and Ana Maria; the rejected attempts added none.
		assertEquals(2, Downloader.getListRanking().size());
	}

	@Test
	public void logInByEmail() throws Exception {
		UsuariosModel ana = signUp("Ana", "ana@x.com");
		final MenuPrincipalActivity tela = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
		tela.findViewById(R.id.btEntrar).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		preencher(dialog, null, "ana@x.com", "errada", null);
		// The expected toast ends in a space, and assertEquals needs it exactly.
		waitFor(() -> "Login ou senha inválidos, por favor tente novamente ".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(tela).getNextStartedActivity());

		preencher(dialog, null, "ana@x.com", "senha", null);
		waitFor(() -> shadowOf(tela).peekNextStartedActivity() != null);
		assertEquals(DashActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ana.getId(), new Armazenamento().getUsuario(tela).getId());
		assertEquals("Ana", new Armazenamento().getUsuario(tela).getNome());

		// With the user now stored, a fresh menu screen goes straight to DashActivity and finishes
		// itself.
		MenuPrincipalActivity depois = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
		assertEquals(DashActivity.class.getName(), shadowOf(depois).getNextStartedActivity().getComponent().getClassName());
		assertTrue(depois.isFinishing());
	}

	@Test
	public void signInWithFacebook() throws Exception {
		// Without facebook.id the click must lead nowhere: no screen is started and no user is
		// created.
		System.clearProperty("facebook.id");
		final MenuPrincipalActivity tela = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
		try {
			tela.findViewById(R.id.authButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(tela).getNextStartedActivity());
			assertEquals(0, Downloader.getListRanking().size());

			System.setProperty("facebook.id", "1001");
			System.setProperty("facebook.name", "Bia Souza");
			tela.findViewById(R.id.authButton).performClick();
			waitFor(() -> shadowOf(tela).peekNextStartedActivity() != null);
			assertEquals(DashActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
			final UsuariosModel salvo = new Armazenamento().getUsuario(tela);
			assertEquals("Bia Souza", salvo.getNome());
			assertEquals("1001", salvo.getFacebook_id());
			waitFor(() -> "10".equals(Downloader.getUsuarioDoServerById(salvo.getId()).getMoedas()));

			// Signing in again on an empty store finds the same user and gives no more coins
			new Armazenamento().salvarUsuario(new UsuariosModel(), tela);
			final Activity outra = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
			// Threads alive before the click are noted so that each new one named Thread- can be
			// joined, up to 20 seconds each, before the coins are checked; otherwise a late second
			// grant could land after the assertion.
			Set<Thread> antes = Thread.getAllStackTraces().keySet();
			outra.findViewById(R.id.authButton).performClick();
			waitFor(() -> shadowOf(outra).peekNextStartedActivity() != null);
			for (Thread coins : Thread.getAllStackTraces().keySet()) {
				if (!antes.contains(coins) && coins.getName().startsWith("Thread-")) {
					coins.join(20000);
				}
			}
			assertEquals(salvo.getId(), new Armazenamento().getUsuario(tela).getId());
			// Still one user with 10 coins: the second sign-in matched the existing Facebook id.
			assertEquals(1, Downloader.getListRanking().size());
			assertEquals("10", Downloader.getUsuarioDoServerById(salvo.getId()).getMoedas());
		} finally {
			// Clears the properties and the Facebook session so later tests start signed out.
			System.clearProperty("facebook.id");
			System.clearProperty("facebook.name");
			Session.getActiveSession().closeAndClearTokenInformation();
		}
	}

	@Test
	public void logOut() throws Exception {
		final UsuariosModel ana = signUp("Ana", "ana@x.com");
		logIn(ana);
		final SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final PushServiceCyroTo push = PushServiceCyroTo.getInstance(tela.getApplicationContext());
		push.subscribe(ana);
		// The server takes pushes for a user while it keeps the user's registration
		waitFor(() -> QuizWebService.registro(ana.getId()) != null);

		tela.findViewById(R.id.btLogout).performClick();
		assertEquals("", new Armazenamento().getUsuario(tela).getId());
		assertEquals(MenuPrincipalActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		// Checked right after the click with no wait, so log-out must have removed the server
		// registration by the time the click returns.
		assertNull(QuizWebService.registro(ana.getId()));
	}

	@Test
	public void editProfile() throws Exception {
		UsuariosModel ana = signUp("Ana", "ana@x.com");
		logIn(ana);
		SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tela.findViewById(R.id.btAlterarCadastro).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String[][] erros = { { "", "ana@x.com", "nova", "nova", "Nome invalido." },
				{ "Ana", "ana@x", "nova", "nova", "Email invalido." },
				{ "Ana", "ana@x.com", "nova", "outra", "As senhas são diferentes." },
				{ "Ana", "ana@x.com", "", "", "Senha invalida" } };
		for (String[] erro : erros) {
			preencher(dialog, erro[0], erro[1], erro[2], erro[3]);
			assertEquals(erro[4], ShadowToast.getTextOfLatestToast());
		}
		// Each error leaves the dialog open for another try.
		assertTrue(dialog.isShowing());

		preencher(dialog, "Ana Paula", "paula@x.com", "nova", "nova");
		assertEquals("Dados alterados com sucesso.", ShadowToast.getTextOfLatestToast());
		assertEquals("Ana Paula", Downloader.getUsuarioDoServerById(ana.getId()).getNome());
		UsuariosModel login = new UsuariosModel();
		login.setEmail("paula@x.com");
		login.setSenha("nova");
		// The new email and password log in, showing both reached the server, while the device
		// copy again holds no password.
		assertTrue(Downloader.loginUsuario(login));
		UsuariosModel salvo = new Armazenamento().getUsuario(tela);
		assertEquals("Ana Paula", salvo.getNome());
		assertEquals("paula@x.com", salvo.getEmail());
		assertEquals("", salvo.getSenha());

		// a second change on the same screen: the password boxes start empty, and the password stays
		tela.findViewById(R.id.btAlterarCadastro).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		// Only the name is filled, and with empty password boxes the change is refused, so a
		// password is needed on every edit.
		preencher(dialog, "Ana P.", null, null, null);
		assertEquals("Senha invalida", ShadowToast.getTextOfLatestToast());
		preencher(dialog, "Ana P.", null, "nova", "nova");
		assertEquals("Ana P.", Downloader.getUsuarioDoServerById(ana.getId()).getNome());
		assertTrue(Downloader.loginUsuario(login));
	}

	@Test
	public void valuesInTheRequestPathArriveWhole() throws Exception {
		UsuariosModel ana = new UsuariosModel();
		ana.setNome("Ana Maria");
		ana.setEmail("ana+quiz@x.com");
		// salvarUsuario is handed the MD5 hash, while loginUsuario at the end gets the plain text,
		// which the test expects it to hash the same way.
		ana.setSenha(new SecurityMAKER().md5Encripter("minha senha/1"));
		ana.setFacebook_id("nulo");
		// Spaces, plus, slash, question mark and ampersand in these values must survive the trip
		// to the server unchanged.
		ana.setUrl_imagem("http://img.example/fotos/ana.png?w=200&h=200");
		ana.setId(Downloader.salvarUsuario(ana));
		assertEquals(ana.getUrl_imagem(), Downloader.getUsuarioDoServerById(ana.getId()).getUrl_imagem());
		ana.setSenha("minha senha/1");
		assertTrue(Downloader.loginUsuario(ana));
		// A name fragment with a space, a M, must find exactly the one user.
		assertEquals(1, Downloader.getListOponenteByName(RuntimeEnvironment.getApplication(), "a M").size());
	}

	@Test
	public void testeActivitySweepsTheEndpoints() {
		signUp("Ana", "ana@x.com");
		// Passes if the activity can be created and set up with a user on the server without
		// throwing.
		Robolectric.buildActivity(TesteActivity.class).setup();
	}

	/** Fills the dialog's fields (null leaves a field out) and clicks its send button. */
	private static void preencher(Dialog dialog, String nome, String email, String senha, String confirmar) {
		// The two arrays are matched by position; a null entry skips its field, so that field
		// keeps whatever text it had.
		String[] textos = { nome, email, senha, confirmar };
		int[] ids = { R.id.etNome, R.id.etEmail, R.id.etSenha, R.id.etConfirmarSenha };
		for (int i = 0; i < ids.length; i++) {
			if (textos[i] != null) {
				((EditText) dialog.findViewById(ids[i])).setText(textos[i]);
			}
		}
		dialog.findViewById(R.id.btEnviar).performClick();
	}
}

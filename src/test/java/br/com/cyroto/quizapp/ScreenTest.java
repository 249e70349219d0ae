package br.com.cyroto.quizapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import br.com.cyroto.quizapp.api.JSONDownLoaderMAKER;
import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.socketChat.SocketIOChatSingleton;
import stubs.QuizWebService;
import stubs.Servers;

/** Base of the tests that drive the app's screens against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@BeforeClass
	public static void startServers() {
		Servers.start();
	}

	@Before
	public void resetServer() throws Exception {
		QuizWebService.reset();
		resetSingletons();
	}

	/** Downloader's URL fields that a test took offline, with their own values. */
	private final Map<String, String> offline = new HashMap<String, String>();

	/** Points Downloader's named URL fields at port 1, where nothing listens: they fail as offline, until the test ends. */
	protected void semConexao(String... urls) {
		for (String url : urls) {
			String antes = ReflectionHelpers.getStaticField(Downloader.class, url);
			offline.put(url, antes);
			ReflectionHelpers.setStaticField(Downloader.class, url, antes.replace(".example/", ".example:1/"));
		}
	}

	/** The app's singletons outlive a test in Robolectric: the chat socket, its lines and the push service; URLs taken offline come back. */
	@After
	public void resetSingletons() throws Exception {
		for (Map.Entry<String, String> url : offline.entrySet()) {
			ReflectionHelpers.setStaticField(Downloader.class, url.getKey(), url.getValue());
		}
		offline.clear();
		if (SocketIOChatSingleton.instance != null) {
			SocketIOChatSingleton.instance.disconnect();
			SocketIOChatSingleton.instance = null;
		}
		QuiZapp.chatMessages.clear();
		Field instancia = PushServiceCyroTo.class.getDeclaredField("pushServiceCyroTo");
		instancia.setAccessible(true);
		instancia.set(null, null);
	}

	/** Runs the main looper until the condition holds, while the app's own threads do their work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a user up on the server as the Cadastrar dialog does, and returns it with its id. */
	protected static UsuariosModel signUp(String nome, String email) {
		UsuariosModel usuario = new UsuariosModel();
		usuario.setNome(nome);
		usuario.setEmail(email);
		usuario.setSenha(new SecurityMAKER().md5Encripter("senha"));
		usuario.setFacebook_id("nulo");
		usuario.setUrl_imagem("nulo");
		usuario.setId(Downloader.salvarUsuario(usuario));
		usuario.setMoedas("0");
		usuario.setPontos("0");
		return usuario;
	}

	/** The player's phone registered for pushes, as PushServiceCyroTo keeps it on the server. */
	protected static void registrar(UsuariosModel usuario) {
		List<NameValuePair> dados = new ArrayList<NameValuePair>();
		dados.add(new BasicNameValuePair("usuario_id", usuario.getId()));
		dados.add(new BasicNameValuePair("register_id", "aparelho-" + usuario.getId()));
		new JSONDownLoaderMAKER().downloaderJSONObjectPOST(
				"http://dev.backend.example/quizapp/quizweb/quiz/quiz-service-json/gcms/subscribe", dados);
	}

	/** Stores the user as logging in does, so the screens act for it. */
	protected static void logIn(UsuariosModel usuario) {
		new Armazenamento().salvarUsuario(usuario, RuntimeEnvironment.getApplication());
	}
}

/*
 * Drives both chat screens, ChatActivity and ChatActivity2014, against socket.io servers and the
 * stubbed quiz web service. Each test signs up users and logs one in. outroJogador then plays the
 * other side as a separate socket.io client, kept in the outro field so fechar can close it. Lines
 * are read back from the screen by linhas, which renders each adapter cell and reports its text
 * and its side; in these tests the logged-in player's lines sit on the right. Screens opened
 * without extras take their opponent from the static PutExtra holder, which fechar clears after
 * every test.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import br.com.cyroto.quizapp.adapters.ChatAdapter;
import br.com.cyroto.quizapp.db.Db;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.ChatMessage;
import br.com.cyroto.quizapp.models.SenderEnum;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.socketChat.SocketIOChatSingleton;
import br.com.cyroto.quizapp.utils.PutExtra;
import io.socket.SocketIO;
import io.socket.client.IO;
import io.socket.client.Socket;
import stubs.QuizWebService;

public class ChatTest extends ScreenTest {

	/**
	 * Client socket from the latest outroJogador call; each call replaces it, so a test that opens
	 * two clients must keep the first one in a local.
	 */
	Socket outro;
	/**
	 * The older chat screen's own socket, read by reflection in
	 * olderChatCarriesLinesThroughThePairsRoom so fechar can disconnect it.
	 */
	SocketIO socket2014;

	/**
	 * JUnit builds a fresh instance per test, so either field stays null when a test never opened
	 * that socket.
	 */
	@After
	public void fechar() throws Exception {
		if (outro != null) {
			outro.close();
		}
		if (socket2014 != null) {
			// ChatActivity2014 closes its socket only when destroyed
			socket2014.disconnect();
		}
		// Without this, a later test that builds ChatActivity without extras would inherit this
		// test's opponent.
		PutExtra.setOponenteModel(null);
	}

	@Test
	public void chatLineReachesTheOpponentComesBackAndIsKept() throws Exception {
		UsuariosModel ana = signUp("Ana", "ana@example.com");
		UsuariosModel beto = signUp("Beto", "beto@example.com");
		logIn(ana);
		// Beto's phone is registered for pushes, and Beto has the chat open
		registrar(beto);
		// Beto joins the chat backend with connectToChat, and every messageToUser event his socket
		// receives lands in doBeto.
		final List<JSONObject> doBeto = outroJogador("http://chat.backend.example", "connectToChat", json(beto, null), "messageToUser");
		// A game between Ana and Beto, so the result board below has an opponent to open the chat
		// from.
		String jogo = Downloader.criarNovoJogo(beto.getId(), RuntimeEnvironment.getApplication());

		Intent quadro = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra("idJogo", jogo).putExtra("idOponente", beto.getId());
		final ResultActivity resultado = Robolectric.buildActivity(ResultActivity.class, quadro).setup().get();
		// The chat item is selected only after the board shows Beto's name, so the board has its
		// opponent by then.
		waitFor(() -> "Beto".equals(((TextView) resultado.findViewById(R.id.nomeOponente)).getText().toString()));
		resultado.onOptionsItemSelected(new RoboMenuItem(R.id.chat));
		// Robolectric records the started intent instead of launching it; the chat is then built
		// from this exact intent with the board's extras.
		Intent abreChat = shadowOf(resultado).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), abreChat.getComponent().getClassName());

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, abreChat).setup().get();
		// Typing waits until the latest dialog the chat showed on opening has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		enviar(chat, "oi Beto");
		// Three effects of one send: Beto's client got the line, the screen shows it, and the web
		// service recorded a push because Beto was registered.
		waitFor(() -> doBeto.size() == 1 && linhas(chat).size() == 1 && QuizWebService.pushes().size() == 1);
		assertEquals("oi Beto", doBeto.get(0).getString("message"));
		// json(beto, ana) carries the message "oi Ana" with Ana's id as receiver, standing for
		// Beto's reply.
		outro.emit("messageToUser", json(beto, ana));
		waitFor(() -> linhas(chat).size() == 2);
		// The sent line shows on the right and the reply on the left.
		assertEquals("[oi Beto direita, oi Ana esquerda]", linhas(chat).toString());
		// Beto's reply made no push; only Ana's send did.
		assertEquals(1, QuizWebService.pushes().size());
		Map<String, String> push = QuizWebService.pushes().get(0);
		// The push is addressed to Beto (usuario_id), names Ana in its text and carries Ana's id
		// as sender_id.
		assertEquals(beto.getId() + " Ana disse: oi Beto " + ana.getId(),
				push.get("usuario_id") + " " + push.get("message") + " " + push.get("sender_id"));

		// An empty line sends nothing
		enviar(chat, "  ");
		// Two spaces count as an empty line, so the push count stays at one.
		assertEquals(1, QuizWebService.pushes().size());

		chat.onBackPressed();
		PutExtra.setOponenteModel(beto);
		// Reopened with no intent, so the opponent comes from PutExtra; both lines appear again,
		// so the chat kept them across screens.
		ChatActivity deNovo = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertEquals("[oi Beto direita, oi Ana esquerda]", linhas(deNovo).toString());

		// Leaving by the action bar closes the chat as back does: its socket and its receiver go
		waitFor(() -> SocketIOChatSingleton.instance.getSocket().isConnected());
		// Taken before leaving, so the wait below watches the socket this chat actually used.
		SocketIO socket = SocketIOChatSingleton.instance.getSocket();
		deNovo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(deNovo.isFinishing());
		waitFor(() -> !socket.isConnected());
		// No receiver left for the SocketMessage action means the chat unregistered its own.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("br.com.cyroto.quizapp.SocketMessage")).size());
	}

	@Test
	public void aLineFromAThirdPlayerIsKeptInTheirChatNotInTheOpenOne() throws Exception {
		UsuariosModel ana = signUp("Ana", "ana@example.com");
		UsuariosModel beto = signUp("Beto", "beto@example.com");
		UsuariosModel caio = signUp("Caio", "caio@example.com");
		logIn(ana);
		// Caio's client is opened first and saved, because the next outroJogador call overwrites
		// outro with Beto's.
		final List<JSONObject> doCaio = outroJogador("http://chat.backend.example", "connectToChat", json(caio, null), "messageToUser");
		Socket caioSocket = outro;
		try {
			outroJogador("http://chat.backend.example", "connectToChat", json(beto, null), "messageToUser");
			PutExtra.setOponenteModel(beto);
			final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
			waitFor(() -> SocketIOChatSingleton.instance.getSocket().isConnected());
			enviar(chat, "oi Beto");
			waitFor(() -> linhas(chat).size() == 1);
			// Caio writes to Ana while she talks with Beto, then Beto answers
			caioSocket.emit("messageToUser", json(caio, ana).put("message", "sou o Caio"));
			// Beto answers only after Caio's client has seen its event, which fixes the order of
			// the two lines.
			waitFor(() -> doCaio.size() == 1);
			outro.emit("messageToUser", json(beto, ana));
			waitFor(() -> linhas(chat).size() == 2);
			// Caio's line arrived while the chat with Beto was open, yet only the Beto lines show
			// here.
			assertEquals("[oi Beto direita, oi Ana esquerda]", linhas(chat).toString());

			PutExtra.setOponenteModel(caio);
			// A chat opened with Caio shows his line, on the left, so it was stored under Caio's
			// conversation.
			assertEquals("[sou o Caio esquerda]", linhas(Robolectric.buildActivity(ChatActivity.class).setup().get()).toString());
		} finally {
			// fechar closes only outro, which now holds Beto's socket, so Caio's is closed here.
			caioSocket.close();
		}
	}

	@Test
	public void chatWithAnOpponentThatCannotBeLoadedSaysSo() throws Exception {
		logIn(signUp("Ana", "ana@example.com"));
		// 999 belongs to none of the signed-up users, so the opponent cannot be loaded.
		Intent abre = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("sender_id", "999");
		Robolectric.buildActivity(ChatActivity.class, abre).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Erro de conexão", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The same intent is sent to the older chat, which reacts by finishing with a connection
		// toast instead of an alert.
		abre.setClass(RuntimeEnvironment.getApplication(), ChatActivity2014.class);
		final ChatActivity2014 antigo = Robolectric.buildActivity(ChatActivity2014.class, abre).setup().get();
		waitFor(() -> antigo.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Parece que a sua internet"));

		// Nor without the opponent kept in PutExtra, as after Android restarted the app's process
		android.app.AlertDialog primeiro = ShadowAlertDialog.getLatestAlertDialog();
		// Neither an intent nor a PutExtra opponent this time; assertNotSame proves a second alert
		// was shown.
		Robolectric.buildActivity(ChatActivity.class).setup();
		assertNotSame(primeiro, ShadowAlertDialog.getLatestAlertDialog());
		// The older chat also finishes at once when it has no opponent.
		assertTrue(Robolectric.buildActivity(ChatActivity2014.class).setup().get().isFinishing());
	}

	@Test
	public void aLineWithoutPictureDoesNotKeepTheRecycledCellsPicture() {
		ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication());
		// Row 0 has a picture URL and row 1 has none.
		adapter.addItem(new ChatMessage(SenderEnum.PEOPLE, "oi", "Caio", "3", "http://quiz-server.example/caio.png"));
		adapter.addItem(new ChatMessage(SenderEnum.PEOPLE, "oi", "Beto", "2", null));
		ListView lista = new ListView(RuntimeEnvironment.getApplication());
		View celula = adapter.getView(0, null, lista);
		ImageView foto = (ImageView) celula.findViewById(R.id.chat_sender_pic);
		// A known drawable is set by hand, so the check doesn't depend on the picture download.
		Drawable fotoDoCaio = new ColorDrawable(Color.RED);
		foto.setImageDrawable(fotoDoCaio);
		// Row 1 reuses row 0's cell as convertView, as a scrolling list would.
		adapter.getView(1, celula, lista);
		// Fails if the recycled cell still shows Caio's drawable for a line without a picture.
		assertNotSame(fotoDoCaio, foto.getDrawable());
	}

	@Test
	public void theLastStoredLineMatchesTheSameLineWithItsDate() {
		Db db = new Db(RuntimeEnvironment.getApplication());
		ChatMessage guardada = new ChatMessage(SenderEnum.PEOPLE, "oi", "Beto", "2", null);
		// The same conversation key is used for storing here and for the lookup below.
		guardada.setIdConversa("2.0-1.0");
		db.insertChat(guardada);
		// The arriving copy has a date the stored one lacks; the assertion passes only if the
		// comparison doesn't let the date break the match.
		ChatMessage chegou = new ChatMessage(SenderEnum.PEOPLE, "oi", "Beto", "2", null, "2026-01-01 10:00:00");
		assertTrue(db.checkIfLastMsgIsEqual(chegou, "2.0-1.0"));
	}

	@Test
	public void olderChatCarriesLinesThroughThePairsRoom() throws Exception {
		UsuariosModel ana = signUp("Ana", "ana@example.com");
		UsuariosModel beto = signUp("Beto", "beto@example.com");
		logIn(ana);
		registrar(beto);
		// Beto joins the private room with Ana as receiver and collects newMessage events.
		final List<JSONObject> doBeto = outroJogador("http://chat.example:3000", "connectToPrivateRoom",
				json(beto, null).put("receiver", new JSONObject().put("id", ana.getId())), "newMessage");
		PutExtra.setOponenteModel(beto);
		ActivityController<ChatActivity2014> tela = Robolectric.buildActivity(ChatActivity2014.class).setup();
		final ChatActivity2014 chat = tela.get();
		// The older chat keeps its socket in a private field, reached by reflection to watch and
		// later close it.
		Field campo = ChatActivity2014.class.getDeclaredField("socket");
		campo.setAccessible(true);
		socket2014 = (SocketIO) campo.get(chat);
		waitFor(() -> socket2014.isConnected());

		enviar(chat, "oi Beto");
		waitFor(() -> doBeto.size() == 1);
		// The newMessage event carries the sender's name under user.nome and the text under
		// message.
		assertEquals("Ana: oi Beto", doBeto.get(0).getJSONObject("user").getString("nome") + ": " + doBeto.get(0).getString("message"));
		assertEquals("Ana disse: oi Beto", QuizWebService.pushes().get(0).get("message"));
		// A room message carries only text, yet it shows as the second line, on the left.
		outro.emit("messageToRoom", new JSONObject().put("message", "oi Ana"));
		waitFor(() -> linhas(chat).size() == 2);
		assertEquals("[oi Beto direita, oi Ana esquerda]", linhas(chat).toString());

		// Leaving the chat closes its connection
		chat.onBackPressed();
		// Robolectric only reaches onDestroy through the controller, and the socket test below
		// depends on it.
		tela.destroy();
		waitFor(() -> !socket2014.isConnected());
	}

	/**
	 * Fills the message box and clicks Send, the same path a user's tap takes.
	 */
	static void enviar(android.app.Activity chat, String texto) {
		((EditText) chat.findViewById(R.id.edtMessage)).setText(texto);
		((Button) chat.findViewById(R.id.btnSend)).performClick();
	}

	/** The chat's lines as shown: text and the side of the cell. */
	static List<String> linhas(android.app.Activity chat) {
		// Starts at the header count because a list with headers wraps its adapter, and positions
		// before it are header views, not lines; a null adapter gives an empty list.
		ListView lista = (ListView) chat.findViewById(R.id.list_view);
		ListAdapter adapter = lista.getAdapter();
		List<String> linhas = new ArrayList<String>();
		for (int i = lista.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			// Each cell is rendered fresh with no convertView; the cast assumes chat cells are
			// LinearLayouts.
			LinearLayout celula = (LinearLayout) adapter.getView(i, null, lista);
			// The mask test reads RIGHT (5) and END as direita; LEFT (3) gives 3 & 5 = 1, not 5,
			// and reads as esquerda.
			linhas.add(((TextView) celula.findViewById(R.id.chat_message)).getText() + " "
					+ ((celula.getGravity() & Gravity.RIGHT) == Gravity.RIGHT ? "direita" : "esquerda"));
		}
		return linhas;
	}

	/** A user as the chat code sends it, with a line to the receiver when there is one. */
	static JSONObject json(UsuariosModel usuario, UsuariosModel receptor) throws Exception {
		JSONObject user = new JSONObject().put("id", usuario.getId()).put("nome", usuario.getNome()).put("avatar", "nulo");
		JSONObject dados = new JSONObject().put("user", user);
		if (receptor != null) {
			dados.put("message", "oi " + receptor.getNome()).put("receiver", new JSONObject().put("id", receptor.getId()));
		}
		return dados;
	}

	/** The other player's chat, a plain socket.io client: logs in and collects what the event brings. */
	List<JSONObject> outroJogador(String url, final String entrar, final JSONObject dados, String evento) throws Exception {
		// A copy-on-write list, because socket callbacks add from the client's event thread while
		// the test thread reads.
		final List<JSONObject> recebidos = new CopyOnWriteArrayList<JSONObject>();
		IO.Options opcoes = new IO.Options();
		// forceNew gives this client its own connection instead of one shared through socket.io's
		// manager cache.
		opcoes.forceNew = true;
		outro = IO.socket(url, opcoes);
		// Listeners are attached before connect, so no event is missed.
		outro.on(evento, args -> recebidos.add((JSONObject) args[0]));
		final AtomicBoolean dentro = new AtomicBoolean();
		outro.on("iduser", args -> dentro.set(true));
		// The join event is emitted on every connect, including reconnects.
		outro.on(Socket.EVENT_CONNECT, args -> outro.emit(entrar, dados));
		outro.connect();
		// Returns only after the server answered with iduser, so the caller's next steps run with
		// the other player already joined.
		waitFor(() -> dentro.get());
		return recebidos;
	}
}

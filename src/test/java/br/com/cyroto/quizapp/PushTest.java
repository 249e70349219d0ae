/*
 * Drives the app's push path end to end under Robolectric. It covers the phone's registration on
 * the quiz server, a chat push becoming a notification, that notification opening the dashboard
 * and then the chat, and the turn reminder posted by the polling singleton. Pushes reach the app
 * through entregar, which broadcasts the action and extras a delivered push carries, so each test
 * decides what arrives. Each test starts with Ana and Beto signed up and Ana logged in. It polls
 * with waitFor because the app does its network work on its own threads.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.download.NotificacoesSingleton;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import stubs.QuizWebService;

public class PushTest extends ScreenTest {

	Application app;
	NotificationManager nm;
	/**
	 * Ana is the logged-in player who receives pushes; Beto is the sender whose id travels as
	 * sender_id.
	 */
	UsuariosModel ana, beto;

	@Before
	public void jogadores() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ana = signUp("Ana", "ana@example.com");
		beto = signUp("Beto", "beto@example.com");
		// Logging Ana in makes the screens and the push service act for her.
		logIn(ana);
	}

	@Test
	public void chatPushKeptOnTheDashboardOpensTheChatWithTheLine() throws Exception {
		// Pausing the dashboard ends its refresh loop
		Robolectric.buildActivity(DashActivity.class).setup().pause();
		// Registration happens on the app's own thread, so the test polls until the server holds
		// an id for Ana, then checks it is the id GoogleCloudMessaging hands out.
		waitFor(() -> QuizWebService.registro(ana.getId()) != null);
		assertEquals(GoogleCloudMessaging.getInstance(app).register(), QuizWebService.registro(ana.getId()));

		// Beto's chat sends Ana the push; the host delivers what the server recorded
		PushServiceCyroTo.getInstance(app).sendMessage(ana, "Beto disse: oi", beto);
		waitFor(() -> QuizWebService.pushes().size() == 1);
		Map<String, String> push = QuizWebService.pushes().get(0);
		// The extras are delivered exactly as the server recorded them, so the notification text
		// proves what sendMessage sent.
		entregar(push.get("title"), push.get("message"), push.get("sender_id"));
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification notificacao = shadowOf(nm).getNotification(1);
		assertEquals("Beto disse: oi", shadowOf(notificacao).getContentText().toString());

		// The notification's saved intent opens the dashboard, and a dashboard built with that
		// intent goes on to start ChatActivity.
		Intent abreDash = shadowOf(notificacao.contentIntent).getSavedIntent();
		DashActivity dash2 = Robolectric.buildActivity(DashActivity.class, abreDash).setup().pause().get();
		Intent abreChat = shadowOf(dash2).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), abreChat.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, abreChat).setup().get();
		waitFor(() -> ChatTest.linhas(chat).size() == 1);
		// The chat shows the pushed line once, marked as a left-side line.
		assertEquals("[oi esquerda]", ChatTest.linhas(chat).toString());
	}

	@Test
	public void onlyANewChatLineIsKeptFromPushes() throws Exception {
		// Three deliveries, two of them the same chat line from Beto and one a turn reminder, must
		// end in only two notifications.
		entregar("QuiZapp", "Beto disse: oi", beto.getId());
		entregar("QuiZapp", "Beto disse: oi", beto.getId());
		entregar("QuiZapp", "É sua vez de jogar ;)", beto.getId());
		waitFor(() -> shadowOf(nm).size() == 2);

		// The notification with id 2 opens a dashboard that starts no further activity.
		Intent abreDash = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		DashActivity dash = Robolectric.buildActivity(DashActivity.class, abreDash).setup().pause().get();
		assertNull(shadowOf(dash).getNextStartedActivity());
		// Opening Beto's chat directly shows "oi" only once, so the repeated push added no second
		// line.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("sender_id", beto.getId())).setup().get();
		waitFor(() -> ChatTest.linhas(chat).size() > 0);
		assertEquals("[oi esquerda]", ChatTest.linhas(chat).toString());
	}

	@Test
	public void notificacoesSingletonTellsThePlayerItIsTheirTurn() throws Exception {
		// A new game starts on its creator's turn
		Downloader.criarNovoJogo(beto.getId(), app);
		// Starts the app's polling loop, which posts the turn notification from what the server
		// answers.
		NotificacoesSingleton.getInstance().buscarNotificacao(true, nm, app);
		try {
			// It asks the server 15 s after it starts
			long fim = System.currentTimeMillis() + 60000;
			while (shadowOf(nm).size() == 0 && System.currentTimeMillis() < fim) {
				Thread.sleep(100);
			}
			assertEquals(1, shadowOf(nm).size());
			assertEquals("É sua vez de jogar ;)", shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
		} finally {
			// The app gives no way to end its polling loop
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// The frame just above a thread's base frame is its run body, so this matches
				// threads whose body is NotificacoesSingleton or one of its nested classes; the
				// length check keeps the index from going below zero.
				if (t.getValue().length > 1 && t.getValue()[t.getValue().length - 2].getClassName().startsWith(NotificacoesSingleton.class.getName())) {
					t.getKey().stop();
				}
			}
		}
	}

	/** A push as the host delivers it. */
	void entregar(String titulo, String mensagem, String remetente) {
		// Sends the receive action that a delivered push uses, with the same title, message and
		// sender_id extras, so whatever listens for pushes handles it as a real one.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", titulo)
				.putExtra("message", mensagem).putExtra("sender_id", remetente));
	}
}

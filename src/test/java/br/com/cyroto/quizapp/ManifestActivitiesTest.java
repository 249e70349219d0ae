/*
 * Launches every activity the manifest declares with one shared set of game extras. A failure is
 * recorded instead of stopping the loop, so one run reports all screens that fail. parar runs
 * after each screen, even a failed one, to stop work the screen left running before the next one
 * opens.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;
import io.socket.SocketIO;

public class ManifestActivitiesTest extends ScreenTest {

	/** Each activity the manifest declares opens for a stored user, given a game's extras. */
	@Test
	public void everyActivityOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UsuariosModel bia = signUp("Bia", "bia@x.com");
		logIn(signUp("Ana", "ana@x.com"));
		// Extras any screen may read: a game with Bia, Bia as opponent and sender, and questions
		// fetched with "1".
		Intent extras = new Intent()
				.putExtra("idJogo", Downloader.criarNovoJogo(bia.getId(), app))
				.putExtra("idOponente", bia.getId())
				.putExtra("sender_id", bia.getId())
				.putExtra("perguntasJSON", Downloader.getListPerguntasJSONARRAY("1").toString());
		StringBuilder falhas = new StringBuilder();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Activity tela = null;
			try {
				// new Intent(extras) copies the shared extras, and setClassName aims the copy at
				// this activity.
				tela = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
						new Intent(extras).setClassName(app, info.name)).setup().get();
				waitFor(() -> true);
			} catch (Throwable e) {
				e.printStackTrace();
				falhas.append(info.name).append(": ").append(e).append('\n');
			} finally {
				parar(tela);
			}
		}
		// An empty string means every screen opened; otherwise the message lists each failure.
		assertEquals("", falhas.toString());
	}

	/** Stops what the screens leave running: the dashboard's refresh loop, the countdowns, the chat socket. */
	private static void parar(Activity tela) throws Exception {
		// The countdown flags are static, so they are reset whichever screen just ran.
		QuestionActivity.run = false;
		QuestionActivity2015.run = false;
		if (tela instanceof DashActivity) {
			((DashActivity) tela).rodandoThread = false;
		}
		if (tela instanceof ChatActivity2014) {
			Field socket = ChatActivity2014.class.getDeclaredField("socket");
			socket.setAccessible(true);
			// The field may still be null if the screen failed before connecting.
			if (socket.get(tela) != null) {
				((SocketIO) socket.get(tela)).disconnect();
			}
		}
	}
}

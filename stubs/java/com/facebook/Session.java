// Stand-in for the Facebook SDK's Session: the sign-in with Facebook. The signed-in account is
// given by the Java system property facebook.id (facebook.name and facebook.friends are read by
// Request); with no facebook.id the sign-in is refused. The outcome reaches the status callback
// on the main thread, as the SDK's login does.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sessaoAtiva;

	private SessionState state = SessionState.OPENING;

	private Session() {
	}

	public static Session getActiveSession() {
		return sessaoAtiva;
	}

	/** Abre uma nova sessão ativa com a conta dada por facebook.id (chamado pelo LoginButton). */
	public static Session openActiveSession(final StatusCallback callback) {
		final Session session = new Session();
		sessaoAtiva = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String id = System.getProperty("facebook.id");
				FacebookException erro = null;
				if (id == null || id.isEmpty()) {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					erro = new FacebookException("Login do Facebook recusado: nenhuma conta neste aparelho");
				} else {
					session.state = SessionState.OPENED;
				}
				callback.call(session, session.state, erro);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/** O login aqui não abre nenhuma Activity, então nenhum resultado é desta sessão. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

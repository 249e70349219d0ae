package br.com.cyroto.quizapp.api;

import android.util.Log;

/**
 * Log lines of the app, all under the same tag.
 */
public class SmarterLogMAKER {

	private static final String LOG_TAG = "QuiZapp";

	public static void i(String mensagem) {
		Log.i(LOG_TAG, mensagem);
	}

	public static void w(String mensagem) {
		Log.w(LOG_TAG, mensagem);
	}

	public static void e(String mensagem) {
		Log.e(LOG_TAG, mensagem);
	}

	public static void e(String mensagem, Throwable erro) {
		Log.e(LOG_TAG, mensagem, erro);
	}
}

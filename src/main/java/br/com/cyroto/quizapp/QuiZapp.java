/*
 * Application subclass holding process-wide state: a lazily made singleton, a map from game id to
 * paused round, a static chat message list and message string, and a network check used by the
 * login screen.
 */
package br.com.cyroto.quizapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.cyroto.quizapp.models.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuiZapp extends Application{

	public static QuiZapp quiZapp;
	public HashMap<String, String> jogoRoundParado = new HashMap<String, String>();
	public static List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	public static String message;

	
	
	public static QuiZapp getInstance() {
		// onCreate does not set quiZapp, so the instance returned here is one made with new, not
		// the Application that Android creates.
		if (quiZapp == null) {
			quiZapp = new QuiZapp();
		}
		return quiZapp;
	}
	@Override
	public void onCreate() {
	}
	
	public HashMap<String, String> getJogoRoundParado() {
		return jogoRoundParado;
	}
	public void setJogoRoundParado(HashMap<String, String> jogoRoundParado) {
		this.jogoRoundParado = jogoRoundParado;
	}
	
	public void addJogoParado(String idJogo, String round) {
		// put replaces any round stored earlier for the same game id.
		jogoRoundParado.put(idJogo, round);
	}
	
	public boolean isNetworkAvailable(Activity a) {
	    ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // The network counts as available only when there is an active network that reports itself
	    // connected.
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
}

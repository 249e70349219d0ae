// Stand-in for the Facebook SDK's Request: the Graph API calls the app makes, answered from the
// signed-in account given by the Java system properties facebook.id, facebook.name and
// facebook.friends (comma-separated ids). "me" answers that user, "me/friends" the friends as
// {"data":[{"id"},...]}; with no open session, or any other path, the answer is an error.
// Callbacks run on the main thread, as the SDK's async calls do.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	/** parameters e httpMethod não mudam as respostas desta conta. */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		}).executeAsync();
	}

	public void executeAsync() {
		final Response response = responder();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private Response responder() {
		if (session == null || !session.isOpened()) {
			return new Response(null, "sessão do Facebook não está aberta");
		}
		String caminho = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		try {
			if (caminho.equals("me")) {
				JSONObject usuario = new JSONObject();
				usuario.put("id", System.getProperty("facebook.id"));
				usuario.put("name", System.getProperty("facebook.name", ""));
				return new Response(new GraphUser(usuario), null);
			}
			if (caminho.equals("me/friends")) {
				JSONArray amigos = new JSONArray();
				for (String id : System.getProperty("facebook.friends", "").split(",")) {
					if (!id.trim().isEmpty()) {
						amigos.put(new JSONObject().put("id", id.trim()));
					}
				}
				return new Response(new GraphObject(new JSONObject().put("data", amigos)), null);
			}
		} catch (JSONException e) {
			return new Response(null, e.getMessage());
		}
		return new Response(null, "caminho desconhecido: " + graphPath);
	}
}

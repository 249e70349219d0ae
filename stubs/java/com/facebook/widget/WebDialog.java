// Stand-in for the Facebook SDK's WebDialog: the web feed (share) dialog, here a plain dialog
// showing the post's caption, description and link. Like the SDK's, it needs an open session.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private WebDialog(Context context, Bundle parameters) {
		super(context);
		setTitle("Facebook");
		TextView texto = new TextView(context);
		texto.setPadding(24, 24, 24, 24);
		texto.setText(parameters.getString("caption") + "\n\n" + parameters.getString("description")
				+ "\n\n" + parameters.getString("link"));
		Linkify.addLinks(texto, Linkify.WEB_URLS);
		setContentView(texto);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private final Bundle parameters;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("Attempted to use a Session that was not open.");
			}
			this.context = context;
			this.parameters = parameters;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters);
		}
	}
}

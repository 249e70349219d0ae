// Stand-in for the Facebook SDK's LoginButton: a button (usable in layouts) whose click opens the
// Facebook session (see Session); the outcome goes to the session status callback, and a refused
// sign-in's exception also to the OnErrorListener, as the SDK's button does.
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;

public class LoginButton extends Button {

	public interface OnErrorListener {
		void onError(FacebookException error);
	}

	private OnErrorListener onErrorListener;
	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Entrar com Facebook");
		}
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (exception != null && onErrorListener != null) {
							onErrorListener.onError((FacebookException) exception);
						}
						if (sessionStatusCallback != null) {
							sessionStatusCallback.call(session, state, exception);
						}
					}
				});
			}
		});
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	/** A conta deste aparelho concede as permissões pedidas, então a lista não muda nada. */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		this.sessionStatusCallback = callback;
	}
}

// Stand-in for Google Play services' GoogleCloudMessaging: registering this device for pushes.
// The registration id is made on the device from a random id kept in the app's SharedPreferences,
// so the same device keeps the same id. Delivering a push is the host's part (a broadcast of
// com.google.android.c2dm.intent.RECEIVE).
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences preferencias = context.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
		String aparelho = preferencias.getString("aparelho", null);
		if (aparelho == null) {
			aparelho = UUID.randomUUID().toString();
			preferencias.edit().putString("aparelho", aparelho).commit();
		}
		return "APA91b" + aparelho.replace("-", "");
	}
}

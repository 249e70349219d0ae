/*
 * Turns incoming push broadcasts into a status-bar notification that opens DashActivity. The
 * title, message and sender_id extras are read, and the earlier notification with the same id is
 * cancelled before NotificationMAKER builds a new one. Intents without extras are only logged.
 */
package br.com.cyroto.quizapp.pushservice;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.cyroto.quizapp.DashActivity;
import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.api.NotificationMAKER;

public class CustomGcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent inte) {

        Log.w("BROADCAST" , ( (inte.getExtras() == null) ? "nada" : "tudo"));

        if(inte.getExtras() != null){

            NotificationManager nm = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

                try {
                    // Logs every extra as key, value and value class, which shows the payload
                    // layout when debugging.
                    for (String key : inte.getExtras().keySet()) {
                        Object value = inte.getExtras().get(key);
                        Log.w("AAA", String.format("%s %s (%s)", key,
                                value.toString(), value.getClass().getName()));
                    }

                    String titulo = inte.getExtras().getString("title");
                    String mensagemBarraStatus = "QuiZapp";
                    String mensagens = inte.getExtras().getString("message");
                    String senderid = inte.getExtras().getString("sender_id");

                    NotificationMAKER notificationMAKER = new NotificationMAKER();

                    // Id fixo da notificacao, usado tambem para cancelar a anterior do mesmo tipo
                    int tipo = (mensagens.contains("disse") ? 1 : 2); //ja gero aqui mesmo esse de forma fixa

                    Class<?> activityDestino = DashActivity.class;

                    // tipo is 1 when the message contains "disse", as in "voce disse oi", and 2
                    // for any other text. Cancelling by that id first means each kind replaces
                    // only its own earlier notification.
                    notificationMAKER.cancelarNotificao(context, nm, tipo);

                    notificationMAKER.criarNotificacao(context, mensagens, titulo, mensagemBarraStatus, activityDestino, nm, R.drawable.action_logo, tipo, senderid);

                } catch (Exception e){
                    e.printStackTrace();
                }




        }



    }
}

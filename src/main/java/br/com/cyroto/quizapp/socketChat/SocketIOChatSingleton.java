/*
 * Keeps one Socket.IO connection to the chat server, logs the user in once connected and
 * rebroadcasts server events as local intents. getInstance either reuses the shared instance or,
 * when asked to reconnect, replaces it. Building an instance opens the connection at once, with a
 * blocking progress dialog over the given activity. Socket errors retry the connection once
 * through the shared timeOut counter, then close the dialog and broadcast an error. Incoming chat
 * messages go out under the action br.com.cyroto.quizapp.SocketMessage.
 */
package br.com.cyroto.quizapp.socketChat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;

public class SocketIOChatSingleton {

    private SocketIO socket;
    
    private String url = "http://chat.backend.example";
    
    private Context context;
    private Activity activity;

    private UsuariosModel userToChat;

    public static SocketIOChatSingleton instance;

    /**
     * With reconnect true, a new instance and a new socket are built even when one exists. Either
     * way, the stored context is refreshed to the caller's application context.
     */
    public static SocketIOChatSingleton getInstance(Activity a, boolean reconnect){
        if(instance == null || reconnect){
            instance = getSync(a);
        }

        instance.context = a.getApplicationContext();

        return instance;
    }

    private SocketIOChatSingleton(Activity a) {

        this.activity = a;
        this.context = activity.getApplicationContext();
        userToChat = userToChat;

        socket = getChatServerSocket();

    }

    public SocketIO getSocket(){
        return socket;
    }

    /**
     * Always replaces the shared instance, which opens a fresh connection. synchronized lets only
     * one thread at a time build and store an instance.
     */
    public static synchronized SocketIOChatSingleton getSync(Activity a){
            instance = new SocketIOChatSingleton(a);
        return instance;
    }

    /**
     * Shows the dialog, creates the socket and starts connect with the callback below, then stores
     * the socket in the field and returns it. If the URL is malformed, the trace is printed and
     * null is returned.
     */
    private SocketIO getChatServerSocket() {

        SocketIO socket = null;
        dialogLoad();

        try {
            SmarterLogMAKER.w("connecting to socket");
            this.socket = new SocketIO(url);

            this.socket.connect(new IOCallback() {

                // Holds the socket id that the server sends with the iduser event.
                String user = "";
                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    SmarterLogMAKER.i("Server said: " + data);
                }

                @Override
                public void onMessage(JsonElement jsonElement, IOAcknowledge ioAcknowledge) {
                    SmarterLogMAKER.i("Server said:" + jsonElement.toString());
                }

                @Override
                public void onError(SocketIOException socketIOException) {
                    SmarterLogMAKER.w("an Error occured on chat, trying again");
                    SmarterLogMAKER.e(socketIOException.getMessage(), socketIOException);
                    // timeOut belongs to the instance and is not reset here. The first error makes
                    // it 1 and reconnects; the second makes it 2 and ends with the error
                    // broadcast.
                    timeOut = timeOut+1;
                    if(timeOut < 2 ) {
                        // Tenta mais uma vez
                        getChatServerSocket();
                    } else {
                        dismissDialog();
                        sendErrorIntent();
                    }
                }

                @Override
                public void onDisconnect() {
                    SmarterLogMAKER.w("Connection terminated.");
                }

                @Override
                public void onConnect() {

                    SmarterLogMAKER.i("Connection established");
                    // Fazendo login no socket... mandando info do usuario para o servidor.
                    JsonObject connJson = new JsonObject();

                        // Logs the user in by sending the stored profile under "user" in a
                        // connectToChat event, and only then closes the loading dialog.
                        connJson.add("user", getUser());


                    SocketIOChatSingleton.this.socket.emit("connectToChat", connJson);

                    dismissDialog();
                }

                @Override
                public void on(String event, IOAcknowledge ioAcknowledge, JsonElement... jsonElements) {
                    SmarterLogMAKER.i("Server triggered event '" + event + "', with data:\n" + jsonElements[0].toString());
                    // Each element is handled by event name: iduser saves its idsocket field and
                    // messageToUser is rebroadcast. notification and any other event are ignored.
                    for (JsonElement j : jsonElements) {
                        switch (event){
                            case "iduser":
                                String idUser = j.getAsJsonObject().get("idsocket").getAsString();
                                SmarterLogMAKER.i(idUser);
                                user = idUser;
                                break;

                            case "notification":
                                break;

                            case "messageToUser":
                                sendIntent("messageToUser", j);
                                break;

                        }
                    }
                }
        });
            socket = this.socket;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        return socket;
    }

    // pegando dados do usuario para ajudar
    private JsonObject getUser() {

        Armazenamento armazenamento = new Armazenamento();
        // Reads the saved user through Armazenamento with the application context. The email sent
        // is a fixed value, not the user's own.
        final UsuariosModel usuarioModel = armazenamento.getUsuario(context);

        JsonObject usuarioJson = new JsonObject();
        usuarioJson.addProperty("id", usuarioModel.getId()); // Id
        usuarioJson.addProperty("avatar", usuarioModel.getUrl_imagem()); //avatar
        usuarioJson.addProperty("nome", usuarioModel.getNome());//nome
        usuarioJson.addProperty("email", "user@mail.example");//email
        usuarioJson.addProperty("idFacebook", usuarioModel.getFacebook_id());//idfb

        return usuarioJson;
    }

    /**
     * Errors are only printed, such as the failure that follows once disconnect has cleared the
     * socket.
     */
    public void emit(String name, JsonObject data){
        try {
            socket.emit(name, data);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Puts the element's JSON text under an extra named after the event, so receivers read it with
     * that same key.
     */
    private void sendIntent(String name, JsonElement j) {
        Intent i = new Intent();
        i.setAction("br.com.cyroto.quizapp.SocketMessage");
        i.putExtra(name, j.getAsJsonObject().toString());
        context.sendBroadcast(i);
    }

    private void sendErrorIntent() {
        Intent i = new Intent();
        i.setAction("br.com.cyroto.quizapp.SocketMessage");
        i.putExtra("error", "error");
        context.sendBroadcast(i);
    }

    ProgressDialog pdialog;
    int timeOut;

    private void dialogLoad() {
        // A new dialog is made only when none is showing, so the reconnect from onError does not
        // stack a second dialog.
        if(pdialog == null || !pdialog.isShowing()) {
            pdialog = new ProgressDialog(activity);
            pdialog.setCancelable(false);
            pdialog.setMessage("Carregando ....");
            pdialog.show();
        }
    }

    private void dismissDialog(){
        // Any failure while closing the dialog is ignored.
        try {
            pdialog.dismiss();
        } catch (Exception e){}
    }

    public void disconnect() {
        try {
            this.socket.disconnect();
            this.socket = null;
        } catch (Exception ignored){}
    }

    private void createErrorDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("Erro de conexão");
        alert.setMessage("Parece que a sua internet não esta funcionando direito, tentar novamente?");

        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Choosing yes resets the retry counter before reconnecting, which gives onError
                // its one retry again.
                timeOut = 0;
                getChatServerSocket();
            }
        });

        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }
}

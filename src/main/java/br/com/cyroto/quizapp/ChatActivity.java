/*
 * Runs a private chat screen between the signed-in user and one opponent, backed by a socket
 * connection and a local message store. On creation the opponent comes either from a server lookup
 * by the "sender_id" extra, made on a background thread, or from PutExtra. setEverything then
 * derives the shared room id, builds the user and receiver JSON payloads, loads stored messages
 * into the adapter, wires the send button and registers MessageReceiver for socket broadcasts.
 * Sending emits "messageToUser" through the socket singleton and also sends a push message, while
 * incoming broadcasts are shown when they belong to this pair or stored under another room id.
 * setEverything must finish before sending or receiving, since usuarioJson, privateRoom, idSala
 * and adapter are only set there.
 */
package br.com.cyroto.quizapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.quizapp.adapters.ChatAdapter;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.db.Db;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.ChatMessage;
import br.com.cyroto.quizapp.models.ConfiguracaoModel;
import br.com.cyroto.quizapp.models.SenderEnum;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.socketChat.SocketIOChatSingleton;
import br.com.cyroto.quizapp.utils.PutExtra;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.socket.SocketIO;

import java.util.List;

public class ChatActivity extends ActionBarActivity {

    /**
     * Text of the last message sent; overwritten on each send.
     */
    String mensagem;
    /**
     * Set by setupChat and null until then; the send listener and onResume check both it and its
     * socket before use.
     */
    SocketIOChatSingleton socketController;
    private SocketIO socket;

    private TextView txtNumeroOnline, txtChatNaoLido;

    private ChatAdapter adapter;
    UsuariosModel usuariosModel;
    String ultimaMensagem = "";

    MessageReceiver messageReceiver;

    Db dataBase;
    /**
     * Opponent profile sent as the "receiver" field of each outgoing message.
     */
    private JsonObject privateRoom;
    /**
     * Room id as "larger-smaller" built from Double.toString, so ids "12" and "7" give "12.0-7.0";
     * it keys the stored messages for this pair.
     */
    String idSala;

    private ImageButton imgbBack;
    private TextView titulo;
    private ImageButton imgbOnline, imgbPrivado;

    Armazenamento armazenamento;

    ListView listView;


    Button btnSend;
    EditText edtMessage;

    /**
     * Set either on the lookup thread or from PutExtra, then read by setEverything, the send
     * listener and MessageReceiver.
     */
    UsuariosModel oponente;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.action_logo);

        AdView adView = (AdView) this.findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

        ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.action_logo);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        ab.setTitle(Html.fromHtml("<font color=#ffffff>QuiZapp</font>"));
        ab.setDisplayHomeAsUpEnabled(true);

        dataBase = new Db(this);
        armazenamento = new Armazenamento();
        usuariosModel = armazenamento.getUsuario(this);


        listView = (ListView)findViewById(R.id.list_view);
        btnSend = (Button)findViewById(R.id.btnSend);
        edtMessage = (EditText)findViewById(R.id.edtMessage);

        // The lookup by sender id is network work, so it runs off the main thread; setEverything
        // is posted back to the UI thread because it touches views. A failure in either step logs
        // and shows the error dialog.
        if(getIntent().getExtras() != null && getIntent().getExtras().getString("sender_id") != null){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        oponente = Downloader.getUsuarioDoServerById(
                                getIntent().getExtras().getString("sender_id"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    setEverything();
                                }
                                catch (Exception e){
                                    SmarterLogMAKER.w("Error on setEverything(); line 135");
                                    createErrorDialog();
                                }
                            }
                        });
                    }
                    catch (Exception e){
                        SmarterLogMAKER.w("Error on setEverything(); line 135");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createErrorDialog();
                            }
                        });
                    }
                }
            }).start();
        }
        else{
            // Here the opponent is handed over in-process, so the screen is set up synchronously,
            // and any exception shows the error dialog.
            oponente = PutExtra.getOponenteModel();
            try{
                setEverything();
            }
            catch (Exception e){
                createErrorDialog();
            }
        }

    }

    private void setEverything(){
        // Ids are parsed as numbers so the ordering below is numeric: "12" beats "7" even though
        // "7" sorts later as text. A non-numeric id throws here, and the callers turn that into
        // the error dialog. Equal ids take the else branch and give the same string either way.
        Double idOponente = Double.parseDouble(oponente.getId());
        Double idUsuario = Double.parseDouble(usuariosModel.getId());

        // The larger id always comes first, so both users share the same room id
        if(idOponente > idUsuario){
            idSala = idOponente.toString()+"-"+idUsuario.toString();
        }
        else{
            idSala = idUsuario.toString()+"-"+idOponente.toString();
        }

        // Both payloads are built before any send or receive: the send listener reads the name
        // from usuarioJson and MessageReceiver compares incoming ids against it.
        setUserJson();
        setFriendJson();

        adapter = new ChatAdapter(this);
        SmarterLogMAKER.w("ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE ON CREATE");
        // Stored messages for this room are added before the adapter is attached, so the history
        // shows on first draw.
        List<ChatMessage> chatMessageList = dataBase.getChatMensagens(idSala);
        for(ChatMessage chatMessage : chatMessageList){
            adapter.addItem(chatMessage);
        }

        edtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnSend.setTextColor(Color.rgb(89,89,89));
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setTextColor(Color.rgb(20,120,209));
            }
        });
        btnSend.setOnClickListener(sendMessageOnClickListener);

        // An empty, non-selectable header 50 pixels high pads the top of the list. It is added
        // before setAdapter, which older Android versions require.
        LinearLayout viewHeader = new LinearLayout(listView.getContext());

        viewHeader.setOrientation(LinearLayout.HORIZONTAL);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 50
        );

        viewHeader.setLayoutParams(lp);


        listView.addHeaderView(viewHeader, null, false);

        listView.setAdapter(adapter);


        PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(usuariosModel);

        // Listens for the socket broadcast action; MessageReceiver filters the messages and adds
        // them to the adapter.
        messageReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter("br.com.cyroto.quizapp.SocketMessage");
        try{
            registerReceiver(messageReceiver, intentFilter);
        }
        catch (Exception e){

        }

        // The socket is set up last, after the receiver is registered, so broadcasts it produces
        // have a listener.
        setupChat();
    }

    /**
     * Only id, avatar and nome come from the opponent; the other fields are fixed values. An
     * exception is logged, and privateRoom keeps whatever properties were added before it.
     */
    private void setFriendJson(){
        try{
            privateRoom = new JsonObject();
            privateRoom.addProperty("id", oponente.getId());
            privateRoom.addProperty("avatar", oponente.getUrl_imagem());
            privateRoom.addProperty("nome", oponente.getNome());
            privateRoom.addProperty("email", "friend@example.com");
            privateRoom.addProperty("sexo", "masculino");
            privateRoom.addProperty("idFacebook", "FRIEND_FACEBOOK_ID");
            privateRoom.addProperty("tipoConta", "facebook");
            privateRoom.addProperty("dataNascimento", "01/02/1989");
        }
        catch (Exception e){
            SmarterLogMAKER.e(e.toString());
        }
    }



    /**
     * Re-subscribes the user to push messages unless the stored configuration has silent mode on;
     * called when leaving the screen.
     */
    public void ativarNotificacao(){
        ConfiguracaoModel configuracaoModel = armazenamento.getConfiguracao(getBaseContext());
        if(!configuracaoModel.getModoSilencioso()){
            PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(usuariosModel);
        }
    }

    /**
     * Blank or whitespace-only input is ignored. Without a connected socket the listener only
     * calls setupChat, and the text stays in the field so the user can tap send again.
     */
    View.OnClickListener sendMessageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(edtMessage.getText().toString().trim().compareTo("") != 0){
                if(socketController != null && socketController.getSocket() != null && socketController.getSocket().isConnected()){
                    mensagem = edtMessage.getText().toString();
                    // The name is read before the thread starts, so the push text reads "<nome>
                    // disse: <message>".
                    final String nome = usuarioJson.getAsJsonObject().get("nome").getAsString();
                    final JsonObject message = new JsonObject();
                    message.add("user", usuarioJson);

                    message.addProperty("message", mensagem);
                    message.add("receiver", privateRoom);
                    // The field is cleared on the UI thread, and the emit and push calls, which
                    // are network work, run on a new thread.
                    edtMessage.setText("");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The sent message is not added to the adapter here; the list only
                            // grows through MessageReceiver, which also accepts entries whose user
                            // id is our own.
                            socketController.emit("messageToUser", message);

                            PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(
                                    oponente, nome+" disse: " + message.get("message").getAsString(), usuariosModel);
                        }
                    }).start();

                }
                else{
                    setupChat();
                }

            }

        }
    };

    JsonObject usuarioJson;
    /**
     * Only id, avatar and nome come from the stored user; the other fields are fixed values.
     */
    private void setUserJson(){
        usuarioJson = new JsonObject();
        usuarioJson.addProperty("id", usuariosModel.getId());
        usuarioJson.addProperty("avatar", usuariosModel.getUrl_imagem());
        usuarioJson.addProperty("nome", usuariosModel.getNome());
        usuarioJson.addProperty("email", "user@example.com");
        usuarioJson.addProperty("sexo", "masculino");
        usuarioJson.addProperty("idFacebook", "USER_FACEBOOK_ID");
        usuarioJson.addProperty("tipoConta", "facebook");
        usuarioJson.addProperty("dataNascimento", "01/02/1989");
    }

    /**
     * Each cleanup step has its own try, so a null socketController or a receiver that was never
     * registered does not stop the later steps.
     */
    @Override
    public void onBackPressed() {
        try{
            socketController.disconnect();
        }
        catch (Exception e){}

        try{
            unregisterReceiver(messageReceiver);
        }
        catch (Exception e){}

        ativarNotificacao();

        finish();
        super.onBackPressed();
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button runs
     * onBackPressed, which tears the screen down and finishes it.
     */
    private void createErrorDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Erro de conexão");
        alert.setMessage("Parece que a sua internet não esta funcionando direito, por favor verifique sua conexão.");
        alert.setCancelable(false);
        alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onBackPressed();
            }
        });
        alert.show();
    }

    /**
     * Every menu item, including the home/up arrow, is treated as back navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return  true;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmarterLogMAKER.w("ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME ON RESUME");
        // This runs on every resume, including the first one right after onCreate, so starting
        // offline shows the error dialog.
        if(!QuiZapp.getInstance().isNetworkAvailable(this)){
            createErrorDialog();
        }
        else if(socketController == null || socketController.getSocket() == null || !socketController.getSocket().isConnected()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    messageReceiver = new MessageReceiver();
                    IntentFilter intentFilter = new IntentFilter("br.com.cyroto.quizapp.SocketMessage");
                    registerReceiver(messageReceiver, intentFilter);
                    setupChat();
                }
            });
        }
    }

    /**
     * Takes the shared socket instance bound to this activity; if it cannot be created, the error
     * dialog is shown.
     */
    public void setupChat(){
        try{
            socketController = SocketIOChatSingleton.getInstance(this, true);
        }
        catch (Exception e){
            createErrorDialog();
        }
    }

    /**
     * Expects a "messageToUser" extra holding a JSON string with user {nome, id, avatar}, message
     * and date. A missing field or bad JSON throws inside the try, and that broadcast is dropped.
     * An "error" extra shows the error dialog instead.
     */
    public class MessageReceiver extends BroadcastReceiver {
        Gson gson;
        public MessageReceiver(){
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getExtras() != null){
                SmarterLogMAKER.w("Received chat intent/broadcast");

                gson = new Gson();
                if(intent.getExtras().containsKey("messageToUser")){
                    try{
                        JsonElement element = gson.fromJson(intent.getExtras().getString("messageToUser"), JsonElement.class);
                        if(element.getAsJsonObject().get("user") != null){

                            JsonElement user = element.getAsJsonObject().get("user").getAsJsonObject();

                            String nome = user.getAsJsonObject().get("nome").getAsString();
                            String id  = user.getAsJsonObject().get("id").getAsString();
                            String avatar = user.getAsJsonObject().get("avatar").getAsString();

                            String message = element.getAsJsonObject().get("message").getAsString();
                            String date = element.getAsJsonObject().get("date").getAsString();

                            // The message is marked as our own when its user id equals the id in
                            // usuarioJson; otherwise it counts as from the other person.
                            ChatMessage chatMessage = new ChatMessage(id.equals(usuarioJson.getAsJsonObject().get("id").getAsString()) ? SenderEnum.ME : SenderEnum.PEOPLE, message, nome, id, avatar, date);
                            // Chegam aqui as linhas de todos que falam com o usuário: só as deste par entram nesta tela
                            if(chatMessage.getSenderType() == SenderEnum.ME || id.equals(oponente.getId())){
                                // Shows the message and persists it under this screen's room id.
                                adapter.addAndSaveItem(chatMessage, getApplicationContext(),idSala);
                            }
                            else{
                                // A de outro remetente fica na conversa dele, com o maior id primeiro
                                Double idRemetente = Double.parseDouble(id);
                                Double idUsuario = Double.parseDouble(usuariosModel.getId());
                                // Uses the same format as idSala: sender "30" and user "7" give
                                // "30.0-7.0", so the message appears when the chat with that
                                // sender is opened.
                                chatMessage.setIdConversa(idRemetente > idUsuario ? idRemetente + "-" + idUsuario : idUsuario + "-" + idRemetente);
                                dataBase.insertChat(chatMessage);
                            }
                        }
                    }
                    catch (Exception e){}
                }
                else if(intent.getExtras().containsKey("error")){
                    createErrorDialog();
                }
            }
        }
    }





}

/*
 * Runs a one-to-one chat screen between the stored logged-in user and an opponent. The opponent
 * comes from a server download when the launching intent carries a "sender_id" extra, or from
 * PutExtra otherwise; setEverything then builds the JSON for both users, derives a shared room id
 * and opens the socket. It also loads the saved history for that room from the local database into
 * the list and wires sending. Outgoing messages go to the socket, the database, a push
 * notification and the adapter in turn. Incoming socket events are applied on the UI thread, and
 * closing the screen may resubscribe to push and disconnects the socket.
 */
package br.com.cyroto.quizapp;

import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import br.com.cyroto.quizapp.utils.PutExtra;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Chat privado entre o usuário logado e um oponente. */
public class ChatActivity2014 extends ActionBarActivity {
	private SocketIO socket;
	private ChatAdapter adapter;
	/**
	 * Counts "startPrivateChat" events received while this screen is open; nothing here resets it.
	 */
	public int numeroChatNaoLido = 0;
	/**
	 * Opponent data sent as "receiver" when the socket connects; it stays null until setEverything
	 * builds it.
	 */
	private JsonObject privateRoom;
	JsonObject usuarioOnlines;
	private TextView titulo;
	private TextView txtNumeroOnline;
	private TextView txtChatNaoLido;
	private ImageButton imgbOnline;
	private ImageButton imgbPrivado;
	private ImageButton imgbBack;
	UsuariosModel oponente;
	UsuariosModel usuariosModel;
	Armazenamento armazenamento;
	String mensagem;
	Button btnSend;
	/**
	 * Conversation key shared by both participants, used both for the local message table and for
	 * saving incoming messages.
	 */
	String idSala;
	JsonObject usuarioJson;
	Db dataBase;
	/**
	 * Text of the last accepted incoming message, used to drop an immediate repeat of the same
	 * text.
	 */
	String ultimaMensagem = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		AdView adView = (AdView)this.findViewById(R.id.adView);

	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

		dataBase = new Db(this);
		// Configura o topo superior.
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>QuiZapp</font>"));
		ab.setDisplayHomeAsUpEnabled(true);
		armazenamento = new Armazenamento();
		usuariosModel = armazenamento.getUsuario(this);
		// With a "sender_id" extra the opponent must be fetched from the server, so it is loaded
		// off the UI thread and the screen is built afterwards on the UI thread.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("sender_id") != null){
			Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			        try {
			        	// If the download throws, oponente stays null and setEverything shows the
			        	// connection toast and closes the screen.
			        	oponente = Downloader.getUsuarioDoServerById(getIntent().getExtras().getString("sender_id"));
			        } catch (Exception e) {
			            e.printStackTrace();
			        } 
			        runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	try {
								// Any exception while building the screen is discarded here, so a
								// failure leaves a partly set up screen instead of a crash.
								setEverything(); 
							} catch (Exception e) {
							}
                         	
                        }
                     });     
			    }
			});
			thread.start();  
		}else{
			oponente = PutExtra.getOponenteModel();
			setEverything();
		}
		
	}
	
	/**
	 * Builds the whole chat once oponente is resolved; it touches views, so it must run on the UI
	 * thread.
	 */
	private void setEverything(){
		// Sem o oponente não há sala nem destinatário: avisa e fecha o chat
		if(oponente == null){
			Toast.makeText(getApplicationContext(), "Parece que a sua internet não esta funcionando direito, por favor verifique sua conexão.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Json que será enviado ao servidor referente ao usuário logado
		usuarioJson = new JsonObject();
		usuarioJson.addProperty("id",usuariosModel.getId());
		usuarioJson.addProperty("avatar",usuariosModel.getUrl_imagem());
		usuarioJson.addProperty("nome",usuariosModel.getNome());		
		usuarioJson.addProperty("email", "usuario@mail.example");
		usuarioJson.addProperty("sexo", "masculino");
		usuarioJson.addProperty("idFacebook", "1000000000000001");
		usuarioJson.addProperty("tipoConta", "facebook");
		usuarioJson.addProperty("dataNascimento", "01/02/1989");
		
		// Json que será enviado ao servidor referente ao destinatário da conversa
		try{
			privateRoom = new JsonObject();
			privateRoom.addProperty("id",oponente.getId());
			privateRoom.addProperty("avatar",oponente.getUrl_imagem());
			privateRoom.addProperty("nome",oponente.getNome() );		
			privateRoom.addProperty("email", "oponente@mail.example");
			privateRoom.addProperty("sexo", "masculino");
			privateRoom.addProperty("idFacebook", "1000000000000002");
			privateRoom.addProperty("tipoConta", "facebook");
			privateRoom.addProperty("dataNascimento", "01/02/1989");
			// Sala fixa
			Double idOponente = Double.parseDouble(oponente.getId());
			Double idUsuario  = Double.parseDouble(usuariosModel.getId());
			if(idOponente > idUsuario){
				idSala = idOponente.toString() + "-" + idUsuario.toString();
			}else{
				idSala = idUsuario.toString() + "-" + idOponente.toString();	
			}
		}catch(Exception e){
			SmarterLogMAKER.e(e.toString());
		}
		
		
		// Called after privateRoom is built so that onConnect can join the private room; any
		// earlier and the join would be skipped.
		setupChat();
		ListView listView = (ListView) findViewById(R.id.list_view);
		
		Session session = Session.getActiveSession();
		if (session != null && !session.isOpened()) {
			
			
		}
		adapter = new ChatAdapter(this);
		// A pending message held in QuiZapp.message is saved as sent by the opponent under this
		// room, then cleared so it is not inserted again; blank text is not saved.
		if(QuiZapp.message != null){
			String message = QuiZapp.message;
			if(oponente != null && message != null && message.trim().length() > 0){
				
				ChatMessage chatMessage = new ChatMessage();
				chatMessage.setMessage(message);
				chatMessage.setSenderPic(oponente.getUrl_imagem());
				chatMessage.setSenderId(oponente.getId());
				chatMessage.setIdConversa(idSala);
				dataBase.insertChat(chatMessage);
				QuiZapp.message = null;
			}
		}
		// Messages whose sender id equals the logged user's id are shown as ME, all others as
		// PEOPLE.
		List<ChatMessage> chatMessageList = dataBase.getChatMensagens(idSala);
		for (ChatMessage chatMessage : chatMessageList) {
			if(chatMessage.getSenderId().equals(usuariosModel.getId())){
				adapter.addItem(new ChatMessage(SenderEnum.ME, 
						chatMessage.getMessage(),chatMessage.getSenderName(),chatMessage.getSenderPic()));
			}else{				
				adapter.addItem(new ChatMessage(SenderEnum.PEOPLE, 
						chatMessage.getMessage(),chatMessage.getSenderName(),chatMessage.getSenderId(),chatMessage.getSenderPic()));
			}
		}
		btnSend = (Button) findViewById(R.id.btnSend);
		final EditText edtMessage = (EditText) findViewById(R.id.edtMessage);
		edtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {
				// Each edit calls onTextChanged and then afterTextChanged, so the button ends blue
				// after every change, including the clear after sending.
				btnSend.setTextColor(Color.rgb(89, 89, 89));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				btnSend.setTextColor(Color.rgb(20, 120, 209));
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Whitespace-only input is ignored, but non-blank text is sent untrimmed.
					if (edtMessage.getText().toString().trim().compareTo("") != 0) {
						mensagem  = edtMessage.getText().toString();
						final JsonObject message = new JsonObject();
						message.addProperty("message", edtMessage.getText().toString());
						// Only the text is emitted; the local copy, the push to the opponent and
						// the list entry are produced here from usuarioJson.
						socket.emit("messageToRoom", message);
						String nome = usuarioJson.getAsJsonObject().get("nome").getAsString();
						String id = usuarioJson.getAsJsonObject().get("id").getAsString();
						String avatar = usuarioJson.getAsJsonObject().get("avatar").getAsString();						
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setMessage(mensagem);
						chatMessage.setSenderPic(avatar);
						chatMessage.setSenderId(id);
						chatMessage.setIdConversa(idSala);
						dataBase.insertChat(chatMessage);
						PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(oponente,nome + " disse: "+ mensagem,usuariosModel);
						adapter.addItem(new ChatMessage(SenderEnum.ME,mensagem,nome,id,avatar));
						SmarterLogMAKER.i("Nova Mensagem: " +  mensagem + " Quem enviou: EU");
						edtMessage.setText("");
					
					}
				

			}
		});
		
		// Cabeçalho vazio que dá um espaço no topo da lista
		LinearLayout viewHeader = new LinearLayout(listView.getContext());
		viewHeader.setOrientation(LinearLayout.HORIZONTAL);
		// The empty header is 50 pixels high.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams( ListView.LayoutParams.MATCH_PARENT, 50 );
		viewHeader.setLayoutParams( lp );

		// The header is not selectable, but it still takes list position 0, which is why the click
		// handler subtracts one.
		listView.addHeaderView(viewHeader, null, false);
		

		listView.setAdapter(adapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ChatMessage item = adapter.getItem(position -1 );
				// Only other people's messages react to a click: they open a new chat with that
				// sender, and "sender_id" makes the new screen download that user.
				if(item.getSenderType().equals(SenderEnum.PEOPLE)){
					JsonObject json = new JsonObject();
					json.addProperty("id",item.getSenderId());
					json.addProperty("avatar",item.getSenderPic());
					json.addProperty("nome",item.getSenderName());	
					
					Intent intent = new Intent(ChatActivity2014.this, ChatActivity2014.class);
					intent.putExtra("privado",json.toString());
					intent.putExtra("sender_id",item.getSenderId());
					startActivity(intent);
					
				}
			}
		});
		// Subscribes the logged user to push notifications each time the chat is built.
		PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(usuariosModel);


	}

	public void setupChat(){
		try {
			// The socket is created and connected only when none exists, so repeat calls keep the
			// current connection.
			if(socket == null){
			socket = new SocketIO("http://chat.example:3000");
			socket.connect(new IOCallback() {
				// Holds the "idsocket" value from the last "iduser" event.
				String user = "";
			    @Override
			    public void onMessage(String data, IOAcknowledge ack) {
			    	SmarterLogMAKER.i("Server said: " + data);
			    }

			    @Override
			    public void onMessage(JsonElement json, IOAcknowledge ack) {
			    	SmarterLogMAKER.i("Server said:" + json.toString());
			    }

			    @Override
			    public void on(String event, IOAcknowledge ack, JsonElement... jsonElements) {
			    	SmarterLogMAKER.i("Server triggered event '" + event + "', with data:\n" + jsonElements[0].toString());
			    	for (final JsonElement element : jsonElements) {
					switch (event) {
						// Replaces usuarioOnlines with the received object and logs how many
						// entries it has; for {"a":…,"b":…} it logs 2.
						case "updateUsers":
						runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	usuarioOnlines =  element.getAsJsonObject();
				            	int count = 0;
								List<JsonObject> packs = new ArrayList<JsonObject>();
						    	for (Map.Entry<String, JsonElement> param:usuarioOnlines.entrySet()){
						    		count = count + 1;
						    	}  
						    	SmarterLogMAKER.i(Integer.toString(count));
				            }
				         });
								
						break;
						case "iduser": {
							String idUser = element.getAsJsonObject().get("idsocket").getAsString();
							SmarterLogMAKER.i(idUser); 
							user = idUser;
							break;
						}
						// Adapter changes are posted to the UI thread. A message is kept only if
						// it has a "user", comes from an id other than the logged user's and
						// differs from the previous accepted text; two "oi" in a row from the
						// opponent store just the first.
						case "newMessage":
								runOnUiThread(new Runnable() {
				                  @Override
				                  public void run() {
				                	 
				                	  if(element.getAsJsonObject().get("user") != null){
						                		JsonElement json =  element.getAsJsonObject().get("user").getAsJsonObject();
						                		
						                		String nome = json.getAsJsonObject().get("nome").getAsString();
						                		String id = json.getAsJsonObject().get("id").getAsString();
						                		String avatar = json.getAsJsonObject().get("avatar").getAsString();

						                		
						                		String message = element.getAsJsonObject().get("message").getAsString();
												if (!id.equals(usuarioJson.getAsJsonObject()
														.get("id").getAsString()) && !ultimaMensagem.equals(message)) {
													ultimaMensagem = message;
													// Adds the message to the list and saves it under
													// idSala.
													adapter.addAndSaveItem(
															new ChatMessage(
																	SenderEnum.PEOPLE,
																	message, nome,
																	id, avatar),
															getBaseContext(), idSala);
													SmarterLogMAKER.i("Nova Mensagem: "
															+ message
															+ " Quem enviou: "
															+ id);
													SmarterLogMAKER.i("Ultima Mensagem: "
															+ ultimaMensagem
															+ " Quem enviou: "
															+ id);
	
												}

										}
				                	  
				                  }});
	                		
						break;
						case "notification":
						
						break;
						case "chatprivado": {
							JsonObject userJson = new JsonObject();
							userJson.addProperty("room",element.getAsJsonObject().get("room").getAsString());
						break;
						}
						// Only the counter changes; no view shows it here.
						case "startPrivateChat":
							runOnUiThread(new Runnable() {
					                  @Override
					                  public void run() {
					                	  numeroChatNaoLido = numeroChatNaoLido + 1;
					                	  SmarterLogMAKER.i( Integer.toString(numeroChatNaoLido));
	
					                  }});
							break;
						case "alert": {
							String nome = usuarioJson.getAsJsonObject().get("nome").getAsString();
							String id = usuarioJson.getAsJsonObject().get("id").getAsString();
							String avatar = usuarioJson.getAsJsonObject().get("avatar").getAsString();
							break;
						}
						default:
							break;
					}
			    	}
			    }

			    @Override
			    public void onError(SocketIOException socketIOException) {
			    	SmarterLogMAKER.i("an Error occured");
			    	SmarterLogMAKER.e(socketIOException.getMessage(), socketIOException);
			    	setupChat();
			    }

			    @Override
			    public void onDisconnect() {
			    	SmarterLogMAKER.i("Connection terminated.");
			    }

			    @Override
			    public void onConnect() {
			    	SmarterLogMAKER.i("Connection established");
			    	// Joins the private room with both users' data; if privateRoom was never
			    	// built, the connection stays open without joining.
			    	if(privateRoom != null){
			    		JsonObject conn = new JsonObject();
			    		conn.add("user", usuarioJson);
			    		conn.add("receiver", privateRoom);
			    		socket.emit("connectToPrivateRoom", conn);
			    	}
			    }
			});
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}
	

	
	@Override
	public void onBackPressed() {
		// Ativar notificação se não estiver ativado
		ativarNotificacao();
		this.finish();
	}

	
	/**
	 * Subscribes to push only when the stored configuration's getModoSilencioso returns false.
	 */
	public void ativarNotificacao(){
		ConfiguracaoModel configuracaoModel = armazenamento.getConfiguracao(getBaseContext());
		boolean notificacaoAtivada = configuracaoModel.getModoSilencioso();
		if(! notificacaoAtivada){
			PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(usuariosModel);
		}
	}
	/**
	 * Every menu item, including the home/up arrow, behaves like back: resubscribe if allowed,
	 * then close.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ativar notificação se não estiver ativado
		ativarNotificacao();
		this.finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		// A conexão é desta tela: fecha junto com ela
		if(socket != null){
			socket.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}


}

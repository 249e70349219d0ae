/*
 * Lets the player pick an opponent in one of three ways, then opens a game with that opponent on
 * ResultActivity. A random draw runs on a worker thread. It asks Downloader for candidates until
 * one is neither the player nor someone already in a game from the PutExtra list, then creates the
 * game back on the UI thread. The name search and the Facebook friends search use the same dialog
 * layout and share the adapter and listaOponentes fields. Picking an entry creates a game, sends
 * an invite through the push service and records result "2". For an existing game, the name search
 * reopens it and the Facebook search refuses it. Two progress dialogs are kept: pdialog, built
 * anew by load(), and progressDialog, built once in onCreate and toggled by showDialog and
 * dismissDialog.
 */
package br.com.cyroto.quizapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.cyroto.quizapp.adapters.ChooseOponentAdaper;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.utils.PutExtra;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseOpponentActivity extends ActionBarActivity {
	
	private static final String LOG_TAG = "QuiZapp";
	/**
	 * Replaced by a fresh ProgressDialog on every load() call, so a dismiss only reaches the most
	 * recently shown one.
	 */
	ProgressDialog pdialog;
	Armazenamento armazenamento;
	/**
	 * Counts draws in the current random search; reset to 0 on each click and capped at 50.
	 */
	int contadorVezes=0;
	// True until a draw finds a valid opponent; a failed search leaves it true.
	Boolean oponenteIgual;
	/**
	 * Written by the worker thread's draw loop and read by the UI runnable once the loop has
	 * ended.
	 */
	UsuariosModel oponenteModel;
	/**
	 * The stored player; its id is compared with every candidate so the player is never matched
	 * against themselves.
	 */
	UsuariosModel usuarioModel;
	int i=0;
	ProgressDialog progressDialog;
	/**
	 * Replaced whole by each download and handed to adapter.replaceAll; both search dialogs share
	 * this one field.
	 */
	List<UsuariosModel> listaOponentes;
	/**
	 * Reassigned each time a search dialog opens, so late download results fill the list of the
	 * most recently opened dialog.
	 */
	ChooseOponentAdaper adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_opponent);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action_logo);

		
		// Built once and reused by showDialog and dismissDialog for every search in this screen.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Carregando");
		progressDialog.setMessage("Carregando");
		
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar));
		ab.setTitle(Html
				.fromHtml("<font color=#ffffff>Escolha um Oponente</font>"));
        ab.setDisplayHomeAsUpEnabled(true);

        armazenamento = new Armazenamento();
		usuarioModel = armazenamento.getUsuario(getBaseContext());
		// The player's games, kept final so the listeners can check whether a chosen opponent
		// already shares a game with the player.
		final List<JogosModel> listJogosModelUsuario = PutExtra.getListModelUsuario();

		RelativeLayout oponenteAleatorio = (RelativeLayout) findViewById(R.id.btBuscarAleatorio);
		oponenteAleatorio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network, only a toast is shown and no thread is started.
				if(QuiZapp.getInstance().isNetworkAvailable(ChooseOpponentActivity.this)){
                    load();
				// Downloads run off the UI thread, and their results are applied through
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							// Reset on every click so a success from an earlier search cannot skip
							// this loop.
							oponenteIgual = true;
							contadorVezes=0;
							// Example: if the first draw is the player, the second already has a
							// game with them and the third qualifies, the loop ends with
							// oponenteIgual false and contadorVezes 3.
							while(oponenteIgual && contadorVezes!=50){
								oponenteModel = Downloader.getOponenteRandom();
								// A failed download gives a player without id: no one is drawn.
								if(oponenteModel.getId()==null){
									break;
								}
								Boolean existe = Business.verificaSeTemJogoOponenente(oponenteModel, listJogosModelUsuario);
								// A candidate is rejected when it is the player or already has a
								// game with the player.
								if(usuarioModel.getId().equals(oponenteModel.getId()) || existe){
									//Do nothing
								}else{
									oponenteIgual = false;
									
								}
								contadorVezes++;
							}
								
						} catch (Exception e) {
							// An exception ends the loop with oponenteIgual as it stood, which is
							// usually still true, so the toast branch follows.
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// No valid opponent drawn (50 draws rejected, or a failed draw) is
								// read as no player being available, so no game is created.
								if(oponenteIgual){
									Toast.makeText(getBaseContext(),
											"Não existe nenhum jogador disponivel, tente mais tarde.", Toast.LENGTH_LONG)
											.show();
									pdialog.dismiss();
								}else{
									// Creates the game first, because its id is needed both for
									// the result update and for the extras passed to
									// ResultActivity.
									String idJogo = Downloader
											.criarNovoJogo(oponenteModel.getId(),getBaseContext());
									Downloader.atualizarResultadoGame(idJogo,
											oponenteModel.getId(), "2");

									Intent intent = new Intent();
									
									// A failed invite is swallowed, so the game still opens
									// without a notification.
									try{
										// Reloads the stored player so the invite carries the
										// current name.
										usuarioModel = armazenamento.getUsuario(getBaseContext());
										String message = usuarioModel.getNome()+ " convidou você para jogar.";
										PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(oponenteModel, message, usuarioModel);
										}catch(Exception e){
									}
									
									intent.putExtra("idJogo", idJogo);
									// Newly created games pass statusBotao false; the path that
									// reopens an existing game sets no such extra.
									intent.putExtra("statusBotao", false);
									intent.putExtra("idOponente",
											oponenteModel.getId());
									intent.setClass(
											ChooseOpponentActivity.this,
											ResultActivity.class);
									startActivity(intent);
									// Closes this screen so Back from the result screen does not
									// return here.
									finish();
								}
							}
						});
					}
				}).start();
				}else{
					Toast.makeText(getBaseContext(),
							"Por favor verifique a sua conexão com  internet.", Toast.LENGTH_LONG)
							.show();
				}
			}
			
		});
		
		RelativeLayout buscarOponente = (RelativeLayout) findViewById(R.id.btBuscarOponente);
		buscarOponente.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Starts empty so the adapter shows nothing until the first download arrives.
				listaOponentes = new ArrayList<UsuariosModel>();
				final Dialog dialog = new Dialog(ChooseOpponentActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_buscar_oponente);
				dialog.show();
				
				final EditText etNomeOponente = (EditText) dialog.findViewById(R.id.etNomeOponente);
				etNomeOponente.setOnKeyListener(new EditText.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// If the event is a key-down event on the "enter" button
						boolean handled = false;
						// Only an ENTER key-down is handled; other keys return false and reach the
						// EditText as usual.
						if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
								(keyCode == KeyEvent.KEYCODE_ENTER)) {
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etNomeOponente.getWindowToken(), 0);
							// Blank or whitespace-only text starts no search, yet ENTER is still
							// consumed.
							if(etNomeOponente.getText().toString().trim().length()>0){

								showDialog();
								new Thread(){
									public void run() {
										// The text is read on the worker thread when the search
										// runs, not when ENTER was pressed.
										listaOponentes = Downloader.getListOponenteByName(ChooseOpponentActivity.this.getBaseContext(),etNomeOponente.getText().toString());
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												adapter.replaceAll(listaOponentes);
												dismissDialog();
											}
										});
									};
								}.start();
							}
							
							handled = true;
						}
						return handled;
					}
				});
				
				Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
				btFecha.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
				
				final ListView listviewOponentes = (ListView) dialog.findViewById(R.id.lvOponentes);

				// Bound to the empty list before any download starts, so replaceAll can fill it
				// later.
				adapter = new ChooseOponentAdaper(ChooseOpponentActivity.this, listaOponentes);
				listviewOponentes.setAdapter(adapter);
				
				showDialog();
				//App Carrega a lista inicial de oponentes cadastrados;
				new Thread(){
					public void run() {
						listaOponentes = Downloader.getListOponente(ChooseOpponentActivity.this.getBaseContext());
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter.replaceAll(listaOponentes);
								dismissDialog();
							}
						});
					};
				}.start();
				
				ImageButton imgbPesquisar = (ImageButton) dialog.findViewById(R.id.imgbPesquisar);
				imgbPesquisar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						EditText etNomeOponente = (EditText) dialog.findViewById(R.id.etNomeOponente);
						// The name is captured before the thread starts, so typing during the
						// download does not change the query.
						final String nomeOpoenente = etNomeOponente.getText().toString();
						
						showDialog();
						new Thread(){
							public void run() {
								listaOponentes = Downloader.getListOponenteByName(ChooseOpponentActivity.this.getBaseContext(), nomeOpoenente);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										adapter.replaceAll(listaOponentes);
										dismissDialog();
									}
								});
							};
						}.start();
					}
				});
				
				
				listviewOponentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// This local variable hides the field, so the random-search state is left
						// untouched.
						UsuariosModel oponenteModel = (UsuariosModel) listviewOponentes
								.getAdapter().getItem(position);
						Log.i(LOG_TAG, "ID: Oponente: "+oponenteModel.getId());
						
						Boolean existe = Business.verificaSeTemJogoOponenente(oponenteModel, listJogosModelUsuario);
						
						// A tap on the player's own entry does nothing except close the dialog
						// below.
						if(!oponenteModel.getId().equals(usuarioModel.getId())){
							load();
							if(existe){
								// The dialog that load() just showed is closed at once, because
								// this path downloads nothing; any error is ignored.
								try{
									pdialog.dismiss();
								}catch(Exception e){
									
								}
								try{
									// Any exception from the lookup or from reading the returned
									// game becomes the generic error toast.
									JogosModel jogoAberto = Business.getJogoAbertoOponente(oponenteModel, listJogosModelUsuario);
									Intent intent = new Intent();
									intent.setClass(
											ChooseOpponentActivity.this,
											ResultActivity.class);
									intent.putExtra("idJogo",jogoAberto.getId());
									intent.putExtra("idOponente",jogoAberto.getUsuariosModel().getId());
									startActivity(intent);
								}catch(Exception e){
									Toast.makeText(getBaseContext(),
											"Houve um erro, tente novamente mais tarde.",
											Toast.LENGTH_LONG).show();
								}
								
								
							}else{
								Intent intent = new Intent();
								final String idJogo = Downloader.criarNovoJogo(oponenteModel.getId(),getBaseContext());
								intent.putExtra("idJogo", idJogo);
								intent.putExtra("idOponente",oponenteModel.getId());
								intent.putExtra("statusBotao",false);
								
								try{
									String message = usuarioModel.getNome()+ " convidou você para jogar.";
									PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(oponenteModel, message, usuarioModel);
								}catch(Exception e){
									SmarterLogMAKER.e(e.toString());
								}
								
								Downloader.atualizarResultadoGame(idJogo, oponenteModel.getId(), "2");
								
								intent.setClass(ChooseOpponentActivity.this,
										ResultActivity.class);
								
								// finish() only marks this activity as finishing, so the
								// startActivity that follows still runs.
								finish();
								startActivity(intent);
							}
						}
						// Runs after every tap, including taps on the player's own entry.
						dialog.dismiss();
						
					}
				});
				
			}
		});
		
		
		RelativeLayout btBuscarFacebook = (RelativeLayout) findViewById(R.id.btBuscarFacebook);
		btBuscarFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Stays visible until the finally block of the Graph callback.
				showDialog();
				listaOponentes = new ArrayList<UsuariosModel>();
				Bundle params = new Bundle();
				params.putString("fields", "id");
				Session session = Session.getActiveSession();					
				
				final Dialog dialog = new Dialog(ChooseOpponentActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_buscar_oponente);
				dialog.show();
				
				Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
				btFecha.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});
								
				final ListView listviewOponentes = (ListView) dialog.findViewById(R.id.lvOponentes);

				adapter = new ChooseOponentAdaper(ChooseOpponentActivity.this, listaOponentes);
				listviewOponentes.setAdapter(adapter);
				listviewOponentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						UsuariosModel oponenteModel = (UsuariosModel) listviewOponentes
								.getAdapter().getItem(position);
						
						
						Boolean existe = Business.verificaSeTemJogoOponenente(oponenteModel, listJogosModelUsuario);
						
						// Unlike the name search, a tap on the player's own entry leaves this
						// dialog open.
						if(!oponenteModel.getId().equals(usuarioModel.getId())){
							showDialog();
							// An existing game with this friend is refused with a toast instead of
							// being reopened.
							if(existe){
								try{
									pdialog.dismiss();
								}catch(Exception e){
									
								}
								dismissDialog();
								Toast.makeText(getBaseContext(),
										"Você já possui um jogo aberto com essa pessoa, por favor escolha outra pessoa para jogar.",
										Toast.LENGTH_LONG).show();
							}else{
								Intent intent = new Intent();
								final String idJogo = Downloader.criarNovoJogo(oponenteModel.getId(),getBaseContext());
								intent.putExtra("idJogo", idJogo);
								intent.putExtra("idOponente",oponenteModel.getId());
								intent.putExtra("statusBotao",false);
								
								try{
									String message = usuarioModel.getNome()+ " convidou você para jogar.";
									PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(oponenteModel, message, usuarioModel);
								}catch(Exception e){
									
								}
								
								Downloader.atualizarResultadoGame(idJogo, oponenteModel.getId(), "2");
								
								intent.setClass(ChooseOpponentActivity.this,
										ResultActivity.class);
								
								finish();
								startActivity(intent);
								dismissDialog();
							}
						}
						
					}
				});
				
				
				// Asks the Facebook Graph API for the active session's friends; the callback reads
				// the ids from the "data" array.
				new Request(session ,"/me/friends", null, HttpMethod.GET, new Request.Callback() {

					@Override
					public void onCompleted(Response response) {
						SmarterLogMAKER.i("Friends: "+response.toString());
						
						try {
							String idsFacebook = "";
							List<String> lista = new ArrayList<String>();
							GraphObject go  = response.getGraphObject();
						    
						    JSONObject  jso = go.getInnerJSONObject();
						    JSONArray arr = jso.getJSONArray( "data" );
						    SmarterLogMAKER.i("Tamanho do array: "+arr.length());
						    // Builds a quoted id string; for example, ids 11 and 22 give
						    // "/'11','22'", where only the first id gets the slash prefix.
						    for ( int i = 0; i <= ( arr.length() -1 ); i++ )
						    {
						        JSONObject json_obj = arr.getJSONObject(i);

						        String id     = json_obj.getString("id");
						        lista.add(id);
						        if(i==0){
						        	idsFacebook+="/'"+id+"'";
						        }else{
						        	idsFacebook+=",'"+id+"'";
						        }

						    }
						    
						    // The id string is sent to Downloader, which returns the matching
						    // registered players.
						    listaOponentes = Downloader.getAmigosFacebook(ChooseOpponentActivity.this.getBaseContext(), idsFacebook);
							adapter.replaceAll(listaOponentes);
						    
							
						    
						}catch (Exception e) {
							// Any exception while reading the response or downloading players is
							// reported as a Facebook connection error.
							Toast.makeText(getBaseContext(),"Houve um erro tentando se conectar ao facebook, tente novamente mais tarde.",Toast.LENGTH_LONG).show();
						}finally{
							// Runs on success and on failure, so the progress dialog never stays
							// stuck.
							dismissDialog();
						}
					}
				}).executeAsync();
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose_opponent, menu);
		return true;
	}
	
/**
 * Shows a new cancelable dialog each call and keeps it in pdialog for the callers that dismiss it
 * later.
 */
private void load() {
		
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Carregando");
		pdialog.show();
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than settings (such as Home/Up) closes the screen.
		int id = item.getItemId();

		// The settings item is consumed; any other item finishes the screen and then falls through
		// to super.
		if (id == R.id.action_settings) {
			return true;
		}else {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Any exception from showing the dialog is ignored, so a call made from a runOnUiThread
	 * callback cannot crash the screen.
	 */
	private void showDialog(){
		try{
			progressDialog.show();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Any exception from dismissing the dialog is ignored, which lets callers dismiss it without
	 * first checking whether it is showing.
	 */
	private void dismissDialog(){
		try{
			progressDialog.dismiss();
		}catch(Exception e){
			
		}
	}
}

/*
 * Shows the running result of a two-player, five-round quiz game. From here the user can play the
 * next round, give up, or see the final score dialog. Worker threads download the game's answer
 * rows and the opponent, and montarTela then runs on the UI thread. It turns the rows into
 * per-round star models through GerarEstrelas and fills both lists and score texts. It also
 * fetches the game record, which decides whether the play button is on and whether the game is
 * over. Fields such as listaJogadas, round, the scores, the idPergunta ids and statusJogo are
 * shared state, so montarTela must run after a download and before the play or result actions use
 * them.
 */
package br.com.cyroto.quizapp;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.cyroto.quizapp.adapters.ResultAdapter;
import br.com.cyroto.quizapp.adapters.ResultRoundAdapter;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.business.LevelPoints;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.EstrelasModel;
import br.com.cyroto.quizapp.models.JogadasModel;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.utils.CustomSwipeRefreshLayout;
import br.com.cyroto.quizapp.utils.OponenteModelPutExtra;
import br.com.cyroto.quizapp.utils.PutExtra;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.socket.SocketIO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fields are read and written by the UI thread and by the worker threads started below without
 * synchronization; ordering comes from each thread finishing its download before it posts work
 * through runOnUiThread.
 */
public class ResultActivity extends ActionBarActivity {
	/**
	 * Answer rows for idJogo, replaced as a whole by each download; GerarEstrelas reads them in
	 * groups of three consecutive rows per round.
	 */
	List<JogadasModel> listaJogadas;
	/**
	 * Scratch models for the round being built in GerarEstrelas.invoke; after it returns they hold
	 * the last round or padding model it added.
	 */
	EstrelasModel roudsUsuario,roudsOponente;
	/**
	 * The device user, loaded from local storage in onCreate and replaced in chamarResultado by
	 * the totals Business computes; oponenteModel stays null until its download returns.
	 */
	UsuariosModel usuarioModel,oponenteModel = null;
	/**
	 * Question ids of the last round GerarEstrelas processed, one per row of that group;
	 * controleRound downloads those questions when that round is still open.
	 */
	String idPergunta1 = "",idPergunta2 = "",idPergunta3 = "";
	/**
	 * roundString is the starting round id handed to GerarEstrelas, which keeps and advances its
	 * own copy, so this field keeps "0"; idJogo and idOponente come from the intent extras.
	 */
	String roundString = "0",idJogo,idOponente;
	/**
	 * round is the number of the last round found in the rows, 0 when there are none; the two
	 * scores count rounds won and are swapped by gerarListView when the first row belongs to the
	 * opponent.
	 */
	int round,placarUsuario = 0,placarOponente = 0;
	/**
	 * Outcome code read by chamarResultado: 'g', 'p' and 'e' are derived there from the scores,
	 * 'd' is set by callDesistir and 'o' when the game status is "-1"; 'a' is only the starting
	 * value.
	 */
	char statusJogo = 'a';
	/**
	 * Chat room key built by setUsersForChat from both numeric ids.
	 */
	String idSala;
	/**
	 * Point and coin deltas and dialog colours for both sides, set per outcome in chamarResultado
	 * and read later by its worker thread and UI runnable.
	 */
	private int pontos = 0,moedas = 0,color = 0,pontosOponente = 0,moedasOponente = 0,colorOponente = 0;
	Bitmap img;
	private SocketIO socket;
	/**
	 * Opponent data as JSON, built by setUsersForChat.
	 */
	private JsonObject privateRoom;
	/**
	 * Taken from GerarEstrelas, whose copy invoke never assigns, and later filled by the question
	 * download in controleRound, which passes it on as a string extra.
	 */
	JSONArray jsonArray;
	/**
	 * Show the rounds won by each side after gerarListView has put the scores on the right sides.
	 */
	TextView txtUsuarioPlacarRound , txtOponentePlacarRound;
	
	boolean ganhou;
	/**
	 * Set when either side gave up, so chamarResultado keeps the 'd' or 'o' code instead of
	 * deriving one from the scores.
	 */
	boolean desistiu;
	
	/**
	 * Result dialog built by chamarResultado; WizardPagerAdapter looks up its two pages inside it.
	 */
	Dialog dialog; 
	CustomSwipeRefreshLayout swipeView;
	ListView listviewUsuario;
	ListView listviewOponente;
	ListView listViewRound;
	JogosModel jogosModel;
	
	/**
	 * Left-hand list adapter; gerarListView points it at whichever round list belongs to the
	 * device user.
	 */
	ResultAdapter resultAdapter;
	ResultAdapter resultAdapterOponente;
	/**
	 * Loading spinner shared by onCreate, montarTela, the play button and the chat menu item.
	 */
	ProgressDialog pdialog;
	Armazenamento armazenamento;
	/**
	 * roundsUsuarios and roundsOponente are recreated by each montarTela; the Final lists are the
	 * same list objects, taken back from GerarEstrelas after it padded them to five rounds.
	 */
	List<EstrelasModel> roundsUsuarios;
	List<EstrelasModel> roundsUsuariosFinal;
	List<EstrelasModel> roundsOponente;
	List<EstrelasModel> roundsOponenteFinal;
	/**
	 * Labels for the five round rows of the middle list.
	 */
	List<String> listRounds; 
	Boolean statusBotao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icone);

		
		loadAd();
		setActionBar();
		
		txtUsuarioPlacarRound = (TextView) findViewById(R.id.txtUsuarioPlacarRound);
		txtOponentePlacarRound = (TextView) findViewById(R.id.txtOponentePlacarRound);
		
		ImageButton btAtualizar = (ImageButton) findViewById(R.id.btAtualizar);
		ImageView imageView = (ImageView) findViewById(R.id.imageProfile);
		
		pdialog = new ProgressDialog(this);
		// Not cancelable, so the spinner only goes away through dismissDialog.
		pdialog.setCancelable(false);
		pdialog.setMessage("Carregando ....");
		
		Intent intent = getIntent();
		idJogo = intent.getStringExtra("idJogo");
		idOponente = intent.getStringExtra("idOponente");
		statusBotao  = intent.getBooleanExtra("statusBotao", true);

		armazenamento = new Armazenamento();
		
		// Checked for null below; without a stored user the profile picture and name keep their
		// layout defaults.
		usuarioModel = armazenamento.getUsuario(this);
		
		showDialog();
		
		swipeView =  (CustomSwipeRefreshLayout) findViewById(R.id.swipe);
		swipeView.setView((ScrollView)findViewById(R.id.scrollView));
		
		swipeView.setColorScheme(android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_green_light);
		// Each pull downloads on a new thread and rebuilds on the UI thread; montarTela ends by
		// turning the refresh indicator off.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				swipeView.setRefreshing(true);
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Filled in one step, so the UI thread never sees an empty list meanwhile. A failed
							// download gives null, which throws here and ends in the error dialog.
							listaJogadas = new ArrayList<JogadasModel>(Downloader.downloadResultadoGame(idJogo));
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									montarTela();
								}
							});
							
						} catch (Exception e) {
							SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 160 Result Activity");
							createErrorDialog();
						}
					}
				}).start();
				
				
			}
		});

		// Same download and rebuild as the swipe refresh, started from the button.
		btAtualizar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Filled in one step, so the UI thread never sees an empty list meanwhile. A failed
							// download gives null, which throws here and ends in the error dialog.
							listaJogadas = new ArrayList<JogadasModel>(Downloader.downloadResultadoGame(idJogo));
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									montarTela();
								}
							});
							
						} catch (Exception e) {
							SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 203 Result Activity");
							createErrorDialog();
						}
					}
				}).start();
			}
		});
		
		// Downloads the rows without drawing them; the screen is drawn by the opponent thread
		// below, which downloads them again.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Filled in one step, so the UI thread never sees an empty list meanwhile. A failed
					// download gives null, which throws here and ends in the error dialog.
					listaJogadas = new ArrayList<JogadasModel>(Downloader.downloadResultadoGame(idJogo));
					
					
				} catch (Exception e) {
					SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 219 Result Activity");
					createErrorDialog();
				}
			}
		}).start();
		
		if(usuarioModel != null){
			Picasso.with(this.getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imageView);		
			TextView txtNome = (TextView) findViewById(R.id.nomeProfile);
			txtNome.setText(usuarioModel.getNome());
		}
		
		
		
		
		// Loads the opponent before the rows so its name, picture and chat data are in place when
		// montarTela runs; any exception from these steps ends in the connection error dialog.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					oponenteModel = Downloader.getUsuarioDoServerById(idOponente);
					// Its own catch only logs, so a failure there does not stop the rows from
					// loading.
					setUsersForChat();
					// Filled in one step, so the UI thread never sees an empty list meanwhile. A failed
					// download gives null, which throws here and ends in the error dialog.
					listaJogadas = new ArrayList<JogadasModel>(Downloader.downloadResultadoGame(idJogo));
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							if(oponenteModel != null){
								
								ImageView imageView = (ImageView) findViewById(R.id.imageOponente);
								Picasso.with(getBaseContext()).load(oponenteModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imageView);
								TextView txtNomeOponente = (TextView) findViewById(R.id.nomeOponente);
								txtNomeOponente.setText(oponenteModel.getNome());
							}
							
							montarTela();
						}
					});
				} catch (Exception e) {
					SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 260 Result Activity");
					createErrorDialog();
				}
				
			}
		}).start();
		
		
	}
	
	/**
	 * Builds the opponent's chat data and a room key that both players compute alike, the larger
	 * numeric id first. For ids "7" and "12" both sides get "12.0-7.0", since String.valueOf of a
	 * Double keeps the ".0". A non-numeric id or a null model throws and is only logged, leaving
	 * idSala unchanged.
	 */
	private void setUsersForChat(){
		try {
			privateRoom = new JsonObject();
			privateRoom.addProperty("id", oponenteModel.getId());
			privateRoom.addProperty("avatar", oponenteModel.getId());
			privateRoom.addProperty("nome", oponenteModel.getNome());
			privateRoom.addProperty("email", "player@mail.example");
			privateRoom.addProperty("sexo", "masculino");
			privateRoom.addProperty("idFacebook", "000000000000000");
			privateRoom.addProperty("tipoConta", "facebook");
			privateRoom.addProperty("dataNascimento", "01/02/1989");
		
			Double idOponente  = Double.parseDouble(oponenteModel.getId());
			Double idUsuario   = Double.parseDouble(usuarioModel.getId());
			if(idOponente > idUsuario)
				 idSala = String.valueOf(idOponente)+"-"+String.valueOf(idUsuario);
			else
				 idSala = String.valueOf(idUsuario)+"-"+String.valueOf(idOponente);
		
		} catch (Exception e) {
			SmarterLogMAKER.e(e.toString());
		}
	}

	/**
	 * Styles the support action bar with logo, background, a white HTML title and the up arrow,
	 * which onOptionsItemSelected answers by finishing.
	 */
	private void setActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(
				(R.drawable.action_bar)));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>Resultados</font>"));
		ab.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Requests an ad for the banner view in the layout.
	 */
	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		
		/** Load Ad Request **/
		AdRequest adRequest = new AdRequest.Builder().build();
		
		/** Load ad in the Google ad view **/
		adView.loadAd(adRequest);
	}
	
	/**
	 * Runs on the UI thread after each row download. It rebuilds the round models and scores from
	 * listaJogadas, then fetches the game record on a worker thread. That record decides the play
	 * button, the invitation prompt and whether the result dialog opens. The lists and score texts
	 * are bound at the end even when building the models threw, using whatever lists the fields
	 * hold.
	 */
	private void montarTela(){
		// Closes the spinner left open by onCreate or by a play attempt.
		dismissDialog();
		try {
			// New lists on each call, so a refresh never appends rounds to the previous ones.
			roundsUsuarios = new ArrayList<EstrelasModel>();
			roundsOponente = new ArrayList<EstrelasModel>();
			// invoke fills the two lists passed in and also writes round, both scores, the
			// idPergunta ids and the rouds models of the activity.
			GerarEstrelas gerarEstrelas = new GerarEstrelas(roundString, roundsUsuarios, roundsOponente).invoke();
			btJogar = gerarEstrelas.getBtJogar();
			roundsUsuariosFinal = gerarEstrelas.getRoundsUsuariosFinal();
			roundsOponenteFinal = gerarEstrelas.getRoundsOponenteFinal();
			jsonArray = gerarEstrelas.getJsonArray();
			listRounds = gerarEstrelas.getListRounds();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
							jogosModel = Downloader.getGame(idJogo);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									try {
											Boolean desabilitou=false;
											
											// The play button is enabled only when the game's
											// situacao equals this user's id; a game that could not
											// be read leaves it disabled.
											if(jogosModel == null || !jogosModel.getSituacao().equals(usuarioModel.getId())){
												desabilitarJogada(btJogar);
												desabilitou=true;
												
											}
											else{
												desabilitou=false;
												habilitarJogada(btJogar);
											}
											
											
											// With no round played, both first stars still "A" and
											// the play button just enabled, the user is asked
											// whether to accept the game.
											if(round==0){
												String estrelaUsuario = roundsUsuariosFinal.get(0).getEstrela1();
												String estrelaOponente = roundsOponenteFinal.get(0).getEstrela1();
												
												if(estrelaUsuario.equals("A") && estrelaOponente.equals("A") && desabilitou==false){
													
													AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
													builder.setTitle("Confirmação");
													builder.setMessage("Você foi convidado, deseja jogar?");
												    
												    // "Sim" only closes the prompt; the user then plays
												    // with the enabled button.
												    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
														
															dialog.dismiss();
														} catch(Exception e){
															
														}
													}
												});
											    
											    // "Não" writes "0" to both fields of the game, tells
											    // the opponent by push and closes the screen.
											    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Sent off the UI thread, where the platform refuses network calls.
														new Thread(new Runnable() {
															
															@Override
															public void run() {
																try {
																	Downloader.atualizarResultadoGame(idJogo, "0", "0");
																} catch (Exception e) {
																	SmarterLogMAKER.w("Erro ao tentar terminar jogo, linha 391 Result Activity");
																	createErrorDialog();
																}
															}
														}).start();
														
														String message = usuarioModel.getNome() + " não aceitou seu convite para jogar.";
														
														PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(idOponente, message,usuarioModel.getId());
														
														try {
															
															dialog.dismiss();
														} catch(Exception e){
															
														}
														finish();
													}
												});
											    AlertDialog alert = builder.create();
											    alert.show();
												}
											}
											
											// A status of "-1" is shown as the opponent having
											// given up; it is tested before the round-5 case, so
											// that outcome wins over a finished fifth round.
											if(jogosModel.getStatusJogo().equals("-1")){
												desistiu = true;
												statusJogo = 'o';
												chamarResultado();	
											} else if(round == 5){
												
												String estrelaUsuarioAnterior = roundsUsuariosFinal.get(round-1).getEstrela1();
												String estrelaOponenteAnterior = roundsOponenteFinal.get(round-1).getEstrela1();
												if(!estrelaUsuarioAnterior.equals("A") && !estrelaOponenteAnterior.equals("A") ){
													chamarResultado();
													// For any status other than "0", the opponent gets a
													// push notice and the game is updated with the
													// opponent's id. Otherwise both fields are set to
													// "0".
													// Sent off the UI thread, where the platform refuses network calls.
													new Thread(new Runnable() {
														
														@Override
														public void run() {
															if(!jogosModel.getStatusJogo().equals("0") && !jogosModel.getStatusJogo().equals("0")){
														
																try{
																	String message = "Finalizou seu jogo,veja o placar.";				
																	PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(idOponente, message,usuarioModel.getId());
																}catch(Exception e){
																	SmarterLogMAKER.e(e.toString());
																}
																try {
																	Downloader.atualizarResultadoGame(idJogo, idOponente, "0");
																} catch (Exception e) {
																	SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 435 Result Activity");
																	createErrorDialog();
																}
															} else {
																try {
																	Downloader.atualizarResultadoGame(idJogo, "0", "0");
																} catch (Exception e) {
																	SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 435 Result Activity");
																	createErrorDialog();
																}
															}
														}
													}).start();
													// The game is over, so the play button is turned
													// off.
													desabilitarJogada(btJogar);		
												}
											}
									} catch (Exception e) {
										SmarterLogMAKER.e(e.toString());
									}
								}
							});
							
						
						
						
					} catch (Exception e) {
						SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 260 Result Activity");
						createErrorDialog();
					}
				}
			}).start();
			
			
			// Rebound on each montarTela, replacing the previous listener. The button is disabled
			// at once so a second tap cannot start another call while controleRound runs on its
			// thread.
			btJogar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialog();
					btJogar.setEnabled(false);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								controleRound(roundsUsuariosFinal,roundsOponenteFinal,jogosModel);
								dismissDialog();
								
								
							} catch (Exception e) {
								dismissDialog();
								SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 469 Result Activity");
								createErrorDialog();
							}
						}
					}).start();
					
					
					
				}
			});
		} catch (Exception e) {
			SmarterLogMAKER.e("Erro: "+e.toString());
		}		
		
		// Rebound on each montarTela; setOnClickListener replaces the previous listener.
		ImageButton btDesistir = (ImageButton) findViewById(R.id.btDesistir);
		btDesistir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callDesistir();			
			}
		});
		
		// Must follow invoke, because it may swap the scores and picks adapters from the lists
		// just built; the texts below then show the swapped values.
		gerarListView();
		txtUsuarioPlacarRound.setText(String.valueOf(placarUsuario));
		txtOponentePlacarRound.setText(String.valueOf(placarOponente));
		swipeView.setRefreshing(false);
	}
	
	/**
	 * Asks for confirmation, then writes idOponente and "-1" for this game on its own thread,
	 * pushes a notice and opens the result dialog with code 'd'. The dialog does not wait for the
	 * server write, and a failed push is ignored.
	 */
	private void callDesistir(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
		builder.setTitle("Confirmação");
		builder.setMessage("Você tem certeza que quer desistir?");
	    
	    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Sent off the UI thread, where the platform refuses network calls.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Downloader.atualizarResultadoGame(idJogo, idOponente, "-1");
					}
				}).start();
				// desistiu keeps chamarResultado from replacing 'd' with a score-based code.
				desistiu = true;
				statusJogo = 'd';
				try{
					String message = usuarioModel.getNome() + " desistiu de jogar.";				
					PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(idOponente, message,usuarioModel.getId());
				}catch(Exception e){}
				chamarResultado();
				dialog.dismiss();
			} catch(Exception e){
				createErrorDialog();
			}
		}
	});
    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	});
    AlertDialog alert = builder.create();
    alert.show();
	}
	
	/**
	 * Builds the final result dialog. The outcome code picks texts, colours and the point and coin
	 * deltas from Business for both sides; the opponent's totals change only in memory. A worker
	 * thread then applies the user's deltas through Business.calcularPontoMoedasJogo and saves the
	 * user. Back on the UI thread it fills totals and levels and only then shows the dialog, so
	 * the dialog stays hidden if that step throws.
	 */
	private void chamarResultado() {
		dialog = new Dialog(ResultActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_result);
		dialog.setCancelable(false);
		// Consumes every key; back closes both the dialog and the activity, since the dialog
		// itself is not cancelable.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				return true;
			}
		});
		TextView txtFrase = (TextView) dialog.findViewById(R.id.txtFrase);
		ViewPager dialogPager = (ViewPager) dialog.findViewById(R.id.pager);
		WizardPagerAdapter adapter = new WizardPagerAdapter();
		dialogPager.setAdapter(adapter);
		ImageButton setaDireita = (ImageButton) dialog.findViewById(R.id.setaDiretaBtt);
		ImageButton setaEsquerdaOponente = (ImageButton) dialog.findViewById(R.id.setaEsquerdaBttOponente);
		// Both arrows toggle between the two pages: page 0 goes to 1, any other page back to 0.
		View.OnClickListener setaOnClickListener=new View.OnClickListener() {
            public void onClick(View view) {
                dialogPager.setCurrentItem(dialogPager.getCurrentItem()==0?1:0);
            }
        };
		setaDireita.setOnClickListener(setaOnClickListener);
		setaEsquerdaOponente.setOnClickListener(setaOnClickListener);
		
		
		
		TextView txtPontosPartida = (TextView) dialog.findViewById(R.id.txtPontosPartida);
		TextView txtMoedasPartida = (TextView) dialog.findViewById(R.id.txtMoedasPartida);
		// Old totals are set before any change below, so they show the values from before this
		// game.
		TextView txtMoedas = (TextView) dialog.findViewById(R.id.txtMoedasAntigas);
		txtMoedas.setText(usuarioModel.getMoedas());
		
		TextView txtPontos = (TextView) dialog.findViewById(R.id.txtPontosAntigos);
		txtPontos.setText(usuarioModel.getPontos());
		
		TextView txtMoedasOponente = (TextView) dialog.findViewById(R.id.txtMoedasAntigasOponente);
		txtMoedasOponente.setText(oponenteModel.getMoedas());
		
		TextView txtPontosOponente = (TextView) dialog.findViewById(R.id.txtPontosAntigosOponente);
		txtPontosOponente.setText(oponenteModel.getPontos());
		
		ImageView imgMascara = (ImageView) dialog.findViewById(R.id.imgMascara);
		TextView txtTotal = (TextView) dialog.findViewById(R.id.txtTotal);
		
		TextView txtPontosPartidaOponente = (TextView) dialog.findViewById(R.id.txtPontosPartidaOponente);
		TextView txtMoedasPartidaOponente = (TextView) dialog.findViewById(R.id.txtMoedasPartidaOponente);
		
		
		ImageView imgMascaraOponente = (ImageView) dialog.findViewById(R.id.imgMascaraOponente);
		TextView txtTotalOponente = (TextView) dialog.findViewById(R.id.txtTotalOponente);
		// Without a give-up the outcome comes from rounds won, e.g. 3 to 2 gives 'g' and 2 to 2
		// gives 'e'.
		if(desistiu==false){
			if(placarUsuario>placarOponente){
				statusJogo='g';
			}
			
			else if(placarUsuario<placarOponente){
				statusJogo='p';
			}
			
			else{
				statusJogo='e';
			}
		}
			
		
		// Reset for each call, so a code no case matches leaves zero deltas and colour 0.
		pontos = 0; moedas = 0; color = 0;pontosOponente = 0; moedasOponente = 0; colorOponente = 0;  
		
		
		switch (statusJogo) {
		case 'g':
			txtFrase.setText("VOCÊ VENCEU");
			color = Color.rgb(71, 133, 70);
			
			
			pontos = Business.ganhouJogoPontos();
			moedas = Business.ganhouJogoMoedas();
			txtPontosPartida.setText("+"+pontos);
			txtMoedasPartida.setText("+"+moedas);
			
			imgMascara.setImageResource(R.drawable.mascara_venceu);
			
			pontosOponente = Business.perdeuJogoPontos();
			moedasOponente = Business.perdeuJogoMoedas();
			colorOponente = Color.rgb(176, 28, 28);
			txtPontosPartidaOponente.setText("+"+pontosOponente);
			txtMoedasPartidaOponente.setText("+"+moedasOponente);
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			txtPontosPartidaOponente.setTextColor(colorOponente);
			txtMoedasPartidaOponente.setTextColor(colorOponente);
			txtTotalOponente.setTextColor(colorOponente);
			
			
			imgMascaraOponente.setImageResource(R.drawable.mascara_perdeu);
			
			// Adds the opponent's delta to its string total, e.g. "120" plus 10 becomes "130"; the
			// opponent is not saved anywhere here.
			oponenteModel.setPontos(String.valueOf((Integer.valueOf(oponenteModel.getPontos())+pontosOponente)));
			
			break;

		case 'p':
			txtFrase.setText("VOCÊ PERDEU");
			color = Color.rgb(176, 28, 28);
			
			
			pontos = Business.perdeuJogoPontos();
			moedas = Business.perdeuJogoMoedas();
			txtPontosPartida.setText("+"+pontos);
			txtMoedasPartida.setText("+"+moedas);
			
			imgMascara.setImageResource(R.drawable.mascara_perdeu);
			
			pontosOponente = Business.ganhouJogoPontos();
			moedasOponente = Business.ganhouJogoMoedas();
			colorOponente = Color.rgb(71, 133, 70);
			txtPontosPartidaOponente.setText("+"+pontosOponente);
			txtMoedasPartidaOponente.setText("+"+moedasOponente);
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			txtPontosPartidaOponente.setTextColor(colorOponente);
			txtMoedasPartidaOponente.setTextColor(colorOponente);
			txtTotalOponente.setTextColor(colorOponente);
			
			imgMascaraOponente.setImageResource(R.drawable.mascara_venceu);
			
			oponenteModel.setPontos(String.valueOf((Integer.valueOf(oponenteModel.getPontos())+pontosOponente)));
			
			break;
		case 'e':
			
			txtFrase.setText("EMPATE");
			color = Color.rgb(71, 133, 70);
			
			
			pontos = Business.empatouJogoPontos();
			moedas = Business.empatouJogoMoedas();
			txtPontosPartida.setText("+"+pontos);
			txtMoedasPartida.setText("+"+moedas);
			
			imgMascara.setImageResource(R.drawable.mascara_venceu);
			
			pontosOponente = Business.empatouJogoPontos();
			moedasOponente = Business.empatouJogoMoedas();
			colorOponente = Color.rgb(71, 133, 70);
			txtPontosPartidaOponente.setText("+"+pontosOponente);
			txtMoedasPartidaOponente.setText("+"+moedasOponente);
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			txtPontosPartidaOponente.setTextColor(colorOponente);
			txtMoedasPartidaOponente.setTextColor(colorOponente);
			txtTotalOponente.setTextColor(colorOponente);
			
			imgMascaraOponente.setImageResource(R.drawable.mascara_venceu);
			
			oponenteModel.setPontos(String.valueOf((Integer.valueOf(oponenteModel.getPontos())+pontosOponente)));
			
			break;
			
			
		// Here and for the opponent under 'o' the deltas are shown with String.valueOf and no
		// plus, so only the value's own sign appears.
		case 'd':
			txtFrase.setText("VOCÊ DESISTIU");
			color = Color.rgb(176, 28, 28);
			
			pontos = Business.desistiuJogoPontos();
			moedas = Business.desistiuJogoMoedas();
			txtPontosPartida.setText(String.valueOf(pontos));
			txtMoedasPartida.setText(String.valueOf(moedas));			
			imgMascara.setImageResource(R.drawable.mascara_perdeu);
			
			pontosOponente = Business.ganhouJogoPontos();
			moedasOponente = Business.ganhouJogoMoedas();
			
			colorOponente = Color.rgb(71, 133, 70);
			txtPontosPartidaOponente.setText("+"+pontosOponente);
			txtMoedasPartidaOponente.setText("+"+moedasOponente);
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			txtPontosPartidaOponente.setTextColor(colorOponente);
			txtMoedasPartidaOponente.setTextColor(colorOponente);
			txtTotalOponente.setTextColor(colorOponente);
			
			imgMascaraOponente.setImageResource(R.drawable.mascara_venceu);
			
			oponenteModel.setPontos(String.valueOf((Integer.valueOf(oponenteModel.getPontos())+pontosOponente)));
			
			
			break;
			
		case 'o':
			txtFrase.setText("SEU OPONENTE DESISTIU");
			color = Color.rgb(71, 133, 70);
			
			
			//atualizarResultadoGame, off the UI thread, where the platform refuses network calls
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Downloader.atualizarResultadoGame(idJogo, "-1", "-1");
				}
			}).start();
			// The user gets the winner's deltas when the opponent gave up.
			pontos =  Business.ganhouJogoPontos();
			moedas = Business.ganhouJogoMoedas();
			
			txtPontosPartida.setText("+"+pontos);
			txtMoedasPartida.setText("+"+moedas);
			
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			imgMascara.setImageResource(R.drawable.mascara_venceu);
			
			
			pontosOponente = Business.desistiuJogoPontos();
			moedasOponente = Business.desistiuJogoMoedas();
			
			colorOponente = Color.rgb(176, 28, 28);
			txtPontosPartidaOponente.setText(String.valueOf(pontosOponente));
			txtMoedasPartidaOponente.setText(String.valueOf(moedasOponente));
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			
			txtPontosPartidaOponente.setTextColor(colorOponente);
			txtMoedasPartidaOponente.setTextColor(colorOponente);
			txtTotalOponente.setTextColor(colorOponente);
			
			
			imgMascaraOponente.setImageResource(R.drawable.mascara_perdeu);
			
			oponenteModel.setPontos(String.valueOf((Integer.valueOf(oponenteModel.getPontos())+pontosOponente)));

			
			break;
			
		default:
			break;
		}
		
		// Runs for every code after the switch; a code no case matched adds 0.
		oponenteModel.setMoedas(String.valueOf(Integer.valueOf(oponenteModel.getMoedas())+moedasOponente));
		txtFrase.setTextColor(color);
		
		
		// calcularPontoMoedasJogo and the save run off the UI thread; their result replaces
		// usuarioModel, which the UI runnable then reads for totals, level and animation.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					usuarioModel = Business.calcularPontoMoedasJogo(usuarioModel, pontos, moedas);
					armazenamento.salvarUsuario(usuarioModel, getApplicationContext());
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							TextView txtTotalMoedas = (TextView) dialog.findViewById(R.id.txtTotalMoedas);
							txtTotalMoedas.setText(usuarioModel.getMoedas());
							
							TextView txtTotalPontos = (TextView) dialog.findViewById(R.id.txtTotalPontos);
							txtTotalPontos.setText(usuarioModel.getPontos());
							LinearLayout llCor = (LinearLayout) dialog.findViewById(R.id.llBackgroundCor);
							llCor.setBackgroundColor(color);
							
							ImageView imgUsuario =(ImageView) dialog.findViewById(R.id.imgUsuarioProfile);
							ImageView imgOponente =(ImageView) dialog.findViewById(R.id.imgOponenteProfile);
							
							Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imgUsuario);	
							Picasso.with(getBaseContext()).load(oponenteModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imgOponente);	
							
							TextView txtNome = (TextView) dialog.findViewById(R.id.txtNomeUsuario);
							TextView txtNomeOponente = (TextView) dialog.findViewById(R.id.txtNomeOponente);
							
							
							txtNome.setText(usuarioModel.getNome());
							txtNomeOponente.setText(oponenteModel.getNome());
							
							TextView levelText    = (TextView) dialog.findViewById(R.id.levelText);
							TextView nextLevelText = (TextView) dialog.findViewById(R.id.nextLevelText);
							// Next level label is the current level plus one, e.g. level "4" shows
							// "level 5"; getLevel must parse as an integer.
							nextLevelText.setText("level "+String.valueOf((Integer.valueOf(usuarioModel.getLevel())+1)));
							TextView expText      = (TextView) dialog.findViewById(R.id.expText);
							
							levelText.setText("level "+usuarioModel.getLevel());
							expText.setText(usuarioModel.getExp()+"/"+LevelPoints.getPontosToNextLevel(usuarioModel));
					
							TextView levelTextOponente    = (TextView) dialog.findViewById(R.id.levelTextOponente);
							TextView nextLevelTextOponente = (TextView) dialog.findViewById(R.id.nextLevelTextOponente);
							TextView expTextOponente      = (TextView) dialog.findViewById(R.id.expTextOponente);
							
							expTextOponente.setText(oponenteModel.getExp()+"/"+LevelPoints.getPontosToNextLevel(oponenteModel));
							levelTextOponente.setText("level "+oponenteModel.getLevel());
							nextLevelTextOponente.setText("level "+String.valueOf((Integer.valueOf(oponenteModel.getLevel())+1)));
							
							ProgressBar progressBarOponente = (ProgressBar) dialog.findViewById(R.id.progressBarOponente);
							
							progressBarOponente.setProgress(oponenteModel.getLevelPercentage());
							progressBarOponente.getProgress();
							
						
							
							
							TextView txtTotalPontosOponente = (TextView) dialog.findViewById(R.id.txtTotalPontosOponente);
							TextView txtTotalMoedasOponente = (TextView) dialog.findViewById(R.id.txtTotalMoedasOponente);
							
							txtTotalPontosOponente.setText(oponenteModel.getPontos());
							txtTotalMoedasOponente.setText(oponenteModel.getMoedas());
							
							
							final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
							// Shown only now, once the new totals are known, so the animations
							// below run on a visible dialog.
							dialog.show();

							// Property animators need API 11; older systems jump straight to the
							// final values.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								// Moves the bar from its current value to the user's level
								// percentage over two seconds, slowing near the end.
								ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", usuarioModel.getLevelPercentage());
								animation.setDuration (2000); //in milliseconds
								animation.setInterpolator (new DecelerateInterpolator());
								animation.start ();
								
						        ValueAnimator animator = new ValueAnimator();

						        // counts the points up from the old value to the new one
						        animator.setObjectValues(Integer.parseInt(usuarioModel.getOldPontos()), Integer.parseInt(usuarioModel.getPontos()));
						        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						            @Override
						            public void onAnimationUpdate(ValueAnimator animation) {
						            	expText.setText(""+animation.getAnimatedValue()+"/"+LevelPoints.getPontosToNextLevel(usuarioModel));
						            }
						        });

						        // Integer linear interpolation needed because setObjectValues has
						        // no evaluator of its own; with old 100 and new 130 at fraction
						        // 0.5 it yields 100 + round(15.0) = 115.
						        animator.setEvaluator(new TypeEvaluator<Integer>() {
							        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
							            return startValue + Math.round((endValue - startValue) * fraction);
							        }
							    });

						        animator.setDuration(2000);
						        animator.start();
						        
						        
							} else {
								progressBar.setProgress(usuarioModel.getLevelPercentage());
		    					expText.setText(usuarioModel.getPontos()+"/"+LevelPoints.getPontosToNextLevel(usuarioModel));
							}
						}
					});
					
					
					
					
					
				} catch (Exception e) {
					createErrorDialog();
				}
			}
		}).start();
		
		// Closing the dialog also leaves the result screen.
		Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
		btFecha.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				
			}
		});
	}
	
	/**
	 * Serves the two pages that already sit in the dialog layout instead of inflating new views;
	 * the view itself is the page key, so isViewFromObject compares by identity.
	 */
	class WizardPagerAdapter extends PagerAdapter {

		/**
		 * Returns the page view that already exists in the dialog layout
		 * for the given position.
		 */
		@Override
		public Object instantiateItem(View collection, int position) {

			// Only positions 0 and 1 are requested, since getCount returns 2.
			int resId = 0;
			switch (position) {
			case 0:
				resId = R.id.page_one;
				break;
			case 1:
				resId = R.id.page_two;
				break;
			}
			return dialog.findViewById(resId);
		}

		/**
		 * Return the number of views available.
		 */
		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * Determines whether a page View is associated with a specific key object
		 * as returned by instantiateItem(View, int).
		 * 
		 * @param view Page View to check for association with object
		 * @param object Object to check for association with view
		 * @return true if view is associated with the key object object
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

	}
	
	
	/**
	 * Binds the round lists and labels. GerarEstrelas keys its columns to the player of the first
	 * row; when that player is the opponent, scores and adapters swap so the left side shows the
	 * device user. For example, opponent-first rows scored 2 to 1 end as user 1, opponent 2. With
	 * no rows the five "A" rounds are used as built.
	 */
	private void gerarListView(){
		
		if(listaJogadas.size()>0){
			if(listaJogadas.get(0).getUsuario_id().equals(idOponente)){
				int placarTemp = 0;
				
				placarTemp = placarUsuario;
				
				placarUsuario = placarOponente;
				
				placarOponente = placarTemp;
				
				resultAdapter = new ResultAdapter(this, roundsOponente);
				resultAdapterOponente = new ResultAdapter(this, roundsUsuarios);
			}
			else{
				resultAdapter = new ResultAdapter(this, roundsUsuarios);
				resultAdapterOponente = new ResultAdapter(this, roundsOponente);
			}
		} else {
			resultAdapter = new ResultAdapter(this, roundsUsuarios);
			resultAdapterOponente = new ResultAdapter(this, roundsOponente);
		}
		
		
		listviewUsuario = (ListView) findViewById(R.id.lvUsuario);
		listviewUsuario.setAdapter(resultAdapter);
		listviewUsuario.setAdapter(resultAdapter);
		
		// Tapping a user round shows its three questions with the correct and chosen answers, or a
		// notice while any of its stars is still "A".
		listviewUsuario.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	            
	        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
				builder.setTitle("Perguntas Respondidas");
	        	
	            EstrelasModel estrelasModel = resultAdapter.getItem(position);
	            
	            if(estrelasModel.getEstrela1().equals("A") || estrelasModel.getEstrela2().equals("A") || estrelasModel.getEstrela3().equals("A")){
	            	builder.setMessage("Ainda não respondeu todas as perguntas desse round.");
	            }
	            else{
	            	String mensagem="Pergunta 1: "+estrelasModel.getPergunta1()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta1()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha1()+"\n\n\n";
	            	mensagem+="Pergunta 2: "+estrelasModel.getPergunta2()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta2()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha2()+"\n\n\n";
	            	mensagem+="Pergunta 3: "+estrelasModel.getPergunta3()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta3()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha3();
					builder.setMessage(mensagem);	            	
	            }
	            builder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    	    
	    	   AlertDialog alert = builder.create();
	    	   alert.show();	            
	        }
	    }); 
		
		listViewRound = (ListView) findViewById(R.id.lvRound);
		ResultRoundAdapter adapterRound = new ResultRoundAdapter(this, listRounds);
		listViewRound.setAdapter(adapterRound);
		
		
		listviewOponente = (ListView) findViewById(R.id.lvOponente);
		listviewOponente.setAdapter(resultAdapterOponente);
		
		// Opponent answers for a round show only after the user's row at the same position has no
		// "A" star, and only when the opponent's row has none either.
		listviewOponente.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	            
	        	AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
				builder.setTitle("Perguntas Respondidas");
	        	
	            EstrelasModel estrelasModel = resultAdapterOponente.getItem(position);
	            // Both lists were filled in step and padded to the same length, so the same
	            // position means the same round.
	            EstrelasModel estrelasModelUsuario = resultAdapter.getItem(position);
	            
	            if(estrelasModelUsuario.getEstrela1().equals("A") || estrelasModelUsuario.getEstrela2().equals("A") || estrelasModelUsuario.getEstrela3().equals("A")){
	            	builder.setMessage("Você ainda não respodeu as perguntas para poder ver as respostas do seu oponente");
	            	}
	            else{
	            	if(!estrelasModel.getEstrela1().equals("A") && !estrelasModel.getEstrela2().equals("A") && !estrelasModel.getEstrela3().equals("A")){
	            		String mensagem="Pergunta 1: "+estrelasModel.getPergunta1()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta1()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha1()+"\n\n\n";
	            		mensagem+="Pergunta 2: "+estrelasModel.getPergunta2()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta2()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha2()+"\n\n\n";
	            		mensagem+="Pergunta 3: "+estrelasModel.getPergunta3()+"\n\nResposta Certa:"+estrelasModel.getRespostaCerta3()+"\n\nMinha Resposta:"+estrelasModel.getRespostaMinha3();
	            		builder.setMessage(mensagem);
	            	}
	            	else{
	            		builder.setMessage("Ainda não respondeu todas as perguntas desse round.");
	            	}
	            }
	            builder.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	    	   AlertDialog alert = builder.create();
	    	   alert.show();
	            
	        }
	    }); 
		
	}
	
	/**
	 * Disabled state and its drawable change together so the look matches whether the button
	 * reacts.
	 */
	private void desabilitarJogada(ImageButton btJogar){
		btJogar.setEnabled(false);
		btJogar.setBackgroundResource(R.drawable.jogar_desabilitado);
	}
	/**
	 * Enabled state and its drawable change together.
	 */
	private void habilitarJogada(ImageButton btJogar){
		btJogar.setEnabled(true);
		btJogar.setBackgroundResource(R.drawable.jogar_habilitado);
	}

	/**
	 * Decides where a tap on play leads from the last round found in the rows; runs on the play
	 * button's worker thread. With no round yet, a new round starts. When both sides have a first
	 * mark other than "A" in the last round, the next one starts. Otherwise that round's questions
	 * are fetched by the idPergunta ids and played in QuestionActivity; e.g. round 2 with the
	 * opponent's mark still "A" reopens round 2.
	 */
	private void controleRound(
			final List<EstrelasModel> roundsUsuariosFinal,
			final List<EstrelasModel> roundsOponenteFinal, JogosModel jogosModel) {
		
		if(round==0){
			roundsUsuariosFinal.get(round).getEstrela1();
			roundsOponenteFinal.get(round).getEstrela1();
			
			chamarRoundNovo();

		}
		else{
			String estrelaUsuario = roundsUsuariosFinal.get(round-1).getEstrela1();
			String estrelaOponente = roundsOponenteFinal.get(round-1).getEstrela1();
			if(!estrelaUsuario.equals("A") && !estrelaOponente.equals("A") ){
				chamarRoundNovo();
			} else {
				showDialog();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							jsonArray = Downloader.getJSONPerguntas(idPergunta1,idPergunta2,idPergunta3);
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Intent intent = new Intent();
									intent.setClass(ResultActivity.this,QuestionActivity.class);
									intent.putExtra("idJogo", idJogo);
									intent.putExtra("idOponente", idOponente);
									intent.putExtra("perguntasJSON", jsonArray.toString());
									intent.putExtra("round", round);
									// The opponent is handed over through OponenteModelPutExtra
									// rather than the intent.
									OponenteModelPutExtra.setOponente(oponenteModel);
									dismissDialog();
									startActivity(intent);	
									finish();
								}
							});
						
						
						
						} catch (Exception e) {
							dismissDialog();
							SmarterLogMAKER.w("Erro ao tentar atualizar jogadas, linha 435 Result Activity");
							createErrorDialog();
						}
					}
				}).start();
				
			}
			
		}
	}

	/**
	 * The play button, found and enabled by GerarEstrelas.invoke and copied here by montarTela,
	 * which then sets its final state from the game record.
	 */
	ImageButton btJogar;
	/**
	 * Opens theme selection for the next round: round 2 is passed on as 3. The activity finishes,
	 * so the incremented field is not read again here.
	 */
	private void chamarRoundNovo() {
		round++;
		Intent intent = new Intent();
		intent.setClass(ResultActivity.this, ChooseThemeActivity.class);
		intent.putExtra("idJogo", idJogo);
		intent.putExtra("idOponente", idOponente);
		intent.putExtra("round", round);
		finish();
		startActivity(intent);	
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the result menu, which holds the chat item.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}
	
	/**
	 * The chat item hands oponenteModel over through PutExtra and opens the chat; any other item,
	 * including the up arrow, closes the screen. Returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		
		
		case R.id.chat:
			intent.setClass(this, ChatActivity.class);
			showDialog();
			PutExtra.setOponenteModel(oponenteModel);
			startActivity(intent);
			dismissDialog();
			break;

		default:
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Any exception from show is swallowed, so callers need no try of their own.
	 */
	private void showDialog() {
		try {
			pdialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Any exception from dismiss is swallowed, so it can be called even when the spinner is not
	 * showing.
	 */
	private void dismissDialog() {
		try {
			pdialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * Not cancelable. "ok" leaves the screen through onBackPressed. The worker threads call it too,
	 * so the dialog is built and shown on the UI thread.
	 */
	private void createErrorDialog() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(ResultActivity.this);
				alert.setTitle("Erro de conexão");
				alert.setMessage("Parece que a sua internet não esta funcionando direito,"
						+ " por favor verifique sua conexão.");
				alert.setCancelable(false);
				alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						onBackPressed();
					}
				});
				alert.show();
			}
		});
	}
	
	/**
	 * Turns the answer rows into one EstrelasModel per round for each side, counts round wins into
	 * the activity's scores and pads both lists to five rounds with "A" models. Its roundString,
	 * lists, listRounds and btJogar are its own fields and hide the activity's ones of the same
	 * name; round, the scores, the idPergunta ids and the rouds models it writes belong to the
	 * activity.
	 */
	private class GerarEstrelas {
		private String roundString;
		private ImageButton btJogar;
		private List<EstrelasModel> roundsUsuarios;
		private List<EstrelasModel> roundsOponente;
		private List<EstrelasModel> roundsUsuariosFinal;
		private List<EstrelasModel> roundsOponenteFinal;
		private JSONArray jsonArray;
		private List<String> listRounds;

		public GerarEstrelas(String roundString,
				List<EstrelasModel> roundsUsuarios,
				List<EstrelasModel> roundsOponente) {
			super();
			this.roundString = roundString;
			this.roundsUsuarios = roundsUsuarios;
			this.roundsOponente = roundsOponente;
		}

		public JSONArray getJsonArray() {
			return jsonArray;
		}

		public List<String> getListRounds() {
			return listRounds;
		}

		public List<EstrelasModel> getRoundsUsuariosFinal() {
			return roundsUsuariosFinal;
		}

		public List<EstrelasModel> getRoundsOponenteFinal() {
			return roundsOponenteFinal;
		}

		public ImageButton getBtJogar() {
			return btJogar;
		}

		/**
		 * Expects rows sorted by round in groups of three, one per question, each carrying both
		 * players' marks in columns 1 and 2. A row whose round_id differs from the last processed
		 * one starts a group; the two ++i steps consume its second and third rows, and the loop's
		 * i++ moves past them. A group with fewer than three rows makes get throw.
		 */
		public GerarEstrelas invoke() {
			placarUsuario = 0;
			placarOponente = 0;
			// These skip counters are declared outside the loop, so they keep adding up over every
			// round processed so far rather than per round. Like the round scores, they are kept for
			// the player of the list's first row and that row's opponent.
			int pulouUsuario = 0,pulouOponente = 0;
			int i = 0;
			// For rows of rounds 1,1,1,2,2,2: i=0 builds round 1 and ends at i=2, i=3 builds round
			// 2 and ends at i=5, and roundString ends as "2".
			for (i = 0; listaJogadas.size() > i; i++) {

			    if (!listaJogadas.get(i).getRound_id().equals(roundString)) {
					
					roudsUsuario = new EstrelasModel();
					roudsOponente = new EstrelasModel();
					
					int valorUsuario = 0;
					int valorOponente = 0;
					
					// A round made by the other player has that player's marks in the first column,
					// so the skip totals are turned to its columns here and back below.
					if(!listaJogadas.get(0).getUsuario_id().equals(listaJogadas.get(i + 2).getUsuario_id())){
						int pulouTemp = pulouUsuario;
						pulouUsuario = pulouOponente;
						pulouOponente = pulouTemp;
					}
					
					// Column 1 of a row goes to roudsUsuario and column 2 to roudsOponente; the
					// swap further down fixes the sides when needed.
					roudsUsuario.setEstrela1(listaJogadas.get(i).getSt_acerto1());
					roudsOponente.setEstrela1(listaJogadas.get(i)
							.getSt_acerto2());
					
					// Overwritten by every group, so after the loop the ids belong to the last
					// round.
					idPergunta1 = listaJogadas.get(i).getPergunta_id();

					roudsUsuario.setPergunta1(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					roudsOponente.setPergunta1(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					
					// Set to the raw answer number first, then replaced below by the text
					// getMinhaResposta finds for it.
					roudsUsuario.setRespostaMinha1(listaJogadas.get(i)
							.getResposta_jogador1());
					roudsOponente.setRespostaMinha1(listaJogadas.get(i)
							.getResposta_jogador2());
					
					roudsUsuario.setRespostaCerta1(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					roudsOponente.setRespostaCerta1(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					
					// parseInt throws on a non-numeric answer, which aborts invoke; montarTela's
					// catch only logs it.
					int respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador1());
					
					String respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					roudsUsuario.setRespostaMinha1(respostaRespondida);
					respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador2());
					
					respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					roudsOponente.setRespostaMinha1(respostaRespondida);
					
					// An "S" mark adds a hit for this round; a "P" mark adds to the running total
					// used to break ties.
					if(roudsUsuario.getEstrela1().equals("S")){
						valorUsuario++;
					}
					
					if(roudsOponente.getEstrela1().equals("S")){
						valorOponente++;
					}
					if(roudsUsuario.getEstrela1().equals("P")){
						pulouUsuario++;
					}
					
					if(roudsOponente.getEstrela1().equals("P")){
						pulouOponente++;
					}
					
					// pergunta 2
										
					roudsUsuario.setEstrela2(listaJogadas.get(++i)
							.getSt_acerto1());
					roudsOponente.setEstrela2(listaJogadas.get(i)
							.getSt_acerto2());
					
					// i already points at the group's second row after the ++i above.
					idPergunta2 = listaJogadas.get(i).getPergunta_id();
					roudsUsuario.setRespostaMinha2(listaJogadas.get(i)
							.getResposta_jogador1());
					roudsOponente.setRespostaMinha2(listaJogadas.get(i)
							.getResposta_jogador2());
					roudsUsuario.setPergunta2(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					roudsOponente.setPergunta2(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					
					roudsUsuario.setRespostaCerta2(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					roudsOponente.setRespostaCerta2(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					
					respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador1());
					
					respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					roudsUsuario.setRespostaMinha2(respostaRespondida);
					
					respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador2());
					
					respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					
					roudsOponente.setRespostaMinha2(respostaRespondida);
					

					if(roudsUsuario.getEstrela2().equals("S")){
						valorUsuario++;
					}
						
					
					if(roudsOponente.getEstrela2().equals("S")){
						valorOponente++;
					}
					if(roudsUsuario.getEstrela2().equals("P")){
						pulouUsuario++;
					}
					
					if(roudsOponente.getEstrela2().equals("P")){
						pulouOponente++;
					}
					
					// pergunta 3
					roudsUsuario.setEstrela3(listaJogadas.get(++i)
							.getSt_acerto1());
					roudsOponente.setEstrela3(listaJogadas.get(i)
							.getSt_acerto2());
					
					// i now points at the group's third row, which also decides below which player
					// column 1 belongs to.
					idPergunta3 = listaJogadas.get(i).getPergunta_id();
					roudsUsuario.setRespostaMinha3(listaJogadas.get(i)
							.getResposta_jogador1());
					roudsOponente.setRespostaMinha3(listaJogadas.get(i)
							.getResposta_jogador2());
					roudsUsuario.setPergunta3(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					roudsOponente.setPergunta3(listaJogadas.get(i)
							.getPerguntasModel().getPergunta());
					
					roudsUsuario.setRespostaCerta3(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					roudsOponente.setRespostaCerta3(listaJogadas.get(i)
							.getPerguntasModel().getResposta_certa());
					
					respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador1());
					
					respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					roudsUsuario.setRespostaMinha3(respostaRespondida);
					
					respostaRespondidaNumero = Integer.parseInt(listaJogadas.get(i)
							.getResposta_jogador2());
					
					respostaRespondida = getMinhaResposta(respostaRespondidaNumero, listaJogadas.get(i)
							.getPerguntasModel());
					
					roudsOponente.setRespostaMinha3(respostaRespondida);

					
					if(roudsUsuario.getEstrela3().equals("S")){
						valorUsuario++;
					}
					
					if(roudsOponente.getEstrela3().equals("S")){
						valorOponente++;
					}
					if(roudsUsuario.getEstrela3().equals("P")){
						pulouUsuario++;
					}
					
					if(roudsOponente.getEstrela3().equals("P")){
						pulouOponente++;
					}
					
					// Columns are keyed to the player of the list's first row. When the third row
					// of this round belongs to someone else, hit counts, skip totals and models swap
					// so roudsUsuario always describes that first player. gerarListView swaps again
					// when that first player is the opponent.
					if(!listaJogadas.get(0).getUsuario_id().equals(listaJogadas.get(i).getUsuario_id())){

					    int valorTemp = valorUsuario;
					    
					    valorUsuario = valorOponente;
					    valorOponente = valorTemp;
					    
					    int pulouTemp = pulouUsuario;
					    pulouUsuario = pulouOponente;
					    pulouOponente = pulouTemp;
					    
						EstrelasModel temp = roudsUsuario;
						roudsUsuario = roudsOponente;
						roudsOponente = temp;
					}
						
						
					
					// Hits decide the round, e.g. 2 to 1 gives the first player a point. On equal
					// hits the larger running "P" total takes it, e.g. 1 to 1 with totals 2 and 0;
					// equal totals give no point.
					if(valorUsuario > valorOponente){
						placarUsuario++;
					}
					
					if(valorUsuario < valorOponente){
						placarOponente++;
					}
					
					if(valorUsuario  == valorOponente){
						if(pulouUsuario>pulouOponente){
							placarUsuario++;
						}
						else if(pulouUsuario<pulouOponente){
							placarOponente++;
						}
					}
					
					roundsUsuarios.add(roudsUsuario);
					roundsOponente.add(roudsOponente);
					// Remembers this group's round so any further rows with the same round_id are
					// skipped.
					roundString = listaJogadas.get(i).getRound_id();
				}

			}
		
			// The last round found becomes the activity's round; with no rows the copy is still
			// "0", so round is 0.
			round = Integer.parseInt(roundString);
			
			listRounds =  new ArrayList<String>();
			// Always five labels, whatever the number of rounds played.
			for (int j = 1; j <= 5; j++) {
				listRounds.add(j+"º Round");
			}
			
			String naoJogada = "A";
			// Pads to five rounds with all-"A" models: round 2 adds rounds 3 to 5, so both lists
			// hold five rows; with round 5 or more nothing is added.
			for (int j = round+1; j <= 5; j++) {
				roudsUsuario = new EstrelasModel();
				roudsOponente = new EstrelasModel();
				roudsUsuario.setEstrela1(naoJogada);
				roudsOponente.setEstrela1(naoJogada);
				roudsUsuario.setEstrela2(naoJogada);
				roudsOponente.setEstrela2(naoJogada);
				roudsUsuario.setEstrela3(naoJogada);
				roudsOponente.setEstrela3(naoJogada);
				
				roundsUsuarios.add(roudsUsuario);
				roundsOponente.add(roudsOponente);
			}

			roundsUsuariosFinal = roundsUsuarios;
			roundsOponenteFinal = roundsOponente;
			
			// Enabled here; montarTela then disables or enables it from the game record.
			btJogar = (ImageButton) findViewById(R.id.btJogar);
			btJogar.setEnabled(true);
			return this;
		}
		/**
		 * Maps answer number 1 to 4 to that answer's text, e.g. 3 gives getResposta3; any other
		 * number gives an empty string.
		 */
		private String getMinhaResposta(int respostaRespondidaNumero, PerguntasModel perguntasModel) {
			String perguntaRespondida = "";
			switch (respostaRespondidaNumero) {
			case 1:
				
				perguntaRespondida = perguntasModel.getResposta1();
				
				break;
				
			case 2:
				
				perguntaRespondida = perguntasModel.getResposta2();
				
				break;
			case 3:
				
				perguntaRespondida = perguntasModel.getResposta3();
				
				break;
			case 4:
				
				perguntaRespondida = perguntasModel.getResposta4();
				
				break;
				

			default:

				break;
			}
			return perguntaRespondida;
		}
	}
	
	
}

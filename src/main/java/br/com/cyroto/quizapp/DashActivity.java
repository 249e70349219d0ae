/*
 * Shows the signed-in player's dashboard, with profile, coins, points, level progress and two
 * horizontal game lists, and keeps it refreshed from the server. onCreate reads the stored user
 * and starts a background fetch of that user from the server, which saves it locally. Back on the
 * UI thread it fills the level views and calls gerarListas(true), which also cancels stale games.
 * gerarListas downloads the games on a worker thread and hands them to gerarListasJogos on the UI
 * thread, which splits them into two adapters whose clicks open ResultActivity. A loop started in
 * onResume repeats gerarListas every ten seconds until onPause clears rodandoThread, and scrolling
 * the second list defers refreshes; usuarioModel and the game list are written by worker threads
 * and read on the UI thread.
 */
package br.com.cyroto.quizapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.quizapp.adapters.OponenteAdapter;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.business.LevelPoints;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.utils.CustomSwipeRefreshLayout;
import br.com.cyroto.quizapp.utils.DateDifferenceUtil;
import br.com.cyroto.quizapp.utils.PutExtra;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.socket.SocketIO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class DashActivity extends ActionBarActivity{

	private SocketIO socket;
	Bitmap img;
	/**
	 * Replaced by each loadProgressDialog call, so every dismiss acts on the most recently shown
	 * dialog.
	 */
	ProgressDialog pdialog;
	/**
	 * Receives the lifecycle calls forwarded from onCreate, onResume, onPause,
	 * onSaveInstanceState, onActivityResult and onDestroy.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Volatile so that a running loop thread sees the newest reference written by setGetListThread
	 * and can tell whether it has been replaced.
	 */
	private volatile Thread getListsThread;
	TwoWayView twv;
	TwoWayView twvOponente;
	TextView txtMoeda;
	TextView txtPontos;
	TextView txtNome;
	TextView levelText;
	TextView nextLevelText;
	TextView expText;
	OponenteAdapter oponenteAdapter;
	OponenteAdapter oponenteAdapterContra;
	/**
	 * Created on the UI thread by the first onScroll, so the refreshes it posts run on the UI
	 * thread.
	 */
	Handler handlerone;
	
	/**
	 * Set true in onResume and false in onPause or when a game is opened; the periodic loop reads
	 * it between passes.
	 */
	boolean rodandoThread = true;
	UsuariosModel usuarioModel;
	JsonObject usuarioJson;
	CustomSwipeRefreshLayout swipeView;
	Armazenamento armazenamento;
	/**
	 * True from a scroll until the delayed refresh runs; while true, the periodic loop's ticks
	 * skip their refresh.
	 */
	private boolean scrollingOponente;
	/**
	 * Holds the pending delayed refresh so that the next scroll event can cancel it before posting
	 * a new one.
	 */
	Runnable getListOnScrollRunnable;
	/**
	 * Written by the download thread and read by the UI runnable posted after it; a failed
	 * download leaves the previous value in place.
	 */
	List<JogosModel> getListJogosModelUsuario;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash);
		// A chat push opens ChatActivity on top, while the dashboard below is still built as
		// usual.
		checkForChatMessage();
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action_logo);
		txtPontos = (TextView) findViewById(R.id.txtEstrela);
		txtMoeda = (TextView) findViewById(R.id.txtMoeda);
		ImageView imageView = (ImageView) findViewById(R.id.imgProfile);
		Button btNovoJogo = (Button) findViewById(R.id.btNovoJogo);
		levelText = (TextView) findViewById(R.id.levelText);
		nextLevelText = (TextView) findViewById(R.id.nextLevelText);
		expText = (TextView) findViewById(R.id.expText);
		
		armazenamento = new Armazenamento();
		uiHelper = new UiLifecycleHelper(this, null);
		// Forwarding the saved state lets the helper restore its session state.
		uiHelper.onCreate(savedInstanceState);
		loadAd();

		savedInstanceStateResume = savedInstanceState;
		// This dialog stays up until the first gerarListas pass finishes and dismisses it.
		loadProgressDialog();
		swipeView = (CustomSwipeRefreshLayout) findViewById(R.id.swipe);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		swipeView.setView(scrollView);
		swipeView.setColorScheme(android.R.color.holo_blue_dark,
		        android.R.color.holo_blue_light,
		        android.R.color.holo_green_light,
		        android.R.color.holo_green_light);
		// A pull refresh rebuilds the lists without cancelling old games; gerarListas stops the
		// spinner when it is done.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				swipeView.setRefreshing(true);
				gerarListas(false);
			}
		});
	
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>QuiZapp</font>"));
		ab.setDisplayHomeAsUpEnabled(false);
		// Must run before the lines below, because they read usuarioModel.
		getLocalUser();

		Log.w("ID DO USER ",usuarioModel.getId()+" ID");
		PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(usuarioModel);
		try{
			// Failures are ignored so that a bad image URL cannot stop the rest of onCreate; the
			// placeholder shows until the image loads.
			Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imageView);
		}catch(Exception e){}
		
		if (usuarioModel != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						// The server copy replaces the whole model, so the local last-share date
						// is kept and copied back; the daily share reward depends on it.
						String ultimoCompartilhamento = usuarioModel.getUltimoCompartilhamento();
						usuarioModel = Downloader.getUsuarioDoServerById(usuarioModel.getId());
						usuarioModel.setUltimoCompartilhamento(ultimoCompartilhamento);
						armazenamento.salvarUsuario(usuarioModel, getBaseContext());
					}catch(Exception e){
						SmarterLogMAKER.w("Erro tentando pegar usuario do servidor na dashActivity");
					}
					// Runs even when the fetch failed, re-reading whichever user is stored: the
					// server copy if it was saved, otherwise the local one.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							try{
								usuarioModel = armazenamento.getUsuario(getBaseContext());
								txtPontos.setText(usuarioModel.getPontos());
								txtMoeda.setText(usuarioModel.getMoedas());
								levelText.setText("Level "+usuarioModel.getLevel());
								// A level of "3" gives the label "Level 4"; a level that is not
								// numeric throws, and the catch shows Level 0 and Level 1 instead.
								String level = String.valueOf(Integer.parseInt(usuarioModel.getLevel()) + 1);
								int nextLevel = LevelPoints.getPontosToNextLevel(usuarioModel);
								nextLevelText.setText("Level "+level);
								expText.setText(usuarioModel.getExp()+"/"+nextLevel);
								ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
								progressBar.setProgress(usuarioModel.getLevelPercentage());
								
							}catch(Exception e){
								levelText.setText("Level 0");
								nextLevelText.setText("Level 1");
							}
							// Only this first build passes true, so stale games are cancelled once
							// per creation.
							gerarListas(true);
							
						}
					});
				}
			}).start();	
			// Only set here; onResume later writes to the same view.
			txtNome = (TextView) findViewById(R.id.txtNome);
			txtNome.setText(usuarioModel.getNome());
			btNovoJogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent();
					 intent.setClass(DashActivity.this, ChooseOpponentActivity.class);
					 startActivity(intent);
				}
			});
		}
	}

	private void loadAd() {
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .build();

		adView.loadAd(adRequest);
		
	}

	/**
	 * Forwards the message only when the extras hold both "message" and "sender_id" and the
	 * message contains "disse:".
	 */
	private void checkForChatMessage() {
		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().containsKey("message")
			&& getIntent().getExtras().containsKey("sender_id")
			&& getIntent().getExtras().getString("message").contains("disse:")){
				Intent intent = new Intent();
				intent.putExtra("message",getIntent().getExtras().getString("message"));
				intent.putExtra("sender_id",getIntent().getExtras().getString("sender_id"));
				intent.setClass(this, ChatActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Reads the stored user into usuarioModel and builds usuarioJson from its id, image and name,
	 * plus fixed literal values for the other fields.
	 */
	private void getLocalUser() {
		 
		usuarioModel= armazenamento.getUsuario(this);
		usuarioJson = new JsonObject();
		usuarioJson.addProperty("id", usuarioModel.getId());
		usuarioJson.addProperty("avatar", usuarioModel.getUrl_imagem());
		usuarioJson.addProperty("nome", usuarioModel.getNome());
		usuarioJson.addProperty("email", "jogador@example.com");
		usuarioJson.addProperty("sexo", "masculino");
		usuarioJson.addProperty("idFacebook", "000000000000000");
		usuarioJson.addProperty("tipoConta", "facebook");
		usuarioJson.addProperty("dataNascimento", "01/02/1989");
	}
	
	/**
	 * The flag picks the path: true sends the games through deleteOldGames first, false goes
	 * straight to gerarListasJogos.
	 */
	private void gerarListas(final boolean deleteOldGames){
		Thread  t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					usuarioModel = armazenamento.getUsuario(getBaseContext());
					// If either call throws, the UI runnable below still runs with whatever values
					// the fields already hold.
					getListJogosModelUsuario = Downloader.getListJogosModel(getBaseContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try{
							txtMoeda.setText(usuarioModel.getMoedas());
							txtPontos.setText(usuarioModel.getPontos());
							if (!deleteOldGames) {
								gerarListasJogos(usuarioModel, getListJogosModelUsuario);
							} else {
								deleteOldGames(usuarioModel, getListJogosModelUsuario);
							}
						}catch(Exception e){
						}
						// These follow the try block, so the dialog and the swipe spinner are
						// cleared even when building the lists fails.
						pdialog.dismiss();
						swipeView.setRefreshing(false);
					}
				});
			}

		});
		t.start();
	}
	
	/**
	 * A game whose modified date is 5 or more days old is cancelled on the server and left out of
	 * the lists. A 4-day-old game is kept. Each cancel call runs on a thread of its own, off the UI
	 * thread that calls this method.
	 */
	private void deleteOldGames(UsuariosModel usuarioModel,
			List<JogosModel> jogosDoUsario) {
		List<JogosModel> jogosRecentes = new ArrayList<JogosModel>();
		for (final JogosModel jogoModel : jogosDoUsario) {
			Log.w("data data","data "+jogoModel.getModified().toString()+"  ");
			Log.w("diferenca data",""+DateDifferenceUtil.betweenDays(jogoModel.getModified().toString()));
			if (DateDifferenceUtil.betweenDays(jogoModel.getModified()) >= 5) {
				new Thread(new Runnable() {
					public void run() {
						String done = Downloader.cancelarJogoModel(getBaseContext(), jogoModel);
						Log.w("DELETANDO JOGO"+jogoModel.getId(),done);
					}
				}).start();
			} else {
				jogosRecentes.add(jogoModel);
			}
			
		}
		gerarListasJogos(usuarioModel, jogosRecentes);
	}


	/**
	 * A game whose situacao equals the user's id goes to the first list whatever its status. Any
	 * other game goes to the second list only when statusJogo is neither "0" nor "-1". For
	 * example, with user id "7", a game with situacao "9" and status "0" is dropped from both
	 * lists.
	 */
	private void gerarListasJogos(final UsuariosModel usuarioModel, List<JogosModel> getListJogosModelUsuario) {
		
		List<JogosModel> listaFiltradaTodosJogosAbertos = new ArrayList<JogosModel>();
		
		//separa as listas de jogos filtrados e sem filtro
		final List<JogosModel> listJogosModelUsuario = new ArrayList<JogosModel>();
		final List<JogosModel> listJogosModelOponente = new ArrayList<JogosModel>();
		for (JogosModel jogo : getListJogosModelUsuario) {
			if(jogo.getSituacao().equals(usuarioModel.getId())){
				listJogosModelUsuario.add(jogo);
				listaFiltradaTodosJogosAbertos.add(jogo);
				
			}else{
				if(!jogo.getStatusJogo().equals("0") && !jogo.getStatusJogo().equals("-1")){
					listJogosModelOponente.add(jogo);
					listaFiltradaTodosJogosAbertos.add(jogo);
				}
			}
		}
		
		// The combined list of both kept groups, in download order, is handed to
		// PutExtra.setListModelUsuario.
		PutExtra.setListModelUsuario(listaFiltradaTodosJogosAbertos);
		
		// Views are looked up and adapters rebuilt on every refresh, so the click handlers always
		// index the lists built in this call.
		twv = (TwoWayView)findViewById(R.id.twowayview);
		oponenteAdapter = new OponenteAdapter(this, listJogosModelUsuario);
		twv.setAdapter(oponenteAdapter);
		
		twv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The click shows a dialog, then starts ResultActivity from a worker thread, and
				// dismisses the dialog back on the UI thread.
				loadProgressDialog();
				new Thread(new Runnable() {
					public void run() {
						try{
							JogosModel jogosModel = listJogosModelUsuario.get(position);
							Intent intent = new Intent();
							intent.setClass(DashActivity.this, ResultActivity.class);
							intent.putExtra("idJogo", jogosModel.getId());
							intent.putExtra("idOponente", jogosModel.getUsuariosModel().getId());
							// Stops the periodic loop before leaving the screen; onResume sets it
							// back to true and starts a new loop.
							rodandoThread = false;
							startActivity(intent);				
						}catch(Exception e){
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pdialog.dismiss();				
							}
						});
					}
				}).start();
				
			}
 
		});
		
		
		twvOponente = (TwoWayView)findViewById(R.id.twowayviewOponente);
		oponenteAdapterContra = new OponenteAdapter(this, listJogosModelOponente);
		twvOponente.setAdapter(oponenteAdapterContra);
		
		twvOponente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				loadProgressDialog();
				new Thread(new Runnable() {
					public void run() {
						try{
							JogosModel jogosModel = listJogosModelOponente.get(position);
							Intent intent = new Intent();
							intent.setClass(DashActivity.this, ResultActivity.class);
							intent.putExtra("idJogo", jogosModel.getId());
							intent.putExtra("idOponente", jogosModel.getUsuariosModel().getId());
							// Only games from the second list pass statusBotao as false to
							// ResultActivity.
							intent.putExtra("statusBotao", false);
							rodandoThread = false;
							startActivity(intent);				
						}catch(Exception e){
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								pdialog.dismiss();				
							}
						});
					}
				}).start();
			}
		});
		
		twvOponente.setOnScrollListener(new TwoWayView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(TwoWayView view, int scrollState) {
			}
			
			@Override
			public void onScroll(TwoWayView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll event cancels the pending refresh and posts a new one, so the
				// refresh runs ten seconds after the last scroll event.
				scrollingOponente = true;
				try{
					// Interrupting only wakes the loop from its sleep early. The loop keeps
					// running while rodandoThread is true and no newer loop has started.
					getListsThread.interrupt();
				}catch(Exception e){}
				if (handlerone != null && getListOnScrollRunnable != null) {
					handlerone.removeCallbacks(getListOnScrollRunnable);
				} else {
					// Also reached when the handler exists but no refresh has been posted yet,
					// which replaces the handler with a new one.
					handlerone = new Handler();
				}
				getListOnScrollRunnable = new Runnable() {
					@Override
					public void run() {
						SmarterLogMAKER.w("ON SCROLL UPDATE");
						armazenamento.getUsuario(getBaseContext());
						gerarListas(false);
						scrollingOponente = false;
						// Starts a new periodic loop once the delayed refresh has run; the one
						// before ends after its sleep.
						setGetListThread();
					}
				};
				handlerone.postDelayed(getListOnScrollRunnable, 10000);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dash, menu);
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding the result lets the helper resolve a pending share dialog; success and error
	    // are only logged.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for unhandled item ids, so only the four listed menu items are reported as
		// consumed.
		boolean retorno = false;
		Intent intent = new Intent();	
		
		switch (item.getItemId()) {
		case  R.id.shareFacebook:
			
			// Uses the native share dialog when the installed app can present it; otherwise it
			// falls back to a web feed dialog on the active session.
			boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(getApplicationContext(),
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

					if (canPresentShareDialog) {
						// Publish the post using the Share Dialog
						try{
							FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
									.setCaption("QuiZapp android")
									.setDescription("Baixe agora o QuiZapp e venha jogar contra mim")
									.setLink("https://play.google.com/store/apps/details?id=br.com.cyroto.quizapp") 
									.build();
							uiHelper.trackPendingDialogCall(shareDialog.present());
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "Houve um erro, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
						}

					} else {
						// Fallback: publish the post using the Feed Dialog
						try{
							Bundle params = new Bundle();
							params.putString("caption", "QuiZapp android");
							params.putString("description", "Baixe agora o QuiZapp e venha jogar contra mim");
							params.putString("link", "https://play.google.com/store/apps/details?id=br.com.cyroto.quizapp");
							WebDialog feedDialog = (
									new WebDialog.FeedDialogBuilder(this,Session.getActiveSession(),
											params)).build();
							feedDialog.show();
						}catch(Exception e){
							Toast.makeText(getApplicationContext(), "Houve um erro, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
						}

					}

		
			retorno = true;
			break;
		case R.id.share:
			// Dates are compared as dd/MM/yyyy strings, so the coin reward is granted at most once
			// per calendar day. A second share on the same day finds equal strings and earns
			// nothing.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date();
			String dataHoje = dateFormat.format(date);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Baixe agora o QuiZapp e venha jogar contra mim. https://play.google.com/store/apps/details?id=br.com.cyroto.quizapp");
			startActivity(Intent.createChooser(sharingIntent, "Compartilhar"));
			if(!dataHoje.equals(usuarioModel.getUltimoCompartilhamento())){
				// The date is stored on the UI thread before the worker starts, so a quick second
				// tap on the same day already skips the reward.
				usuarioModel.setUltimoCompartilhamento(dataHoje);
				final int moedasGanhas = Business.compartilhou();
				// The coins go to the server off the UI thread.
				new Thread(new Runnable() {
					public void run() {
						usuarioModel = Business.calcularMoedas(moedasGanhas,usuarioModel);
						armazenamento.salvarUsuario(usuarioModel, getBaseContext());
					}
				}).start();
			}
			retorno = true;
			break;
		case R.id.ranking:
			intent.setClass(this, RankingActivity.class);
			loadProgressDialog();
			startActivity(intent);			
			retorno = true;
			break;
		case R.id.configuracoes:
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			retorno = true;
			break;
		default:
			break;
		}
		
		
		return retorno;
	}
	
	/**
	 * Builds and shows a new dialog on each call; it is cancelable, so the back key can close it
	 * early.
	 */
	private void loadProgressDialog(){
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Carregando ....");
		pdialog.show();		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Reads the stored user again, because other screens may have changed coins or points
		// while this one was paused.
		UsuariosModel usuariosModel =  armazenamento.getUsuario(getBaseContext());
		if (usuariosModel != null) {
			txtMoeda.setText(usuariosModel.getMoedas());
			txtPontos.setText(usuariosModel.getPontos());
			txtNome.setText(usuariosModel.getNome());
			gerarListas(false);
		}
		// Must be set before setGetListThread; otherwise the new loop would find it false and exit
		// at once.
		rodandoThread = true;
		if(pdialog != null){
		}
		setGetListThread();
		try{
			
			// Uses the usuarioModel field rather than the fresh local copy; if the level is
			// missing or not numeric, the catch leaves the previous labels.
			levelText.setText("Level "+usuarioModel.getLevel());
			String level = String.valueOf(Integer.parseInt(usuarioModel.getLevel()) + 1);
			int nextLevel = LevelPoints.getPontosToNextLevel(usuarioModel);
			nextLevelText.setText("Level "+level);
			expText.setText(usuarioModel.getExp()+"/"+nextLevel);
		}catch(Exception e){}
	}
	
	static Bundle savedInstanceStateResume;
	
	/**
	 * Starts a new loop thread on each call; a loop ends once a newer one has started.
	 * rodandoThread and the newest loop are checked only before each sleep, so one more refresh
	 * can follow after either changes.
	 */
	private void setGetListThread(){
		getListsThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(rodandoThread && getListsThread == Thread.currentThread()){
					// The loop waits 1000 × 10 = 10,000 ms, ten seconds, between refreshes.
					int gerarEmMinuto = 1000 * 10;
					try {
						// An interrupt only cuts the sleep short; the refresh below is still
						// posted before the loop condition is checked again.
						Thread.sleep(gerarEmMinuto);	
					} catch (InterruptedException e) {}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Skipped while a scroll-triggered refresh is pending, so the list
							// does not change under the user's finger.
							if (!scrollingOponente) {
								SmarterLogMAKER.w("atualizando oponentes");
								gerarListas(false);
							}
						}
					});
				}
			}
		});
		getListsThread.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Clearing the flag and interrupting the sleep make the loop finish its current pass
        // without waiting the full ten seconds.
        rodandoThread = false;
        getListsThread.interrupt();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded last, after the activity's own teardown, so the helper can release what it
        // tracked.
        uiHelper.onDestroy();
       
    }
	
	
}

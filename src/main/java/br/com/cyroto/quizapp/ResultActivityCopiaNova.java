/*
 * Shows the result board of a two-player quiz game and sends the player on to the next step.
 * Background threads download the opponent's profile, the game's plays, the questions of the last
 * round read and the game record. GerarEstrelas turns the plays into per-round star rows and round
 * scores, writing the score, round and question-id fields it shares with the activity. Back on the
 * UI thread the board is filled, the play button is enabled or disabled, and after round 5 the
 * end-of-game dialog is shown. Refreshing restarts the screen; playing opens QuestionActivity or
 * ChooseThemeActivity; quitting reports the game and closes.
 */
package br.com.cyroto.quizapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.quizapp.adapters.ResultAdapter;
import br.com.cyroto.quizapp.adapters.ResultRoundAdapter;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.EstrelasModel;
import br.com.cyroto.quizapp.models.JogadasModel;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.utils.OponenteModelPutExtra;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ResultActivityCopiaNova extends ActionBarActivity {

	/**
	 * Question ids of the last round read by GerarEstrelas.invoke; they stay empty when no round
	 * was read, and they select the questions passed on to QuestionActivity.
	 */
	String idPergunta1 = "";
	String idPergunta2 = "";
	String idPergunta3 = "";

	/**
	 * Round id of the last round read; it starts at "0", so round parses to 0 for a game with no
	 * plays.
	 */
	String roundString = "0";
	int round;

	/**
	 * Rounds won by each side, rebuilt from zero on each invoke; gerarListView may swap them so
	 * placarUsuario belongs to the signed-in user.
	 */
	int placarUsuario = 0;
	int placarOponente = 0;

	/**
	 * Plays downloaded for the game, read three rows per round; it stays null until invoke
	 * returns, which the UI step uses as its success test.
	 */
	List<JogadasModel> listaJogadas;

	String idJogo;
	String idOponente;
	EstrelasModel roudsOponente;
	EstrelasModel roudsUsuario;

	Boolean statusBotao;

	ProgressDialog pdialog;
	Bitmap img;
	ListView listViewRound;

	ImageButton btJogar;

	JSONArray jsonArray;

	ListView listviewUsuario;
	ResultAdapter resultAdapter;
	List<String> listRounds;

	ListView listviewOponente;
	ResultAdapter resultAdapterOponente;

	Armazenamento armazenamento;
	UsuariosModel usuarioModel;

	JogosModel jogosModel;
	UsuariosModel oponenteModel;
	SwipeRefreshLayout swipeView;
	boolean ganhou;
	boolean desistiu;


	TextView txtUsuarioPlacarRound;
	TextView txtOponentePlacarRound;

	/**
	 * Star rows per round, one EstrelasModel per round; after invoke the *Final fields below hold
	 * these same list objects, padded to round 5.
	 */
	List<EstrelasModel> roundsUsuarios;
	List<EstrelasModel> roundsOponente;
	
	List<EstrelasModel> roundsUsuariosFinal;
	List<EstrelasModel> roundsOponenteFinal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>Resultados</font>"));
		ab.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		// The game id and opponent id drive every download and every screen this one opens.
		idJogo = intent.getStringExtra("idJogo");
		idOponente = intent.getStringExtra("idOponente");
		statusBotao = intent.getBooleanExtra("statusBotao", true);

		armazenamento = new Armazenamento();
		usuarioModel = armazenamento.getUsuario(this);

		txtUsuarioPlacarRound = (TextView) findViewById(R.id.txtUsuarioPlacarRound);
		txtOponentePlacarRound = (TextView) findViewById(R.id.txtOponentePlacarRound);

		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeView.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
		// Pulling to refresh reloads by starting a new copy of this screen with the same game and
		// finishing this one.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeView.setRefreshing(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Intent intent = new Intent();
							intent.setClass(ResultActivityCopiaNova.this, ResultActivityCopiaNova.class);
							intent.putExtra("idJogo", idJogo);
							intent.putExtra("idOponente", idOponente);
							intent.putExtra("statusBotao", false);
							startActivity(intent);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// Same restart as pull-to-refresh, with a progress dialog shown first; onDestroy dismisses
		// it when this screen finishes.
		ImageButton btAtualizar = (ImageButton) findViewById(R.id.btAtualizar);
		btAtualizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
				finish();
				Intent intent = new Intent();
				intent.setClass(ResultActivityCopiaNova.this, ResultActivityCopiaNova.class);
				intent.putExtra("idJogo", idJogo);
				intent.putExtra("idOponente", idOponente);
				intent.putExtra("statusBotao", false);
				startActivity(intent);
			}
		});

		if (usuarioModel != null) {
			ImageView imageView = (ImageView) findViewById(R.id.imageProfile);
			Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image)
					.into(imageView);

			TextView txtNome = (TextView) findViewById(R.id.nomeProfile);
			txtNome.setText(usuarioModel.getNome());
		}

		// If the opponent cannot be downloaded, oponenteModel stays null and the opponent header
		// is left as laid out.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					oponenteModel = Downloader.getUsuarioDoServerById(idOponente);
				} catch (Exception e) {
					e.printStackTrace();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (oponenteModel != null) {
							ImageView imageView = (ImageView) findViewById(R.id.imageOponente);
							Picasso.with(getBaseContext()).load(oponenteModel.getUrl_imagem())
									.placeholder(R.drawable.icon_no_image).into(imageView);

							TextView txtNomeOponente = (TextView) findViewById(R.id.nomeOponente);
							txtNomeOponente.setText(oponenteModel.getNome());
						}
					}
				});
			}
		}).start();
				
				

		// The plays, the last round's questions and the game are downloaded off the UI thread, and the
		// board is built on it once all of them are in.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					roundsUsuarios = new ArrayList<EstrelasModel>();
					roundsOponente = new ArrayList<EstrelasModel>();
					// The two lists are filled in place by invoke; its results reach the fields
					// only after it returns, and the game record is fetched only when invoke did
					// not throw.
					GerarEstrelas gerarEstrelas = new GerarEstrelas(roundString, roundsUsuarios, roundsOponente).invoke();
					btJogar = gerarEstrelas.getBtJogar();
					roundsUsuariosFinal = gerarEstrelas.getRoundsUsuariosFinal();
					roundsOponenteFinal = gerarEstrelas.getRoundsOponenteFinal();
					jsonArray = gerarEstrelas.getJsonArray();
					listaJogadas = gerarEstrelas.getListaJogadas();
					listRounds = gerarEstrelas.getListRounds();
					jogosModel = Downloader.getGame(idJogo);
				} catch (Exception e) {
					SmarterLogMAKER.e("Erro: " + e.toString());
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// listaJogadas is set only once the rounds are built, so after a failed
						// download it is still null: the board stays empty and refresh tries again.
						if (listaJogadas == null) {
							return;
						}

						// Built before the result below, because gerarListView may swap the two
						// scores that chamarResultado reads.
						gerarListView();
						
						txtUsuarioPlacarRound.setText(String.valueOf(placarUsuario));
						txtOponentePlacarRound.setText(String.valueOf(placarOponente));

						// Play is enabled only when the game's situacao equals the signed-in user's id;
						// a game that could not be read leaves it disabled.
						if (jogosModel == null || !jogosModel.getSituacao().equals(usuarioModel.getId())) {
							desabilitarJogada(btJogar);
						} else {
							habilitarJogada(btJogar);
						}

						// After round 5, the result is shown only when neither side has "A" as that
						// round's first star, meaning both have answered its first question. Each
						// player sees it, and is credited, once: the first to see it sets the status
						// to "0" and the turn to the other, who finds the status "0" with the turn
						// and sets both to "0".
						if (round == 5 && jogosModel != null && (!jogosModel.getStatusJogo().equals("0")
								|| jogosModel.getSituacao().equals(usuarioModel.getId()))) {
							// round - 1 indexes the fifth row; because either side's "A" blocks
							// the result, it does not matter which column holds the signed-in
							// user.
							String estrelaUsuario = roundsUsuariosFinal.get(round - 1).getEstrela1();
							String estrelaOponente = roundsOponenteFinal.get(round - 1).getEstrela1();

							if (estrelaUsuario.equals("A") || estrelaOponente.equals("A")){}else{
							
									chamarResultado();
									// A status other than "0" reports the result with the opponent id;
									// status "0" reports it with "0". Sent off the UI thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (!jogosModel.getStatusJogo().equals("0") && !jogosModel.getStatusJogo().equals("0")) {
												Downloader.atualizarResultadoGame(idJogo, idOponente, "0");
											}else{
												Downloader.atualizarResultadoGame(idJogo, "0", "0");
											}
										}
									}).start();
									// The game is over, so play stays disabled once the result is
									// shown.
									desabilitarJogada(btJogar);
							
							}
						}

						// The listener is set only after a successful load; disabling the button
						// first keeps a second tap from opening the next screen twice.
						btJogar.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								btJogar.setEnabled(false);
								load();
								controleRound(roundsUsuariosFinal, roundsOponenteFinal, jsonArray, jogosModel);
							}
						});
					}
				});
			}
		}).start();

		ImageButton btDesistir = (ImageButton) findViewById(R.id.btDesistir);
		btDesistir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callDesistir();
			}
		});
	}

	/**
	 * Asks for confirmation; only "Sim" reports the game and closes the screen, while "Não" just
	 * closes the dialog.
	 */
	private void callDesistir() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmação");
		String mensagem = "Você tem certeza que quer desistir?";
		builder.setMessage(mensagem);

		builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Quitting reports "-1" and "2" for the game (off the UI thread, where the platform
				// refuses network calls) and closes the screen without the result dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Downloader.atualizarResultadoGame(idJogo, "-1", "2");
					}
				}).start();
				finish();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The outcome comes from comparing the two round scores, so it must run after gerarListView
	 * has oriented them. For example, 3 against 2 gives 'g' with the Business win amounts on a
	 * green background; a 2–2 tie gives 'e' with the tie amounts, also green; a lower score gives
	 * 'p' in red.
	 */
	private void chamarResultado() {

		desistiu = false;
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_result);

		TextView txtFrase = (TextView) dialog.findViewById(R.id.txtFrase);
		TextView txtPontosPartida = (TextView) dialog.findViewById(R.id.txtPontosPartida);
		TextView txtMoedasPartida = (TextView) dialog.findViewById(R.id.txtMoedasPartida);
		TextView txtMoedas = (TextView) dialog.findViewById(R.id.txtMoedasAntigas);
		// The stored totals from before this game are shown next to what this game adds.
		txtMoedas.setText(usuarioModel.getMoedas());
		TextView txtPontos = (TextView) dialog.findViewById(R.id.txtPontosAntigos);
		txtPontos.setText(usuarioModel.getPontos());
		ImageView imgMascara = (ImageView) dialog.findViewById(R.id.imgMascara);
		TextView txtTotal = (TextView) dialog.findViewById(R.id.txtTotal);

		char statusJogo;

		if (placarUsuario > placarOponente ) {
			statusJogo = 'g';
		} else if (placarUsuario < placarOponente ) {
			statusJogo = 'p';
		} else {
			statusJogo = 'e';
		}

		int pontos = 0;
		int moedas = 0;
		int color = 0;

		switch (statusJogo) {
		case 'g':
			txtFrase.setText("VOCÊ VENCEU");
			color = Color.rgb(71, 133, 70);
			pontos = Business.ganhouJogoPontos();
			moedas = Business.ganhouJogoMoedas();
			txtPontosPartida.setText("+" + pontos);
			txtMoedasPartida.setText("+" + moedas);
			imgMascara.setImageResource(R.drawable.mascara_venceu);
			break;
		case 'e':
			txtFrase.setText("EMPATE");
			color = Color.rgb(71, 133, 70);
			pontos = Business.empatouJogoPontos();
			moedas = Business.empatouJogoMoedas();
			txtPontosPartida.setText("+" + pontos);
			txtMoedasPartida.setText("+" + moedas);
			imgMascara.setImageResource(R.drawable.mascara_venceu);
			break;
		case 'p':
			txtFrase.setText("VOCÊ PERDEU");
			color = Color.rgb(176, 28, 28);
			pontos = Business.perdeuJogoPontos();
			moedas = Business.perdeuJogoMoedas();
			txtPontosPartida.setText("+" + pontos);
			txtMoedasPartida.setText("+" + moedas);
			imgMascara.setImageResource(R.drawable.mascara_perdeu);
			break;
		case 'd':
			txtFrase.setText("VOCÊ DESISTIU");
			color = Color.rgb(176, 28, 28);
			pontos = Business.desistiuJogoPontos();
			moedas = Business.desistiuJogoMoedas();
			txtPontosPartida.setText("-" + pontos);
			txtMoedasPartida.setText("-" + moedas);
			txtPontosPartida.setTextColor(color);
			txtMoedasPartida.setTextColor(color);
			txtTotal.setTextColor(color);
			imgMascara.setImageResource(R.drawable.mascara_perdeu);
			break;
		default:
			break;
		}

		// Saved before the totals are shown, so the stored user and the dialog agree. Both send the
		// server an update, so they run off the UI thread and the totals follow on it.
		final int pontosGanhos = pontos, moedasGanhas = moedas;
		new Thread(new Runnable() {
			@Override
			public void run() {
				usuarioModel = Business.calcularPontoMoedasJogo(usuarioModel, pontosGanhos, moedasGanhas);
				armazenamento.salvarUsuario(usuarioModel, ResultActivityCopiaNova.this);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView txtTotalMoedas = (TextView) dialog.findViewById(R.id.txtTotalMoedas);
						txtTotalMoedas.setText(usuarioModel.getMoedas());
						TextView txtTotalPontos = (TextView) dialog.findViewById(R.id.txtTotalPontos);
						txtTotalPontos.setText(usuarioModel.getPontos());
					}
				});
			}
		}).start();

		txtFrase.setTextColor(color);

		LinearLayout llCor = (LinearLayout) dialog.findViewById(R.id.llBackgroundCor);
		llCor.setBackgroundColor(color);

		ImageView imgUsuario = (ImageView) dialog.findViewById(R.id.imgUsuarioProfile);
		Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image)
				.into(imgUsuario);

		TextView txtNome = (TextView) dialog.findViewById(R.id.txtNomeUsuario);
		txtNome.setText(usuarioModel.getNome());

		Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
		// Closing the dialog also closes the screen, since the finished game has nothing left to
		// play.
		btFecha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * invoke builds the rows and scores from the view of the user in the first play row; when that
	 * user is the opponent, the scores and lists are swapped here so the left column is the
	 * signed-in user. For example, invoke's placarUsuario 2 and placarOponente 1 become 1 and 2.
	 * With no plays both lists hold only "A" padding and the score is 0–0.
	 */
	private void gerarListView() {

		if (listaJogadas.size() > 0) {
			if (!listaJogadas.get(0).getUsuario_id().equals(idOponente)) {
				resultAdapter = new ResultAdapter(this, roundsUsuarios);
				resultAdapterOponente = new ResultAdapter(this, roundsOponente);
			} else {
				int aux = placarUsuario;
				placarUsuario = placarOponente;
				placarOponente = aux;
				resultAdapter = new ResultAdapter(this, roundsOponente);
				resultAdapterOponente = new ResultAdapter(this, roundsUsuarios);
			}
		} else {
			resultAdapter = new ResultAdapter(this, roundsUsuarios);
			resultAdapterOponente = new ResultAdapter(this, roundsOponente);
		}

		listviewUsuario = (ListView) findViewById(R.id.lvUsuario);
		listviewUsuario.setAdapter(resultAdapter);

		listViewRound = (ListView) findViewById(R.id.lvRound);
		// The middle column shows the five round labels built in invoke, aligned with the two star
		// columns.
		ResultRoundAdapter adapterRound = new ResultRoundAdapter(this, listRounds);
		listViewRound.setAdapter(adapterRound);

		listviewOponente = (ListView) findViewById(R.id.lvOponente);
		listviewOponente.setAdapter(resultAdapterOponente);

	}

	private void desabilitarJogada(ImageButton btJogar) {
		btJogar.setEnabled(false);
		btJogar.setBackgroundResource(R.drawable.jogar_desabilitado);
	}

	private void habilitarJogada(ImageButton btJogar) {
		btJogar.setEnabled(true);
		btJogar.setBackgroundResource(R.drawable.jogar_habilitado);
	}

	/**
	 * With round 0 no play exists yet, so a new round always starts. Otherwise, an "A" as the
	 * current round's first star on either side means the round is unfinished, and
	 * QuestionActivity reopens it with the downloaded questions. A round that both sides have
	 * begun leads to a new round.
	 */
	private void controleRound(List<EstrelasModel> roundsUsuariosFinal, 
			List<EstrelasModel> roundsOponenteFinal, 
			JSONArray jsonArray,
			JogosModel jogosModel) {

		if (round == 0) {
			String estrelaUsuario = roundsUsuariosFinal.get(round).getEstrela1();
			String estrelaOponente = roundsOponenteFinal.get(round).getEstrela1();
			
				chamarRoundNovo();
		} else {
			String estrelaUsuario = roundsUsuariosFinal.get(round - 1).getEstrela1();
			String estrelaOponente = roundsOponenteFinal.get(round - 1).getEstrela1();

			if (estrelaUsuario.equals("A") || estrelaOponente.equals("A")) {
				Intent intent = new Intent();
				intent.setClass(this, QuestionActivity.class);
				intent.putExtra("idJogo", idJogo);
				intent.putExtra("idOponente", idOponente);
				intent.putExtra("perguntasJSON", jsonArray.toString());
				intent.putExtra("round", round);
				// The opponent's profile reaches QuestionActivity through OponenteModelPutExtra
				// rather than through the intent.
				OponenteModelPutExtra.setOponente(oponenteModel);
				finish();
				startActivity(intent);
			} else {
				chamarRoundNovo();
			}

		}

	}

	/**
	 * round is raised before it is sent, so after round 2 is complete ChooseThemeActivity receives
	 * 3.
	 */
	private void chamarRoundNovo() {
		round++;
		Intent intent = new Intent();
		intent.setClass(this, ChooseThemeActivity.class);
		intent.putExtra("idJogo", idJogo);
		intent.putExtra("idOponente", idOponente);
		intent.putExtra("round", round);

		finish();
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();

		return true;
	}

	/**
	 * The dialog is kept in pdialog so onDestroy can dismiss it when this screen is finished while
	 * it shows.
	 */
	private void load() {
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		pdialog.show();
	}

	@Override
	protected void onDestroy() {
		// Refresh and play finish the screen while load()'s progress dialog still shows.
		if (pdialog != null) {
			pdialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the download thread. Besides its own fields it writes the activity's score, round
	 * and question-id fields, and it fills the two lists it is given in place.
	 */
	private class GerarEstrelas {
		private JSONArray jsonArray;
		private List<String> listRounds;
		private ImageButton btJogar;
		private String roundString;
		private List<EstrelasModel> roundsUsuarios;
		private List<EstrelasModel> roundsOponente;
		private List<JogadasModel> listaJogadas;
		
		private List<EstrelasModel> roundsUsuariosFinal;
		private List<EstrelasModel> roundsOponenteFinal;

		public GerarEstrelas(String roundString, List<EstrelasModel> roundsUsuarios,
				List<EstrelasModel> roundsOponente) {
			super();
			this.roundString = roundString;
			this.roundsUsuarios = roundsUsuarios;
			this.roundsOponente = roundsOponente;
			
		}

		public List<JogadasModel> getListaJogadas() {
			return listaJogadas;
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
		 * Downloads the plays, scores each round and pads the star rows to five; the question
		 * download uses the ids of the last round read.
		 */
		public GerarEstrelas invoke() {
			listaJogadas = new ArrayList<JogadasModel>();
			listaJogadas = Downloader.downloadResultadoGame(idJogo);
			placarUsuario = 0;
			placarOponente = 0;
			int pulouUsuario = 0;
			int pulouOponente = 0;
			
			// A row whose round id differs from the last one read opens a round made of it and the
			// next two rows, and roundString then takes the third row's id. Rows that repeat that
			// id are passed over. A round with fewer than three rows left makes get(i + 2) throw,
			// and the caller catches it.
			for (int i = 0; listaJogadas.size() > i; i++) {

				if (!listaJogadas.get(i).getRound_id().equals(roundString)) {
					roudsUsuario = new EstrelasModel();
					roudsOponente = new EstrelasModel();
					int valorUsuario = 0, valorOponente = 0;
					// The skip totals are kept for the first row's user and the other side; a round
					// made by the other user has its marks in the first column, so the totals are
					// turned to its columns here and back below.
					if (!listaJogadas.get(0).getUsuario_id().equals(listaJogadas.get(i + 2).getUsuario_id())) {
						int aux = pulouUsuario;
						pulouUsuario = pulouOponente;
						pulouOponente = aux;
					}
					
					roudsUsuario.setEstrela1(listaJogadas.get(i).getSt_acerto1());
					roudsOponente.setEstrela1(listaJogadas.get(i).getSt_acerto2());
					idPergunta1 = listaJogadas.get(i).getPergunta_id();

					// "S" marks count as hits for this round only, while "P" marks add to totals
					// kept across all rounds.
					if (roudsUsuario.getEstrela1().equals("S")) valorUsuario++;
					if (roudsOponente.getEstrela1().equals("S")) valorOponente++;
					if (roudsUsuario.getEstrela1().equals("P")) pulouUsuario++;
					if (roudsOponente.getEstrela1().equals("P")) pulouOponente++;
					i++;
					roudsUsuario.setEstrela2(listaJogadas.get(i).getSt_acerto1());
					roudsOponente.setEstrela2(listaJogadas.get(i).getSt_acerto2());
					idPergunta2 = listaJogadas.get(i).getPergunta_id();

					if (roudsUsuario.getEstrela2().equals("S")) valorUsuario++;
					if (roudsOponente.getEstrela2().equals("S")) valorOponente++;
					if (roudsUsuario.getEstrela2().equals("P")) pulouUsuario++;
					if (roudsOponente.getEstrela2().equals("P")) pulouOponente++;
					i++;
					roudsUsuario.setEstrela3(listaJogadas.get(i).getSt_acerto1());
					roudsOponente.setEstrela3(listaJogadas.get(i).getSt_acerto2());
					idPergunta3 = listaJogadas.get(i).getPergunta_id();
					
					if (roudsUsuario.getEstrela3().equals("S")) valorUsuario++;
					if (roudsOponente.getEstrela3().equals("S")) valorOponente++;
					if (roudsUsuario.getEstrela3().equals("P")) pulouUsuario++;
					if (roudsOponente.getEstrela3().equals("P")) pulouOponente++;

					// When the round's third row belongs to a different user than the list's first
					// row, the star columns, the hit counts and the skip totals are swapped, so every
					// round is seen from the first row's user. gerarListView swaps again when that
					// user is the opponent.
					if (!listaJogadas.get(0).getUsuario_id().equals(listaJogadas.get(i).getUsuario_id())) {
						int aux = valorUsuario;
						valorUsuario = valorOponente;
						valorOponente = aux;
						aux = pulouUsuario;
						pulouUsuario = pulouOponente;
						pulouOponente = aux;
						EstrelasModel temp = roudsUsuario;
						roudsUsuario = roudsOponente;
						roudsOponente = temp;
					}

					// The side with more hits takes the round. On equal hits, the side with the
					// larger running "P" total takes it, and equal totals give no point. For
					// example, "S","S","P" against "S","P","P" is 2 hits to 1, so placarUsuario
					// rises by one.
					if (valorUsuario > valorOponente ) placarUsuario++;
					if (valorUsuario < valorOponente ) placarOponente++;
					if (valorUsuario == valorOponente) {
						if (pulouUsuario > pulouOponente) {
							placarUsuario++;
						}else if (pulouUsuario < pulouOponente) {
							placarOponente++;
						}
					}
					
					roundsUsuarios.add(roudsUsuario);
					roundsOponente.add(roudsOponente);
					roundString = listaJogadas.get(i).getRound_id();
				}
			}

			// Fetches the questions of the last round read, which QuestionActivity uses when that
			// round is unfinished.
			jsonArray = Downloader.getJSONPerguntas(idPergunta1, idPergunta2, idPergunta3);

			// round is the id of the last round read; controleRound and the round-5 result check
			// both depend on it.
			round = Integer.parseInt(roundString);
			
			//criar a lista que ira mostra quais sao os rounds
			//pois eh com base ela que vai ser populado.
			listRounds = new ArrayList<String>();
			for (int i = 1; i<=5; i++){
				listRounds.add(i+"º Round");
			}

			String naoJogada = "A";
			// Rounds after the last one read get "A" in all three stars on both sides. For
			// example, with round 2 the rounds 3 to 5 are added, giving five rows to match the
			// five labels.
			for (int i = round + 1; i <= 5; i++) {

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

			// The button is only looked up here; it is changed only later, on the UI thread.
			btJogar = (ImageButton) findViewById(R.id.btJogar);
			return this;
		}
	}
}

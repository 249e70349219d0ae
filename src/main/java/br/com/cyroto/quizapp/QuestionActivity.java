package br.com.cyroto.quizapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.JogadasModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.utils.JogadasModelPutExtra;
import br.com.cyroto.quizapp.utils.MusicPlayer;
import br.com.cyroto.quizapp.utils.OponenteModelPutExtra;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One question of a three-question round. The question index, round and question list come in
 * through the intent, and the timer and coin total are static so they carry across these screens.
 */
public class QuestionActivity extends ActionBarActivity {

	// Tag de log
	private static final String LOG_TAG = "QuiZapp";

	// Controla a thread do cronômetro
	static Boolean run = true;

	// Total de moedas descontadas na partida
	static int totalDescontando;

	// Quem adv à jogar
	String idOponente;
	// idGame
	String idJogo;

	// Nivel atual game
	int round;

	// Casa do array de select / pergunta
	int casaPerguntaArray;

	// Botões de resposta
	Button btResposta01;
	Button btResposta02;
	Button btResposta03;
	Button btResposta04;
	Button btProximaPergunta;

	// Botao Moeda
	Button btRespostaMoeda10;
	Button btRespostaMoeda25;

	// Pegar o item do menu Tempo
	MenuItem itemMenu;

	// Tempo restante em segundos
	int tempo = 23;

	// Player dos efeitos sonoros
	final MusicPlayer mp = new MusicPlayer();

	// Deserialização da lista de perguntas e respostas
	// PerguntasJSON = Array de perguntas vindo da api
	JSONArray perguntasJSON;
	// Perguntas = Model do item do array PerguntasJSON
	PerguntasModel perguntaModel;

	// dizer qual o valor da resposta certa
	int respostaCerta;

	// Caso Jogador escolha tema
	boolean escolheuTema;

	// Diálogo de progresso
	ProgressDialog pdialog;

	// Perfil do usuário no menu
	UsuariosModel usuarioModel;

	// Lista Jogadas
	List<JogadasModel> listaJogadaFiltrada;

	private List<JogadasModel> listaJogadas;

	// Random Select
	int randomNumero = 0;

	// Textos das respostas do oponente
	TextView txtRespostaOponente1, txtRespostaOponente2, txtRespostaOponente3,
			txtRespostaOponente4;

	// Caso o mano queria passar 2 respostas
	int segundaResposta;

	// Ajuda de 25 moedas ativa: permite marcar uma segunda resposta
	Boolean maisDeUmaResposta = false;

	// Moeda atual
	TextView txtMoeda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action_logo);

		// The same loading dialog is shown while moving to the next screen and dismissed just
		// before it starts.
		pdialog = new ProgressDialog(QuestionActivity.this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");

		// Loop até o tempo acabar
		run = true;

		// Amarrar os botões
		btResposta01 = (Button) findViewById(R.id.btPergunta01);
		btResposta02 = (Button) findViewById(R.id.btPergunta02);
		btResposta03 = (Button) findViewById(R.id.btPergunta03);
		btResposta04 = (Button) findViewById(R.id.btPergunta04);
		btProximaPergunta = (Button) findViewById(R.id.btProximaPergunta);

		btProximaPergunta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chamarTela();
			}
		});

		// Amarrar os botões das moedas
		btRespostaMoeda10 = (Button) findViewById(R.id.btMoeda10);
		btRespostaMoeda25 = (Button) findViewById(R.id.btMoeda25);

		// Model de perguntas
		perguntaModel = new PerguntasModel();

		// Recuperar dados da intent
		Intent intent = getIntent();

		// Pegar o ID do oponente
		idOponente = intent.getStringExtra("idOponente");
		// IdGame verificação se o jogador escolheu tema
		escolheuTema = intent.getBooleanExtra("escolheuTema", false);
		// idRound atual do jogo
		round = intent.getIntExtra("round", 0);

		// Objeto de recuperação da memória interna
		final Armazenamento armazenamento = new Armazenamento();
		// Model de Usuarios
		usuarioModel = armazenamento.getUsuario(QuestionActivity.this);

		// Amarrar campos menu
		ImageView imageView = (ImageView) findViewById(R.id.imgProfile);

		// Atualizar o menu
		if (usuarioModel != null) {
			Picasso.with(getBaseContext())
					.load(usuarioModel.getUrl_imagem())
					.placeholder(R.drawable.icon_no_image).into(imageView);

			// NomeUsuario
			TextView txtNome = (TextView) findViewById(R.id.txtNome);
			txtNome.setText(usuarioModel.getNome());

			// Telinha status coins, xp
			TextView txtEstrela = (TextView) findViewById(R.id.txtEstrela);
			txtEstrela.setText(usuarioModel.getPontos());

			txtMoeda = (TextView) findViewById(R.id.txtMoeda);
			txtMoeda.setText(usuarioModel.getMoedas());
		}

		try {
			// Montar o array das perguntas
			perguntasJSON = new JSONArray(
					intent.getStringExtra("perguntasJSON"));

			// Lista com respostas da API dentro do model
			List<PerguntasModel> listaPerguntasModel = Downloader
					.criaListaPerguntasModel(perguntasJSON);
			// Pegar a casa do Array
			casaPerguntaArray = intent.getIntExtra("casaPerguntaArray", 0);

			// Pegar o idGame
			idJogo = intent.getStringExtra("idJogo");

			// Caso o jogador não escolha um tema
			if ((!escolheuTema) && (casaPerguntaArray == 0)) {
				// Atualizar a lista com o recem capturado
				listaJogadas = Downloader.downloadResultadoGame(idJogo);
				// Array para guardar o game e round atual
				listaJogadaFiltrada = new ArrayList<JogadasModel>();
				// Keeps only the plays whose round_id equals the current round, e.g. round 2 keeps
				// entries with "2". This list is built only on the first question and reused by
				// the next two screens through JogadasModelPutExtra.
				for (JogadasModel listaJogada : listaJogadas) {
					// Verificar se a resposta é do round atual
					if (listaJogada.getRound_id().equals(String.valueOf(round))) {
						listaJogadaFiltrada.add(listaJogada);
					}
				}
				// Filtrada apenas as respostas do round em uma lista estatica
				JogadasModelPutExtra.setlistaJogadaFiltrada(listaJogadaFiltrada);
			}

			// Caso consiga montar o array
			if (listaPerguntasModel.size() > 0) {

				// casaPergunta deve ser 0,1,2 para ele não pegar erro de array
				try {
					// casaPerguntaArray must be 0, 1 or 2. Out of range, the error dialog is shown
					// and perguntaModel stays the empty model created above.
					perguntaModel = listaPerguntasModel.get(casaPerguntaArray);
				} catch (Exception e) {
					createErrorDialog();
				}

			} else {

				// Se não conseguir montar o array que vem da API
				finish();
				// finish() does not end onCreate, so the rest of the screen setup still runs.
				Toast.makeText(getBaseContext(),
						"Ocorreu um problema =/, tente mais tarde.",
						Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			createErrorDialog();
		}

		// Botoes com a imagem da moedas
		TextView txtMoeda10 = (TextView) findViewById(R.id.txtMoeda10);
		TextView txtMoeda25 = (TextView) findViewById(R.id.txtMoeda25);

		// Icone da moeda
		ImageView imgMoeda10 = (ImageView) findViewById(R.id.imgMoeda10);
		ImageView imgMoeda25 = (ImageView) findViewById(R.id.imgMoeda25);

		// Verificar se o jogador tem moedas...
		int moedas = Integer.parseInt(usuarioModel.getMoedas());
		// Each help is disabled up front when the player cannot pay it, e.g. 9 coins disables both
		// and 24 disables only the 25 one.
		if (moedas < 10) {
			btRespostaMoeda10.setEnabled(false);
			desabilitarCorMoedas(btRespostaMoeda10, txtMoeda10);
			imgMoeda10.setImageResource(R.drawable.moeda10_desativada);
		}
		if (moedas < 25) {
			btRespostaMoeda25.setEnabled(false);
			desabilitarCorMoedas(btRespostaMoeda25, txtMoeda25);
			imgMoeda25.setImageResource(R.drawable.moeda25_desabilitada);
		}

		// Pegar resposta correta, caso não consiga mostra o diálogo de erro
		try {
			// respostaCerta must be 1..4 to match the answer buttons and the numbers used by
			// coresSelecionadas.
			respostaCerta = Integer.parseInt(perguntaModel.getResposta_certa());
		} catch (Exception e) {
			createErrorDialog();
		}

		btResposta01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Answer numbers 1..4 map to resposta1..resposta4 and to the buttons in this
				// order.
				selecaoResposta(1, respostaCerta, btResposta01, btResposta02,
						btResposta03, btResposta04);
				trocarCorBotao(btResposta01, Color.WHITE);

				// tocar musiquinha dizendo que a resposta foi marcada
				mp.tocarMusicaResposta(getBaseContext());

			}
		});
		btResposta02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selecaoResposta(2, respostaCerta, btResposta01, btResposta02,
						btResposta03, btResposta04);
				trocarCorBotao(btResposta02, Color.WHITE);

				// tocar musiquinha dizendo que a resposta foi marcada
				mp.tocarMusicaResposta(getBaseContext());

			}

		});
		btResposta03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selecaoResposta(3, respostaCerta, btResposta01, btResposta02,
						btResposta03, btResposta04);
				trocarCorBotao(btResposta03, Color.WHITE);

				// tocar musiquinha dizendo que a resposta foi marcada
				mp.tocarMusicaResposta(getBaseContext());

			}

		});
		btResposta04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selecaoResposta(4, respostaCerta, btResposta01, btResposta02,
						btResposta03, btResposta04);
				trocarCorBotao(btResposta04, Color.WHITE);

				// tocar musiquinha dizendo que a resposta foi marcada
				mp.tocarMusicaResposta(getBaseContext());

			}
		});

		// Ajuda de 10 moedas: remove uma resposta errada
		btRespostaMoeda10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btRespostaMoeda10.setBackgroundResource(R.drawable.ajuda_selecionada);
				btRespostaMoeda10.setTextColor(Color.WHITE);

				// descontar as moedas antes de fazer as ajudas
				Boolean descontou = descontarMoedasLocal(armazenamento, -10);
				if (descontou) {

					// Remover uma resposta errada
					if (randomNumero == 0) {
						// randomNumero stays non-zero after the first removal, so at most one
						// answer is removed per question.
						randomNumero = removerRespostaErrada(respostaCerta);
						String randomNum = String.valueOf(randomNumero);
						Log.i(LOG_TAG, randomNum);

						coresSelecionadas(randomNumero,
								R.drawable.resposta_removida, btResposta01,
								btResposta02, btResposta03, btResposta04);
						// One removal per question: a second click would be charged for nothing.
						btRespostaMoeda10.setEnabled(false);
					} else
						btRespostaMoeda10.setEnabled(false);
					// Buying this help also clears a pending 25-coin second answer.
					maisDeUmaResposta = false;
				}

			}

		});

		// Ajuda de 25 moedas: permite uma segunda resposta
		btRespostaMoeda25.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// descontar as moedas antes de fazer as ajudas
				Boolean descontou = descontarMoedasLocal(armazenamento, -25);
				if (descontou) {

					btRespostaMoeda25.setTextColor(Color.WHITE);
					btRespostaMoeda25.setBackgroundResource(R.drawable.ajuda_selecionada);
					maisDeUmaResposta = true;
					// Bought once per question: a second click would be charged for nothing.
					btRespostaMoeda25.setEnabled(false);
				} else
					btRespostaMoeda25.setEnabled(false);

			}

		});

		// Declaração dos componentes do actionbar
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.action_logo);

		// Selecionar a cor da barra de ação
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));

		// Alterar cor das palavras
		ab.setTitle(Html.fromHtml("<font color=#ffffff>"
				+ perguntaModel.getAssunto() + "</font>"));

		// Voltar para tela inicial
		ab.setDisplayHomeAsUpEnabled(false);

		// Texto pergunta para leitura do jogador
		TextView textPergunta = (TextView) findViewById(R.id.textPergunta);
		textPergunta.setText(perguntaModel.getPergunta());

		// Coloca valor do botao 1 e escreve a respostas por cima
		TextView textPergunta1 = (TextView) findViewById(R.id.btPergunta01);
		textPergunta1.setText(perguntaModel.getResposta1());

		// Coloca valor do botao e escreve a resposta por cima
		TextView textPergunta2 = (TextView) findViewById(R.id.btPergunta02);
		textPergunta2.setText(perguntaModel.getResposta2());

		// Coloca valor do botao e escreve a resposta por cima
		TextView textPergunta3 = (TextView) findViewById(R.id.btPergunta03);
		textPergunta3.setText(perguntaModel.getResposta3());

		// Coloca valor do botao e escreve a resposta por cima
		TextView textPergunta4 = (TextView) findViewById(R.id.btPergunta04);
		textPergunta4.setText(perguntaModel.getResposta4());

		// Resposta do adversario
		txtRespostaOponente1 = (TextView) findViewById(R.id.txtRespostaOponente1);
		txtRespostaOponente2 = (TextView) findViewById(R.id.txtRespostaOponente2);
		txtRespostaOponente3 = (TextView) findViewById(R.id.txtRespostaOponente3);
		txtRespostaOponente4 = (TextView) findViewById(R.id.txtRespostaOponente4);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.question, menu);
		// Pegar o nosso Item do menu Tempo
		final MenuItem itemTempo = menu.findItem(R.id.tempo);

		// Thread cronometro do jogador
		Thread t1 = new Thread(new Runnable() {
			// Counts down on a background thread but changes tempo and the menu only through
			// runOnUiThread. It leaves the loop once tempo is 0 or below, when another step
			// sets the static run to false, or when this screen is finished or replaced on
			// rotation: the next screen sets run to true again while this thread still sleeps.
			public void run() {

				// Enquanto run for true o cronômetro continua
				while (run && !isFinishing() && !isChangingConfigurations()) {
					// Verificar se ja venceu o tempo dele sem marcar uma resposta
					if (tempo <= 0) {
						run = false;
					}

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Verificar se acabou o tempo
							if (tempo == 0) {
								// With tempo starting at 23, the title reads "0" after 23 ticks.
								// The loop then sees tempo <= 0, stops, and still posts one last
								// tick, which lands here and submits answer 0. Answer 0 matches no
								// button and never equals respostaCerta, so it is recorded as "N".
								selecaoResposta(0, respostaCerta,
										btResposta01, btResposta02,
										btResposta03, btResposta04);
								run = false;
								// Dropping tempo to -1 keeps the timeout from firing twice if
								// another tick is already queued.
								tempo--;
								itemTempo.setTitle("0");

							} else if (tempo < 0) {
								itemTempo.setTitle("0");
							} else {
								tempo--;
								itemTempo.setTitle(String.valueOf(tempo));
							}

							// Verificar se o Tempo é 5, caso venha a ser ele
							// toca uma musiquinha
							if (tempo == 5) {
								// tempo only takes the value 5 on one tick, so this sound plays
								// once per question.
								mp.tocarMusicaTempo(getBaseContext(), tempo);
							}
						}
					});
				}
			}
		});
		// The timer starts when the options menu is created, because it writes its countdown into
		// the tempo menu item.
		t1.start();

		return true;
	}

	public void selecionarItem(Button btResposta01, Button btResposta02,
			Button btResposta03, Button btResposta04) {
		btResposta01.setBackgroundColor(Color.TRANSPARENT);
		btResposta02.setBackgroundColor(Color.TRANSPARENT);
		btResposta03.setBackgroundColor(Color.TRANSPARENT);
		btResposta04.setBackgroundColor(Color.TRANSPARENT);

	}

	public void trocarCorBotao(Button btResposta, int color) {
		btResposta.setTextColor(color);
	}

	// Mostra a resposta do oponente, corrige a resposta do jogador e envia o
	// status para a API
	public void verificacaoResposta(final int selecionado, final int respostaCorreta,
			final Button btResposta01, final Button btResposta02,
			final Button btResposta03, final Button btResposta04) {

		// Jogando contra um amigo, então ele vai ativar uma resposta do
		// oponente
		if (!escolheuTema) {

			// The opponent's answer comes from the static filtered list, at the same index as this
			// question. Any failure, such as a missing entry or a non-numeric answer, just skips
			// showing it.
			try {
				String casaString = String
						.valueOf(JogadasModelPutExtra
								.getlistaJogadaFiltrada().get(
										casaPerguntaArray)
								.getResposta_jogador1());

				SmarterLogMAKER.i("Resposta Jogador 1: " + casaString);

				int oponenteSelecionou = Integer
						.parseInt(JogadasModelPutExtra
								.getlistaJogadaFiltrada().get(
										casaPerguntaArray)
								.getResposta_jogador1());

				respostaOponente(oponenteSelecionou, OponenteModelPutExtra
						.getOponente().getNome());
			} catch (Exception e1) {
			}
		}

		// This thread only posts to the UI thread, so the highlighting, sounds and status update
		// below all run on the UI thread.
		Thread t2 = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Marca a resposta certa
						coresSelecionadas(respostaCorreta,
								R.drawable.resposta_certa, btResposta01,
								btResposta02, btResposta03, btResposta04);
						trocarCorBotao(btResposta01, Color.GRAY);
						trocarCorBotao(btResposta02, Color.GRAY);
						trocarCorBotao(btResposta03, Color.GRAY);
						trocarCorBotao(btResposta04, Color.GRAY);

						String statusResposta = "";
						// "S" or "N" is the status sent to the server for this question.
						if (selecionado == respostaCorreta) {

							// Tocar a musiquinha de resposta correta
							statusResposta = "S";
							mp.tocarMusicaRespostaCorreta(getBaseContext());

						} else {

							// Errou ou não conseguiu marcar uma resposta
							statusResposta = "N";
							mp.tocarMusicaRespostaErrada(getBaseContext());
							// The wrong choice is drawn after the correct one, so both stay
							// visible. For a timeout (0), nothing is drawn here.
							coresSelecionadas(selecionado,
									R.drawable.resposta_errada, btResposta01,
									btResposta02, btResposta03, btResposta04);

						}

						// Stops the timer so it cannot also submit a timeout after an answer.
						run = false;
						// Atualizar status da pergunta
						Boolean atualizou = Downloader.AtualizarStatusPerguntas(
								perguntaModel, idJogo, round,
								getBaseContext(), statusResposta, selecionado);

						// Repetir até conseguir atualizar, no máximo três vezes
						int tentativas = 1;
						while (atualizou == false && tentativas < 3) {
							// Repeats the server update until it returns true, three tries in all.
							// The next-question button is enabled only after the status has been
							// stored.
							tentativas++;
							atualizou = Downloader
									.AtualizarStatusPerguntas(perguntaModel,
											idJogo, round, getBaseContext(),
											statusResposta, selecionado);
						}
						// Sem conexão: o diálogo de erro leva para fora do round
						if (atualizou == false) {
							createErrorDialog();
							return;
						}

						// Habilitar proxima pergunta
						btProximaPergunta.setEnabled(true);
					}
				});
			}
		});
		t2.start();
	}

	/**
	 * Each question is its own QuestionActivity. casaPerguntaArray goes 0, 1, 2, and after index 2
	 * the increment gives 3, which ends the round.
	 */
	public void chamarTela() {

		load();

		// Parar o cronômetro
		run = false;

		// Cria intent Recupera o id do oponente
		final Intent intent = new Intent();

		// Enviar o id do oponente
		intent.putExtra("idOponente", idOponente);

		// Pegar o id do jogo atual
		intent.putExtra("idJogo", idJogo);

		// Soma +1 do array
		casaPerguntaArray++;

		// Ainda há perguntas no round: abre a próxima
		if (casaPerguntaArray < 3) {

			// Informa qual pergunta a próxima tela deve abrir
			intent.setClass(QuestionActivity.this, QuestionActivity.class);
			// The whole question array is passed on again, so every screen rebuilds the list and
			// picks its own index.
			intent.putExtra("perguntasJSON", perguntasJSON.toString());
			intent.putExtra("casaPerguntaArray", casaPerguntaArray);
			intent.putExtra("round", round);
			intent.putExtra("escolheuTema", escolheuTema);

			chooseDestenyIntent(intent);

		} else {

			load();

			// Fim do round: volta para o banner
			intent.setClass(QuestionActivity.this, BannerActivity.class);
			// Enviar uma intent que o botao vai habilitar
			intent.putExtra("statusBotao", true);

			// Atualizar resultado GAME
			new Thread(new Runnable() {
				public void run() {
					// Only when the player chose the theme is the opponent notified and the game
					// result "2" sent. The coin total is sent in both cases.
					try {
						if (escolheuTema) {
							try {
								// Enviar uma push notification para avisar
								// que a sua vez de jogar
								String message = "Sua vez de jogar.";

								// AtualizarUsuario Model for Push
								UsuariosModel oponenteToSend = new UsuariosModel();
								// IdOponente - Enviar push para o seu
								// oponente
								oponenteToSend.setId(idOponente);

								// instancia de enviar push
								PushServiceCyroTo.getInstance(
										getApplicationContext())
										.sendMessage(oponenteToSend,
												message, usuarioModel);
							} catch (Exception e) {

							}

							// Atualizar o resultado do jogo
							Downloader.atualizarResultadoGame(idJogo,
									idOponente, "2");
						}

						// Desconta moedas
						Downloader.updateCoinsServer(getBaseContext(),
								totalDescontando);
						// Zerar o total descontado
						totalDescontando = 0;

						// This screen is closed only after the server updates in this thread, and
						// any failure shows the error dialog.
						chooseDestenyIntent(intent);

					} catch (Exception e) {
						// Dialogs are shown on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog();
								createErrorDialog();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Closes the loading dialog before leaving, and finishes this screen so questions do not pile
	 * up in the back stack.
	 */
	private void chooseDestenyIntent(Intent intent) {
		dismissDialog();
		startActivity(intent);
		finish();
	}

	/**
	 * Not cancelable, so the only way out is OK, which opens the leave confirmation from
	 * onBackPressed.
	 */
	private void createErrorDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Erro de conexão");
		alert
				.setMessage("Parece que a sua internet não esta funcionando direito, por favor verifique sua conexão.");
		alert.setCancelable(false);

		alert.setPositiveButton("ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int whichButton) {
						onBackPressed();
					}

				});

		alert.show();
	}

	// Remover a reposta errada
	public int removerRespostaErrada(int respostaCorreta) {

		// Verificar se o numero é a resposta errada
		Boolean achou = false;
		int numero;

		// Gerador de números aleatórios
		Random gerador = new Random();

		// Draws 1..4 until the draw differs from the correct answer, about 4/3 draws on average.
		// If respostaCorreta is outside 1..4, the first draw is accepted.
		do {
			numero = gerador.nextInt(4) + 1;
			if (numero != respostaCorreta) {
				achou = true;
			}
		} while (achou == false);

		return numero;
	}

	/**
	 * Values other than 1..4, such as 0 from a timeout, change no button.
	 */
	public void coresSelecionadas(int itemSelecionado, int color,
			Button btResposta01, Button btResposta02, Button btResposta03,
			Button btResposta04) {
		switch (itemSelecionado) {
		case 1:
			btResposta01.setBackgroundResource(color);
			break;
		case 2:
			btResposta02.setBackgroundResource(color);
			break;
		case 3:
			btResposta03.setBackgroundResource(color);
			break;
		case 4:
			btResposta04.setBackgroundResource(color);
			break;
		}
	}

	/**
	 * Only the chosen answer gets the opponent's name. All four labels then fade and are left
	 * INVISIBLE once the animation ends.
	 */
	public void respostaOponente(int itemSelecionado, String nomeOponente) {

		// Animação alpha erro
		Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.selecao_oponente);

		switch (itemSelecionado) {
		case 1:
			txtRespostaOponente1.setText(nomeOponente);
			break;
		case 2:
			txtRespostaOponente2.setText(nomeOponente);
			break;
		case 3:
			txtRespostaOponente3.setText(nomeOponente);
			break;
		case 4:
			txtRespostaOponente4.setText(nomeOponente);
			break;
		}

		txtRespostaOponente1.startAnimation(animationFadeIn);
		// no final se tiver invisible ele fica sumido
		txtRespostaOponente1.setVisibility(View.INVISIBLE);

		txtRespostaOponente2.startAnimation(animationFadeIn);
		txtRespostaOponente2.setVisibility(View.INVISIBLE);

		txtRespostaOponente3.startAnimation(animationFadeIn);
		txtRespostaOponente3.setVisibility(View.INVISIBLE);

		txtRespostaOponente4.startAnimation(animationFadeIn);
		txtRespostaOponente4.setVisibility(View.INVISIBLE);
	}

	public void selecaoResposta(int itemSelecionado, int respostaCorreta,
			Button btResposta01, Button btResposta02, Button btResposta03,
			Button btResposta04) {

		coresSelecionadas(itemSelecionado, R.drawable.botao_selecionado,
				btResposta01, btResposta02, btResposta03, btResposta04);

		// With the 25-coin help active, the first click only stores segundaResposta. Nothing is
		// checked yet and the answer buttons stay enabled.
		if (maisDeUmaResposta) {

			// Colocar a segunda resposta e deixar que ele possa selecionar a
			// resposta certa...
			segundaResposta = itemSelecionado;

			// Voltar default
			maisDeUmaResposta = false;
		} else {

			/**
			 * Segunda resposta == 0
			 * 
			 * resposta correta
			 * 
			 * resposta incorreta -> desabilita botões -> jogador escolhe
			 */
			if (segundaResposta != 0) {

				// If the stored answer is right, it is reported as the player's answer and the
				// second click is ignored. Otherwise the second click is checked. Either way the
				// buttons are locked.
				if (segundaResposta == respostaCorreta) {
					verificacaoResposta(segundaResposta, respostaCorreta,
							btResposta01, btResposta02, btResposta03,
							btResposta04);
					selecaoRespostaBloquearBotoes(btResposta01, btResposta02, btResposta03, btResposta04);
				} else {

					verificacaoResposta(itemSelecionado, respostaCorreta,
							btResposta01, btResposta02, btResposta03,
							btResposta04);
					selecaoRespostaBloquearBotoes(btResposta01, btResposta02, btResposta03, btResposta04);
				}

			} else {

				// Bloqueia par caso não acerte a primeira
				selecaoRespostaBloquearBotoes(btResposta01, btResposta02,
						btResposta03, btResposta04);
				// Without a second chance, the buttons are locked before checking, so a single
				// click decides the question.
				verificacaoResposta(itemSelecionado, respostaCorreta,
						btResposta01, btResposta02, btResposta03, btResposta04);
			}
		}

		// Desabilitar eventos de click nos botões
		btRespostaMoeda25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing
			}
		});

		// From the first answer click on, both help buttons get listeners that do nothing, so no
		// help can be bought after answering.
		btRespostaMoeda10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing
			}
		});

	}

	public boolean descontarMoedasLocal(Armazenamento armazenamento,
			int quantidade) {

		int valorAtual = Integer.parseInt(usuarioModel.getMoedas());

		// quantidade is negative for a purchase. Reaching exactly 0 is allowed: 30 coins with -25
		// leaves 5 and returns true. With 20 coins, -25 gives -5, so nothing changes and it
		// returns false.
		if ((valorAtual + quantidade) >= 0) {

			// Utilizar o calculo para setar corretamente no modelo do usuario
			int valorAtualizar = valorAtual + quantidade;
			usuarioModel.setMoedas(Integer.toString(valorAtualizar));

			// totalDescontando is static, so it sums the spending of all three question screens of
			// a round. It is sent to the server once in chamarTela and then reset to 0.
			totalDescontando += quantidade;

			// salvar o usuario atualizado
			armazenamento.salvarUsuario(usuarioModel, getBaseContext());

			// atualizar status moedas
			txtMoeda.setText(usuarioModel.getMoedas());

			return true;
		} else {

			// moedas insuficientes
			return false;
		}
	}

	public void desabilitarCorMoedas(Button btMoeda, TextView txtMoeda) {
		// Sem moedas: mudar a cor da letra
		btMoeda.setTextColor(Color.GRAY);
		txtMoeda.setTextColor(Color.GRAY);
	}

	public void selecaoRespostaBloquearBotoes(Button btResposta01,
			Button btResposta02, Button btResposta03, Button btResposta04) {

		btResposta01.setEnabled(false);
		btResposta02.setEnabled(false);
		btResposta03.setEnabled(false);
		btResposta04.setEnabled(false);

	}

	/* LOAD */
	private void load() {
		// Failures of show() are ignored so that navigation still goes ahead.
		try {
			pdialog.show();
		} catch (Exception e) {

		}
	}

	/* DISMISS */
	private void dismissDialog() {
		// Failures of dismiss() are ignored, e.g. when the dialog was never shown.
		try {
			pdialog.dismiss();
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				QuestionActivity.this);
		builder.setTitle("Confirmação");
		builder.setMessage("Você deseja realmente sair, você perderá esse round.");
		builder.setPositiveButton("Sim",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Stops the shared timer and records the round as given up with result
							// "2" before closing.
							QuestionActivity.run = false;
							// Atualizar Banco
							Downloader.atualizarResultadoGame(idJogo,
									idOponente, "2");
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Não",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Nothing will happen
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

}

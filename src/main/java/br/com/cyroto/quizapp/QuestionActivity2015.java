/*
 * Shows one quiz question of a round, picked by index from a JSON array passed in the intent, and
 * lets the player answer with four buttons or spend coins on two aids: 10 coins marks one random
 * wrong answer as removed, 25 coins lets the player pick twice. A countdown thread started in
 * onCreateOptionsMenu ticks once a second on the UI thread and submits answer 0 when time runs
 * out; the static run flag, shared by every instance, stops it. An answer flows from
 * selecaoResposta to verificacaoResposta, which colours the buttons, plays a sound, calls
 * Downloader.AtualizarStatusPerguntas and enables the Next button. Next starts a fresh instance
 * for the following index until three questions are done; then makeCallToRound3 runs on a worker
 * thread, sends the game result and the coin total with retries, pushes a message to the opponent
 * and opens BannerActivity. Coin deductions add up in the static totalDescontando across the
 * question screens until that send succeeds.
 */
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
import android.view.View.OnClickListener;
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

public class QuestionActivity2015 extends ActionBarActivity {

    private static final String LOG_TAG = "QuiZapp";
    /**
     * The question on screen, taken from the parsed list at casaPerguntaArray; the empty model set
     * in onCreate is replaced before any view reads it.
     */
    PerguntasModel perguntaModel;
    /**
     * Round number from the intent; it filters the downloaded plays by round_id and is passed
     * unchanged to the next question screen.
     */
    int round;
    UsuariosModel usuarioModel;
    Button btResposta01, btResposta02, btResposta03, btResposta04, btProximaPergunta;
    TextView txtMoeda, txtRespostaOponente1, txtRespostaOponente2, txtRespostaOponente3, txtRespostaOponente4;
    /**
     * When true, no plays are downloaded and no opponent answer is shown, and makeCallToRound3
     * makes one extra result call before its retried ones.
     */
    boolean escolheuTema;
    /**
     * Raised by atualizarResultadoCall; makeCallToRound3 sets it back to 0 right after that call.
     */
    private int atualizarTimeout;
    MenuItem itemMenu;
    /**
     * Shared by every instance of this screen. A timer thread keeps ticking while it is true and
     * its own screen is neither finished nor replaced on rotation. Answering, timing out, moving
     * on and leaving all set it to false.
     */
    static Boolean run = true;
    /**
     * Every play of the game as returned by Downloader.downloadResultadoGame, filled only on the
     * first question of a round.
     */
    private List<JogadasModel> listaJogadas;
    /**
     * Plays of the current round only, handed to JogadasModelPutExtra so that the later question
     * screens, which skip the download, can read the opponent's answer by question index.
     */
    List<JogadasModel> listaJogadaFiltrada;
    /**
     * casaPerguntaArray is the question index (0 to 2 in a round); respostaCerta is the correct
     * button number, 1 to 4; randomNumero stays 0 until the 10-coin aid removes an answer;
     * segundaResposta stays 0 until a first pick is stored under the 25-coin aid.
     */
    int casaPerguntaArray, respostaCerta, randomNumero = 0, segundaResposta;
    /**
     * True between buying the 25-coin aid and the first pick made with it.
     */
    Boolean maisDeUmaResposta = false;
    /**
     * Created by load and dismissed only by erroAoEnviarRound; on success the screen finishes with
     * it still showing.
     */
    ProgressDialog pdialog;
    /**
     * statusResposta holds "S" for a correct answer and "N" otherwise; it is set before the
     * runnable that sends it runs.
     */
    String idOponente, idJogo, statusResposta;
    /**
     * Static, so coins spent on every question screen of a round add up here (as negative numbers)
     * until makeCallToRound3 sends them and sets it to 0.
     */
    static int totalDescontando;
    /**
     * Kept so the same question array can be handed to the next screen as a string.
     */
    JSONArray perguntasJSON;
    /**
     * Seconds left on the timer; it counts 23 down to 0 and drops to -1 once time-out has fired.
     */
    int tempo = 23;
    final MusicPlayer mp = new MusicPlayer();

    /**
     * Reads the intent extras, loads the stored user, parses the questions and wires the buttons;
     * the question must be loaded before respostaCerta, the action bar title and the answer texts
     * can be set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // The previous question screen set the shared flag to false before starting this one, so
        // without this reset the new timer thread would leave its loop at once.
        QuestionActivity2015.run = true;

        btResposta01 = (Button) findViewById(R.id.btPergunta01);
        btResposta02 = (Button) findViewById(R.id.btPergunta02);
        btResposta03 = (Button) findViewById(R.id.btPergunta03);
        btResposta04 = (Button) findViewById(R.id.btPergunta04);
        btProximaPergunta = (Button) findViewById(R.id.btProximaPergunta);

        btProximaPergunta.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chamarTela();
            }
        });

        final Button btRespostaMoeda10 = (Button) findViewById(R.id.btMoeda10);
        final Button btRespostaMoeda25 = (Button) findViewById(R.id.btMoeda25);
        perguntaModel = new PerguntasModel();

        Intent intent = getIntent();

        idOponente = intent.getStringExtra("idOponente");

        escolheuTema = intent.getBooleanExtra("escolheuTema", false);

        round = intent.getIntExtra("round", 0);

                /* PEGANDO A IMAGEM DO USUARIO POR MEIO DA URL SALVA NO LOCAL(url_imagem) */

        final Armazenamento armazenamento = new Armazenamento();
        // The header is filled only when a stored user exists; its coin string is parsed again
        // below.
        usuarioModel = armazenamento.getUsuario(this);

        ImageView imageView = (ImageView) findViewById(R.id.imgProfile);
        if (usuarioModel != null) {
            Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imageView);

             /* PEGANDO O NOME DA USUARIO SALVO NO LOCAL E QUANTIDADE DE MOEDAS */

            //Nome
            TextView txtNome = (TextView) findViewById(R.id.txtNome);
            txtNome.setText(usuarioModel.getNome());

            //Quantidade de Estrelas
            TextView txtEstrela = (TextView) findViewById(R.id.txtEstrela);
            txtEstrela.setText(usuarioModel.getPontos());

            //Quantidade de moedas
            txtMoeda = (TextView) findViewById(R.id.txtMoeda);
            txtMoeda.setText(usuarioModel.getMoedas());
        }

        try {
            // A missing or malformed JSON extra throws JSONException and lands in the catch below.
            perguntasJSON = new JSONArray(intent.getStringExtra("perguntasJSON"));
            List<PerguntasModel> listaPerguntasModel = Downloader.criaListaPerguntasModel(perguntasJSON);

            casaPerguntaArray = intent.getIntExtra("casaPerguntaArray", 0);

            idJogo = intent.getStringExtra("idJogo");

            // The plays are downloaded once per round, on the first question, and only when the
            // player did not choose the theme.
            if (!escolheuTema && casaPerguntaArray == 0) {
                listaJogadas = Downloader.downloadResultadoGame(idJogo);
                listaJogadaFiltrada = new ArrayList<JogadasModel>();

                for (JogadasModel listaJogada : listaJogadas) {
                    // Round ids are compared as strings, so round 2 keeps exactly the plays whose
                    // round_id is "2".
                    if (listaJogada.getRound_id().equals(String.valueOf(round))) {

                        listaJogadaFiltrada.add(listaJogada);
                    }
                }

                JogadasModelPutExtra.setlistaJogadaFiltrada(listaJogadaFiltrada);
            }

            // An empty list closes the screen with a toast; otherwise casaPerguntaArray must be a
            // valid index into it.
            if (listaPerguntasModel.size() > 0) {
                perguntaModel = listaPerguntasModel.get(casaPerguntaArray);
            } else {
                finish();
                Toast.makeText(getBaseContext(), "Ocorreu um problema =/, tente mais tarde.", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            createErrorDialog();
            // No question to set up: the screen only shows the error, without a countdown.
            QuestionActivity2015.run = false;
            return;
        }

        TextView txtMoeda10 = (TextView) findViewById(R.id.txtMoeda10);
        TextView txtMoeda25 = (TextView) findViewById(R.id.txtMoeda25);
        ImageView imgMoeda10 = (ImageView) findViewById(R.id.imgMoeda10);
        ImageView imgMoeda25 = (ImageView) findViewById(R.id.imgMoeda25);

        // Each aid below its price is disabled and greyed, e.g. 15 coins keeps the 10-coin aid and
        // disables the 25-coin one.
        int moedas = Integer.parseInt(usuarioModel.getMoedas());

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

        // The correct answer is a number 1 to 4 matching the button order below.
        respostaCerta = Integer.parseInt(perguntaModel.getResposta_certa());

        // Each answer button passes its own position, 1 to 4, then turns its text white and plays
        // the answer sound.
        btResposta01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecaoResposta(1, respostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                trocarCorBotao(btResposta01, Color.WHITE);
                mp.tocarMusicaResposta(getBaseContext());
            }
        });


        btResposta02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecaoResposta(2, respostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                trocarCorBotao(btResposta02, Color.WHITE);
                mp.tocarMusicaResposta(getBaseContext());
            }
        });


        btResposta03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecaoResposta(3, respostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                trocarCorBotao(btResposta03, Color.WHITE);
                mp.tocarMusicaResposta(getBaseContext());
            }
        });


        btResposta04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selecaoResposta(4, respostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                trocarCorBotao(btResposta04, Color.WHITE);
                mp.tocarMusicaResposta(getBaseContext());
            }
        });

        // The 10-coin aid charges first; if fewer than 10 coins remain the charge fails and
        // nothing else changes.
        btRespostaMoeda10.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btRespostaMoeda10.setBackgroundResource(R.drawable.ajuda_selecionada);
                btRespostaMoeda10.setTextColor(Color.WHITE);

                Boolean descontou = descontarMoedasLocal(armazenamento, -10);

                if (descontou) {
                    // randomNumero is non-zero once an answer was removed on this screen, so a
                    // removal happens at most once.
                    if (randomNumero == 0) {
                        randomNumero = removerRespostaErrada(respostaCerta);
                        String randomNum = String.valueOf(randomNumero);
                        Log.i(LOG_TAG, randomNum);
                        coresSelecionadas(randomNumero, R.drawable.resposta_removida, btResposta01, btResposta02, btResposta03, btResposta04);
                        // One removal per question: a second click would be charged for nothing.
                        btRespostaMoeda10.setEnabled(false);
                    } else {
                        btRespostaMoeda10.setEnabled(false);
                    }
                    // Buying this aid also clears the second-pick mode of the 25-coin aid if that
                    // was bought and not yet used.
                    maisDeUmaResposta = false;
                }
            }
        });

        // The 25-coin aid turns on second-pick mode for the next answer click; the button is
        // disabled whether or not the charge succeeded.
        btRespostaMoeda25.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean descontou = descontarMoedasLocal(armazenamento, -25);

                if (descontou) {
                    btRespostaMoeda25.setTextColor(Color.WHITE);
                    btRespostaMoeda25.setBackgroundResource(R.drawable.ajuda_selecionada);
                    maisDeUmaResposta = true;
                    // Bought once per question: a second click would be charged for nothing.
                    btRespostaMoeda25.setEnabled(false);
                } else {
                    btRespostaMoeda25.setEnabled(false);
                }
            }
        });

        /****************************** CONFIGURANDO ACTION BAR ********************************/

        final ActionBar ab = getSupportActionBar();
        ab.setIcon(R.drawable.action_logo);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
        // The subject is wrapped in a white font tag and rendered with Html.fromHtml so the title
        // shows in white.
        ab.setTitle(Html.fromHtml("<font color=#ffffff>" + perguntaModel.getAssunto() + "</font>"));
        ab.setDisplayHomeAsUpEnabled(false);


        /****************************** CONFIGURANDO PERGUNTAS ********************************/

        //Carregando Pergunta
        TextView textPergunta = (TextView) findViewById(R.id.textPergunta);
        textPergunta.setText(perguntaModel.getPergunta());

        //Carregando resposta 1
        TextView textPergunta1 = (TextView) findViewById(R.id.btPergunta01);
        textPergunta1.setText(perguntaModel.getResposta1());

        //Carregando resposta 2
        TextView textPergunta2 = (TextView) findViewById(R.id.btPergunta02);
        textPergunta2.setText(perguntaModel.getResposta2());

        //Carregando resposta 3
        TextView textPergunta3 = (TextView) findViewById(R.id.btPergunta03);
        textPergunta3.setText(perguntaModel.getResposta3());

        //Carregando resposta 4
        TextView textPergunta4 = (TextView) findViewById(R.id.btPergunta04);
        textPergunta4.setText(perguntaModel.getResposta4());

        //Carrega textviews oponente resposta
        txtRespostaOponente1 = (TextView) findViewById(R.id.txtRespostaOponente1);
        txtRespostaOponente2 = (TextView) findViewById(R.id.txtRespostaOponente2);
        txtRespostaOponente3 = (TextView) findViewById(R.id.txtRespostaOponente3);
        txtRespostaOponente4 = (TextView) findViewById(R.id.txtRespostaOponente4);
    }

    /**
     * The timer starts here rather than in onCreate because it writes the seconds into the menu
     * item that exists only once the menu is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.question, menu);
        final MenuItem itemTempo = menu.findItem(R.id.tempo);

        // Countdown thread. It sleeps one second per tick and does all view and state changes on
        // the UI thread. It stops once the shared flag is false, or once this screen is finished
        // or replaced on rotation (the next screen sets the flag again while this thread sleeps),
        // and may run one more tick after tempo reaches zero.
        new Thread(new Runnable() {
            public void run() {
                while (QuestionActivity2015.run && !isFinishing() && !isChangingConfigurations()) {
                    // Once time has reached zero the flag is cleared, so the loop ends after this
                    // tick.
                    if (tempo <= 0) {
                        QuestionActivity2015.run = false;
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Traced from 23: ticks 1 to 23 bring tempo to 0 and show "0"; tick 24
                            // finds 0, submits answer 0 (never correct) and moves tempo to -1,
                            // about 24 seconds after the start.
                            if (tempo == 0) {
                                selecaoResposta(0, respostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                                QuestionActivity2015.run = false;
                                tempo--;
                                itemTempo.setTitle("0");

                            } else if (tempo < 0) {
                                itemTempo.setTitle("0");
                            } else {
                                tempo--;
                                itemTempo.setTitle(String.valueOf(tempo));
                            }

                            // The time-warning sound plays once, on the tick that leaves 5
                            // seconds.
                            if (tempo == 5) {
                                mp.tocarMusicaTempo(getBaseContext(), tempo);
                            }
                        }
                    });
                }
            }
        }).start();
        // Returning true shows the menu with the timer item.
        return true;
    }

    /**
     * Clears the background of all four answer buttons to transparent.
     */
    public void selecionarItem(Button btResposta01, Button btResposta02, Button btResposta03, Button btResposta04) {
        btResposta01.setBackgroundColor(Color.TRANSPARENT);
        btResposta02.setBackgroundColor(Color.TRANSPARENT);
        btResposta03.setBackgroundColor(Color.TRANSPARENT);
        btResposta04.setBackgroundColor(Color.TRANSPARENT);
    }

    public void trocarCorBotao(Button btResposta, int color) {
        btResposta.setTextColor(color);
    }

    /**
     * Shows the opponent's pick when the theme was not chosen, then on the UI thread marks the
     * correct answer, greys all texts, marks a wrong pick, stops the timer and sends the result.
     */
    public void verificacaoResposta(final int selecionado, final int numeroRespostaCerta, final Button btResposta01, final Button btResposta02, final Button btResposta03, final Button btResposta04) {

        if (!escolheuTema) {
            SmarterLogMAKER.i("Resposta Jogador 1: " + JogadasModelPutExtra.getlistaJogadaFiltrada().get(casaPerguntaArray).getResposta_jogador1());
            // The opponent's answer comes from the stored round plays at this question's index and
            // is parsed to a button number 1 to 4.
            int oponenteSelecionou = Integer.parseInt(JogadasModelPutExtra.getlistaJogadaFiltrada().get(casaPerguntaArray).getResposta_jogador1());
            respostaOponente(oponenteSelecionou, OponenteModelPutExtra.getOponente().getNome());
        }

        // The thread only posts back to the UI thread, so all the work below runs there.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        statusResposta = "";

                        // The correct answer is always marked; a wrong pick is marked over its own
                        // button, and a pick of 0 from time-out marks no button as wrong.
                        coresSelecionadas(numeroRespostaCerta, R.drawable.resposta_certa, btResposta01, btResposta02, btResposta03, btResposta04);

                        //Deixar tudo cinza
                        trocarCorBotao(btResposta01, Color.GRAY);
                        trocarCorBotao(btResposta02, Color.GRAY);
                        trocarCorBotao(btResposta03, Color.GRAY);
                        trocarCorBotao(btResposta04, Color.GRAY);

                        if (selecionado == numeroRespostaCerta) {
                            statusResposta = "S";
                            mp.tocarMusicaRespostaCorreta(getBaseContext());
                        } else {
                            statusResposta = "N";
                            mp.tocarMusicaRespostaErrada(getBaseContext());
                            coresSelecionadas(selecionado, R.drawable.resposta_errada, btResposta01, btResposta02, btResposta03, btResposta04);
                        }

                        // Stopping the timer here keeps a late tick from submitting a time-out
                        // after an answer.
                        QuestionActivity2015.run = false;

                        new Thread(new Runnable() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        //Atualiza estatica de resposta
                                        Downloader.AtualizarStatusPerguntas(perguntaModel, idJogo, round, getBaseContext(), statusResposta, selecionado);
                                        btProximaPergunta.setEnabled(true);
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        }).start();
    }

    /**
     * Questions use indexes 0, 1 and 2: after index 1 the index becomes 2 and a new screen opens;
     * after index 2 it becomes 3 and the round is sent.
     */
    public void chamarTela() {
        QuestionActivity2015.run = false;
        casaPerguntaArray += 1;
        if (casaPerguntaArray < 3) {
            Intent intent = new Intent();
            intent.putExtra("idOponente", idOponente);
            intent.putExtra("idJogo", idJogo);
            // The next screen is this same class with the next index; since that index is not 0,
            // it reads the stored plays instead of downloading them.
            intent.setClass(this, QuestionActivity2015.class);
            intent.putExtra("perguntasJSON", perguntasJSON.toString());
            intent.putExtra("casaPerguntaArray", casaPerguntaArray);
            intent.putExtra("round", round);
            intent.putExtra("escolheuTema", escolheuTema);
            startActivity(intent);
            // Finishing this screen keeps Back from returning to an answered question.
            finish();
        } else {
            // The loading dialog blocks input while makeCallToRound3 runs on a separate thread,
            // off the UI thread.
            load();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        makeCallToRound3();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    public void atualizarResultadoCall() {
        atualizarTimeout += 1;
        Downloader.atualizarResultadoGame(idJogo, idOponente, "2");
    }

    /**
     * Runs on the worker thread started by chamarTela; UI changes on failure go through
     * erroAoEnviarRound, which posts to the UI thread.
     */
    public void makeCallToRound3() {

        // With a chosen theme, one result call is made here before the retried ones below.
        if (escolheuTema) {
            atualizarResultadoCall();
            atualizarTimeout = 0;
        }

        // Tried up to three times. The coin update and the push only happen after a success;
        // a failure shows the error dialog instead.
        boolean ok = Downloader.atualizarResultadoGame(idJogo, idOponente, "2");
        int tentativas = 1;
        while (!ok && tentativas < 3) {
            tentativas++;
            ok = Downloader.atualizarResultadoGame(idJogo, idOponente, "2");
        }
        if (!ok) {
            erroAoEnviarRound();
            return;
        }

        String message = "Sua vez de jogar.";

        // Only the id is set on the recipient given to the push service.
        UsuariosModel oponenteToSend = new UsuariosModel();
        oponenteToSend.setId(idOponente);

        // Sends the round's accumulated (negative) coin total, repeating until the server accepts
        // it, three tries in all.
        boolean updateCoins = Downloader.updateCoinsServer(getBaseContext(), totalDescontando);
        tentativas = 1;
        while (!updateCoins && tentativas < 3) {
            tentativas++;
            updateCoins = Downloader.updateCoinsServer(getBaseContext(), totalDescontando);
        }
        if (!updateCoins) {
            erroAoEnviarRound();
            return;
        }
        // Cleared only after the server accepted it, so a failed send keeps the total and pressing
        // Next again resends the same amount.
        totalDescontando = 0;

        PushServiceCyroTo.getInstance(getApplicationContext()).sendMessage(oponenteToSend, message, usuarioModel);

        Intent intent = new Intent();
        intent.putExtra("idOponente", idOponente);
        intent.putExtra("idJogo", idJogo);
        // statusBotao is passed as true to BannerActivity, which opens when the round was sent.
        intent.setClass(this, BannerActivity.class);
        intent.putExtra("statusBotao", true);
        startActivity(intent);
        finish();
    }

    /**
     * The round could not be reported: the loading dialog goes away and the error dialog is shown.
     * Its way out is leaving the round; staying, Next sends the round again.
     */
    private void erroAoEnviarRound() {
        runOnUiThread(new Runnable() {
            public void run() {
                pdialog.dismiss();
                createErrorDialog();
            }
        });
    }

    /**
     * Draws 1 to 4 until the number differs from the correct one, e.g. correct 3 gives 1, 2 or 4
     * with equal odds; a correct value outside 1 to 4 accepts the first draw.
     */
    public int removerRespostaErrada(int numeroRespostaCerta) {
        int numero = 0;
        Random gerador = new Random();
        Boolean achou = false;

        while (!achou) {
            numero = gerador.nextInt(4) + 1;
            if (numero != numeroRespostaCerta) {
                achou = true;
            }
        }

        return numero;
    }

    /**
     * Sets the drawable on the button at that position; any value outside 1 to 4, such as the 0
     * from time-out, changes nothing.
     */
    public void coresSelecionadas(int itemSelecionado, int color, Button btResposta01, Button btResposta02, Button btResposta03, Button btResposta04) {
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
     * Writes the opponent's name only on the label at the opponent's pick (1 to 4); the same
     * animation object then runs on all four labels, each set to INVISIBLE right after its
     * animation starts.
     */
    public void respostaOponente(int itemSelecionado, String nomeOponente) {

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
        txtRespostaOponente1.setVisibility(View.INVISIBLE);

        txtRespostaOponente2.startAnimation(animationFadeIn);
        txtRespostaOponente2.setVisibility(View.INVISIBLE);

        txtRespostaOponente3.startAnimation(animationFadeIn);
        txtRespostaOponente3.setVisibility(View.INVISIBLE);

        txtRespostaOponente4.startAnimation(animationFadeIn);
        txtRespostaOponente4.setVisibility(View.INVISIBLE);
    }

    /**
     * Normal mode checks the pick at once and locks the buttons. With the 25-coin aid, the first
     * pick is only stored. On the second pick, the stored one is checked if it was correct;
     * otherwise the second pick is. Either way the buttons are then locked.
     */
    public void selecaoResposta(int itemSelecionado, int numeroRespostaCerta, Button btResposta01, Button btResposta02, Button btResposta03, Button btResposta04) {

        coresSelecionadas(itemSelecionado, R.drawable.botao_selecionado, btResposta01, btResposta02, btResposta03, btResposta04);

        if (maisDeUmaResposta) {
            segundaResposta = itemSelecionado;
            maisDeUmaResposta = false;
        } else {

            // With a stored pick, e.g. first pick 2, second pick 3: if 2 is correct it is checked,
            // otherwise 3 is checked even if also wrong.
            if (segundaResposta != 0) {
                if (segundaResposta == numeroRespostaCerta) {
                    verificacaoResposta(segundaResposta, numeroRespostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                    selecaoRespostaBloquearBotoes(btResposta01, btResposta02, btResposta03, btResposta04);
                } else {
                    verificacaoResposta(itemSelecionado, numeroRespostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
                    selecaoRespostaBloquearBotoes(btResposta01, btResposta02, btResposta03, btResposta04);
                }
            } else {
                selecaoRespostaBloquearBotoes(btResposta01, btResposta02, btResposta03, btResposta04);
                verificacaoResposta(itemSelecionado, numeroRespostaCerta, btResposta01, btResposta02, btResposta03, btResposta04);
            }
        }
    }

    /**
     * quantidade is negative: 30 coins with -25 leaves 5, saves the user and adds -25 to
     * totalDescontando; 20 coins with -25 would go below 0, so nothing changes and false is
     * returned.
     */
    public boolean descontarMoedasLocal(Armazenamento armazenamento, int quantidade) {
        int valorAtual = Integer.parseInt(usuarioModel.getMoedas());
        boolean sucesso = false;

        if ((valorAtual + quantidade) >= 0) {
            valorAtual = valorAtual + quantidade;
            usuarioModel.setMoedas(Integer.toString(valorAtual));
            totalDescontando += quantidade;
            armazenamento.salvarUsuario(usuarioModel, getBaseContext());
            txtMoeda.setText(usuarioModel.getMoedas());
            sucesso = true;
        }

        return sucesso;

    }

    /**
     * Greys an aid button's text and its price label.
     */
    public void desabilitarCorMoedas(Button btMoeda, TextView txtMoeda) {
        btMoeda.setTextColor(Color.GRAY);
        txtMoeda.setTextColor(Color.GRAY);
    }

    /**
     * Disables only the four answer buttons; the aid buttons keep their state.
     */
    public void selecaoRespostaBloquearBotoes(Button btResposta01, Button btResposta02, Button btResposta03, Button btResposta04) {
        btResposta01.setEnabled(false);
        btResposta02.setEnabled(false);
        btResposta03.setEnabled(false);
        btResposta04.setEnabled(false);
    }

    /**
     * The dialog cannot be cancelled by the user, so it stays until dismissed by code or the
     * screen finishes.
     */
    private void load() {
        pdialog = new ProgressDialog(this);
        pdialog.setCancelable(false);
        pdialog.setMessage("Loading ....");
        pdialog.show();
    }

    /**
     * Replaces the default Back behaviour with a confirmation, so Back never leaves the round
     * unconfirmed.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity2015.this);
        builder.setTitle("Confirmação");
        builder.setMessage("Você deseja realmente sair, você perderá esse round.");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Atualiza resultado game
                try {
                    // Confirming stops the timer, calls Downloader.atualizarResultadoGame with "2"
                    // on the UI thread, ignoring its result, and closes the screen.
                    QuestionActivity2015.run = false;
                    Downloader.atualizarResultadoGame(idJogo, idOponente, "2");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
     * The dialog cannot be cancelled and its only button opens the Back confirmation, so leaving
     * still needs that confirmation.
     */
    private void createErrorDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(QuestionActivity2015.this);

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
}

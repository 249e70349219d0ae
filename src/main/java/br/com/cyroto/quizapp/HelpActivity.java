/*
 * Builds the help screen's text once in onCreate and shows it in txtAjuda. The figures for
 * rewards, sign-up coins, sharing coins and level thresholds are read from Business and
 * LevelPoints while the string is built, so changing those values changes the help without
 * touching this wording. The per-question time comes from the local constant. Any action bar item
 * just closes the screen.
 */
package br.com.cyroto.quizapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.business.LevelPoints;

/**
 * How the game is played. The amounts come from Business and LevelPoints, the rest states what
 * the game screens do (QuestionActivity, ResultActivity, ChooseOpponentActivity, DashActivity).
 */
public class HelpActivity extends ActionBarActivity {

	// QuestionActivity conta 23 segundos por pergunta
	private static final int SEGUNDOS_POR_PERGUNTA = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		// Html.fromHtml turns the font tag into a styled title, so Ajuda shows in white on the
		// action_bar background.
		ab.setTitle(Html.fromHtml("<font color=#ffffff>Ajuda</font>"));
		ab.setDisplayHomeAsUpEnabled(true);

		TextView txtAjuda = (TextView) findViewById(R.id.txtAjuda);
		// The text is built again on every onCreate, for example after a rotation, so the Business
		// and LevelPoints values shown are the ones current at that moment.
		txtAjuda.setText(textoAjuda());
	}

	private String textoAjuda() {
		// Plain concatenation: numbers from Business are inserted as they are, with a leading plus
		// for win, draw and loss but not for giving up, so the give-up amounts show a sign only if
		// those values carry one. Level starts come from entries 1 and 2 of
		// LevelPoints.getLevelPontos().
		return "COMO JOGAR\n\n"
				+ "Novo jogo: desafie um jogador aleatório, procure um jogador pelo nome ou escolha um amigo do Facebook. "
				+ "Com cada pessoa você tem só um jogo aberto por vez.\n\n"
				+ "Quem é convidado pode aceitar ou recusar o jogo.\n\n"
				+ "A partida tem 5 rounds de 3 perguntas. Em cada round, quem tem a vez escolhe um entre três temas "
				+ "e responde às 3 perguntas; depois o oponente responde às mesmas perguntas.\n\n"
				+ "Cada pergunta tem 4 respostas e você tem " + SEGUNDOS_POR_PERGUNTA + " segundos para responder. "
				+ "Se o tempo acabar, a pergunta conta como errada.\n\n"
				+ "AJUDAS (antes de responder)\n"
				+ "10 moedas: elimina uma resposta errada.\n"
				+ "25 moedas: você pode marcar duas respostas; se uma delas for a certa, conta como acerto.\n\n"
				+ "RESULTADO\n"
				+ "Ganha o round quem acertar mais perguntas. Ao fim dos 5 rounds, ganha a partida quem venceu mais rounds.\n"
				+ "Vitória: +" + Business.ganhouJogoPontos() + " pontos e +" + Business.ganhouJogoMoedas() + " moedas.\n"
				+ "Empate: +" + Business.empatouJogoPontos() + " pontos e +" + Business.empatouJogoMoedas() + " moedas.\n"
				+ "Derrota: +" + Business.perdeuJogoPontos() + " pontos e +" + Business.perdeuJogoMoedas() + " moedas.\n"
				+ "Desistir: " + Business.desistiuJogoPontos() + " pontos e " + Business.desistiuJogoMoedas()
				+ " moedas; seu oponente leva o prêmio da vitória.\n\n"
				+ "Jogos parados há 5 dias ou mais são cancelados.\n\n"
				+ "MOEDAS E NÍVEIS\n"
				+ "Ao se cadastrar você ganha " + Business.novoCadastro() + " moedas, e ganha mais "
				+ Business.compartilhou() + " moedas ao compartilhar o QuiZapp pela opção Compartilhar do menu (uma vez por dia).\n"
				+ "Seu nível sobe com os pontos: o level 1 começa em " + LevelPoints.getLevelPontos().get(1)
				+ " pontos, o level 2 em " + LevelPoints.getLevelPontos().get(2) + " pontos, e assim até o level 100.\n\n"
				+ "Em Configurações você também pode enviar suas próprias perguntas.";
	}

	/**
	 * The screen has no menu of its own, so the only item is Home/Up, which closes it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled.
		finish();
		return true;
	}
}

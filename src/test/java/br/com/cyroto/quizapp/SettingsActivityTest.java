/*
 * Drives the settings screen. One test toggles the sound and notification check boxes and checks
 * that each click is saved locally and that the server's push registration follows the
 * notification box. The other opens the contact, help and send-question rows and checks the
 * version text. Each test logs in a freshly signed-up user first.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.models.UsuariosModel;
import stubs.QuizWebService;

public class SettingsActivityTest extends ScreenTest {

	@Test
	public void theSwitchesStartOnAndEachChangeIsSaved() throws Exception {
		final UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		final SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox sons = (CheckBox) tela.findViewById(R.id.ckSons);
		CheckBox notificacoes = (CheckBox) tela.findViewById(R.id.ckNotificacoes);
		// With no saved settings both boxes start checked.
		assertTrue(sons.isChecked());
		assertTrue(notificacoes.isChecked());

		sons.performClick();
		// The sound box is stored as modoSilencioso.
		assertFalse(new Armazenamento().getConfiguracao(tela).getModoSilencioso());
		notificacoes.performClick();
		assertFalse(new Armazenamento().getConfiguracao(tela).getNotificacao());
		notificacoes.performClick();
		assertTrue(new Armazenamento().getConfiguracao(tela).getNotificacao());
		// the server keeps the phone's push registration while notifications are on
		waitFor(() -> QuizWebService.registro(eu.getId()) != null);
		notificacoes.performClick();
		assertFalse(new Armazenamento().getConfiguracao(tela).getNotificacao());
		// This runs right after the click with no waiting, so the click must already have removed
		// the registration.
		assertNull(QuizWebService.registro(eu.getId()));
		// The notification clicks left the sound setting as it was.
		assertFalse(new Armazenamento().getConfiguracao(tela).getModoSilencioso());
	}

	@Test
	public void theRowsOpenContactHelpAndSendingQuestions() {
		logIn(signUp("Pedro", "pedro@example.com"));
		SettingsActivity tela = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("Versão 1.6", ((TextView) tela.findViewById(R.id.versionTextView)).getText().toString());

		tela.findViewById(R.id.btContato).performClick();
		Intent contato = shadowOf(tela).getNextStartedActivity();
		// The contact row opens a mailto link with ACTION_VIEW rather than starting an app
		// activity.
		assertEquals(Intent.ACTION_VIEW, contato.getAction());
		assertEquals("mailto:contato@quizapp.example", contato.getDataString());

		tela.findViewById(R.id.btAjuda).performClick();
		Intent ajuda = shadowOf(tela).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), ajuda.getComponent().getClassName());
		// The help screen is built from the intent the row started, so its text comes from that
		// flow.
		HelpActivity telaAjuda = Robolectric.buildActivity(HelpActivity.class, ajuda).setup().get();
		assertTrue(((TextView) telaAjuda.findViewById(R.id.txtAjuda)).getText().toString().startsWith("COMO JOGAR"));

		tela.findViewById(R.id.btEnviarPerguntas).performClick();
		assertEquals(EnviarPerguntaActivity.class.getName(),
				shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
	}
}

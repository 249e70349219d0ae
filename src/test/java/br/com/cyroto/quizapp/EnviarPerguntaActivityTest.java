/*
 * Tests the question submission form: choosing a theme from a dialog, the order of its refusal
 * messages, storing an accepted question for the player, and opening without a connection. The
 * helpers fill the five text fields, pick a dialog row, tap Enviar and return the toast it shows.
 * perguntasEnviadas reads the player's count from the server ranking. The full test also compares
 * the theme list with stubs/seed.json to predict the new question's id.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;

import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.AssuntosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

public class EnviarPerguntaActivityTest extends ScreenTest {

	static void escrever(EnviarPerguntaActivity tela, int id, String texto) {
		((TextView) tela.findViewById(id)).setText(texto);
	}

	/**
	 * Fills the question and all four answers; answer 3, "Oito", is the one later marked correct.
	 */
	static void preencher(EnviarPerguntaActivity tela) {
		escrever(tela, R.id.txtPergunta, "Quantas patas tem uma aranha?");
		escrever(tela, R.id.resposta1, "Seis");
		escrever(tela, R.id.resposta2, "Dez");
		escrever(tela, R.id.resposta3, "Oito");
		escrever(tela, R.id.resposta4, "Quatro");
	}

	/** Picks the theme at that row of the theme dialog, as a tap does, and returns the dialog's list. */
	static ListView escolherTema(EnviarPerguntaActivity tela, int linha) throws Exception {
		// Robolectric keeps earlier dialogs, so the one shown before the tap is remembered to
		// detect a new one.
		final Dialog antes = ShadowDialog.getLatestDialog();
		tela.findViewById(R.id.btSelecionarTema).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != antes);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		ListView temas = (ListView) dialogo.findViewById(R.id.lvAssuntos);
		// A tap with the row used as both position and id; the dialog must close on it.
		temas.performItemClick(null, linha, linha);
		assertFalse(dialogo.isShowing());
		return temas;
	}

	/** Taps Enviar and returns the toast it shows. */
	static String enviar(EnviarPerguntaActivity tela) throws Exception {
		// Clears earlier toasts so the wait sees only the one this tap produces.
		ShadowToast.reset();
		tela.findViewById(R.id.btEnviar).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Looks the player up by id in the ranking; returns null when the player is not listed.
	 */
	static String perguntasEnviadas(UsuariosModel usuario) {
		for (UsuariosModel u : Downloader.getListRankingPerguntas()) {
			if (u.getId().equals(usuario.getId())) {
				return u.getPerguntasEnviadas();
			}
		}
		return null;
	}

	@Test
	public void aFullQuestionIsStoredAndCountedForThePlayer() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		EnviarPerguntaActivity tela = Robolectric.buildActivity(EnviarPerguntaActivity.class).setup().get();

		ListView temas = escolherTema(tela, 1);
		int perguntasDaSemente = 0;
		// Read relative to the working directory; theme names must match the dialog rows in order,
		// and their questions are summed.
		JsonElement semente = JsonParser.parseReader(new FileReader("stubs/seed.json"));
		int i = 0;
		for (JsonElement a : semente.getAsJsonObject().getAsJsonArray("assuntos")) {
			JsonObject assunto = a.getAsJsonObject();
			assertEquals(assunto.get("nome").getAsString(), ((AssuntosModel) temas.getAdapter().getItem(i++)).getNome());
			perguntasDaSemente += assunto.getAsJsonArray("perguntas").size();
		}
		// i ends as the number of seeded themes, which must equal the rows in the dialog.
		assertEquals(i, temas.getAdapter().getCount());
		AssuntosModel tema = (AssuntosModel) temas.getAdapter().getItem(1);
		assertEquals(tema.getNome(), ((Button) tela.findViewById(R.id.btSelecionarTema)).getText().toString());

		preencher(tela);
		((CheckBox) tela.findViewById(R.id.cbAceitoTermos)).setChecked(true);
		// The third radio button makes resposta_certa "3".
		tela.findViewById(R.id.rbPerguntaCerta3).performClick();
		assertEquals("Pergunta enviada com sucesso", enviar(tela));
		assertTrue(tela.isFinishing());
		assertEquals("1", perguntasEnviadas(eu));
		// The new question's id follows the seeded ones: with, say, 20 seeded questions it is
		// "21".
		JSONObject enviada = Downloader.getPergunta(String.valueOf(perguntasDaSemente + 1)).getJSONObject("Pergunta");
		assertEquals("Quantas patas tem uma aranha?", enviada.getString("pergunta"));
		assertEquals("Oito", enviada.getString("resposta3"));
		assertEquals("3", enviada.getString("resposta_certa"));
		assertEquals(tema.getId(), enviada.getString("assunto_id"));
	}

	@Test
	public void anIncompleteFormIsRefusedAndNothingIsSent() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		logIn(eu);
		EnviarPerguntaActivity tela = Robolectric.buildActivity(EnviarPerguntaActivity.class).setup().get();
		preencher(tela);
		// Terms are checked first, even with every text field filled.
		assertEquals("Você deve aceitar os termos.", enviar(tela));

		((CheckBox) tela.findViewById(R.id.cbAceitoTermos)).setChecked(true);
		// Fields are filled but no theme is picked yet, which counts as an incomplete form.
		assertEquals("Por favor preencha todos os campos", enviar(tela));

		escolherTema(tela, 0);
		escrever(tela, R.id.resposta2, "");
		assertEquals("Por favor preencha todos os campos", enviar(tela));

		escrever(tela, R.id.resposta2, "Dez");
		// With everything filled, a missing correct answer is the last refusal.
		assertEquals("Por favor selecione a resposta correta", enviar(tela));

		assertFalse(tela.isFinishing());
		// No refused attempt counted a question for the player.
		assertEquals("0", perguntasEnviadas(eu));
	}

	@Test
	public void offlineTheFormStillWorks() throws Exception {
		UsuariosModel eu = signUp("Pedro", "pedro@example.com");
		// Coins are set before logIn, and the screen shows them with the network cut.
		eu.setMoedas("7");
		logIn(eu);
		// semConexao is given the urlOponente and urlTodosAssuntos names.
		semConexao("urlOponente", "urlTodosAssuntos");
		EnviarPerguntaActivity tela = Robolectric.buildActivity(EnviarPerguntaActivity.class).setup().get();
		assertEquals("7", ((TextView) tela.findViewById(R.id.txtMoeda)).getText().toString());
		assertEquals("Você deve aceitar os termos.", enviar(tela));
		tela.findViewById(R.id.btSelecionarTema).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The theme dialog still opens, with no rows.
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAssuntos)).getAdapter().getCount());
		tela.findViewById(R.id.btCancelar).performClick();
		assertTrue(tela.isFinishing());
	}
}

/*
 * Builds the launcher menu activity straight through Robolectric and checks its two buttons'
 * labels and that the authButton view is exactly Facebook's LoginButton.
 */
package br.com.cyroto.quizapp;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.facebook.widget.LoginButton;

public class AppStartsTest extends ScreenTest {

	@Test
	public void launcherScreenOpensWithItsButtons() {
		MenuPrincipalActivity tela = Robolectric.buildActivity(MenuPrincipalActivity.class).setup().get();
		assertEquals("Entrar", ((Button) tela.findViewById(R.id.btEntrar)).getText().toString());
		assertEquals("Cadastrar", ((Button) tela.findViewById(R.id.btCadastrar)).getText().toString());
		// Compares classes with equals, so a subclass of LoginButton would fail this check.
		assertEquals(LoginButton.class, tela.findViewById(R.id.authButton).getClass());
	}
}

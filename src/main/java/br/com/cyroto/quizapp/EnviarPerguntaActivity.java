/*
 * Screen where a user writes a quiz question with four answers, marks the correct one, picks a
 * topic, accepts the terms and submits it. onCreate sets up the action bar and the four radio
 * buttons, which store the chosen answer number in respostaCerta. It then loads the stored user,
 * refreshes it from the server and shows the user's name, picture, stars and coins. Cancel, send
 * and topic-selection listeners are attached only inside that user branch. The topic dialog stores
 * the chosen topic's id in selecionado, and the send handler reads both fields along with the text
 * boxes and the terms checkbox. It checks them with the three validar methods, then submits on a
 * background thread.
 */
package br.com.cyroto.quizapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.quizapp.adapters.ThemeOponentAdaper;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.AssuntosModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EnviarPerguntaActivity extends ActionBarActivity {

	/**
	 * rb1 to rb4 stand for answers 1 to 4 in the same order as the resposta1 to resposta4 text
	 * boxes.
	 */
	RadioButton rb1, rb2,rb3,rb4;
	/**
	 * Id of the topic picked in the topic dialog; the empty string means none has been picked yet,
	 * which validarSelecionarTema rejects.
	 */
	String selecionado = "";
	String selecionadoDificuldades = "";
	/**
	 * Holds "1" to "4" for the marked answer, or "" until a radio button is clicked; validarOpcoes
	 * treats "" as nothing marked.
	 */
	String respostaCerta = "";
	CheckBox cbAceitoTermos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enviar_pergunta);
		
		
		 ActionBar ab = getSupportActionBar();
	        ab.setDisplayShowHomeEnabled(true);
	        ab.setIcon(R.drawable.action_logo);
	        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
			// The title text is passed as HTML so that the font tag can make it white.
			ab.setTitle(Html.fromHtml("<font color=#ffffff>Enviar Perguntas</font>"));
			
			ab.setDisplayHomeAsUpEnabled(true);
	        ab.setDisplayShowCustomEnabled(true);
	        
	        rb1 = (RadioButton) findViewById(R.id.rbPerguntaCerta1);
	       
	        rb2 = (RadioButton) findViewById(R.id.rbPerguntaCerta2);
	        rb3 = (RadioButton) findViewById(R.id.rbPerguntaCerta3);
	        rb4 = (RadioButton) findViewById(R.id.rbPerguntaCerta4);
	        // The radio buttons are not grouped, so exclusivity is handled by hand
	        rb1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rb1.setChecked(true);
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(false);
					// The stored value is the answer's position as text, so clicking rb3 stores
					// "3", which is later sent as the correct answer.
					respostaCerta = "1";
				}
			});
	        rb2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rb1.setChecked(false);
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					respostaCerta = "2";
				}
			});
	        rb3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb3.setChecked(true);
					rb4.setChecked(false);
					respostaCerta = "3";
				}
			});
	        rb4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rb1.setChecked(false);
					rb2.setChecked(false);
					rb3.setChecked(false);
					rb4.setChecked(true);
					respostaCerta = "4";
				}
			});
	        cbAceitoTermos = (CheckBox) findViewById(R.id.cbAceitoTermos);
	        
	        Button btVerTermos = (Button) findViewById(R.id.btVerTermos);
	        btVerTermos.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new terms dialog without a title bar is built on each click, and its close
					// button only dismisses it.
					final Dialog dialog = new Dialog(EnviarPerguntaActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_termos);
					Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
					btFecha.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					
					
					
					dialog.show();
				}
			});
	        
	        Armazenamento armazenamento = new Armazenamento();
			UsuariosModel usuarioModel = armazenamento.getUsuario(EnviarPerguntaActivity.this);
			// With no stored user, the profile is not shown and the cancel, send and topic buttons
			// get no listeners, so tapping them does nothing.
			if(usuarioModel != null){
			try {
				ImageView imageView = (ImageView) findViewById(R.id.imgProfile);
				Picasso.with(getBaseContext()).load(usuarioModel.getUrl_imagem())
				.placeholder(R.drawable.icon_no_image).into(imageView);
				TextView txtNome = (TextView) findViewById(R.id.txtNome);
				txtNome.setText(usuarioModel.getNome());
				
				
					
				// The cached user is shown first. It is then replaced by the server copy, when the
				// server gives one, and saved again, so stars and coins come from the server.
				String ultimoCompartilhamento = usuarioModel.getUltimoCompartilhamento();
				UsuariosModel usuarioDoServidor = Downloader.getUsuarioDoServerById(usuarioModel.getId());
				if (usuarioDoServidor != null) {
					usuarioModel = usuarioDoServidor;
				}
				// The last-share value is read from the cached copy before the swap and set back
				// afterwards, so the locally kept value survives when the object is replaced by
				// the server's copy.
				usuarioModel.setUltimoCompartilhamento(ultimoCompartilhamento);
				armazenamento.salvarUsuario(usuarioModel, EnviarPerguntaActivity.this);
				
				TextView txtEstrela = (TextView) findViewById(R.id.txtEstrela);

				txtEstrela.setText(usuarioModel.getPontos());
				TextView txtMoeda = (TextView) findViewById(R.id.txtMoeda);
				
				txtMoeda.setText(usuarioModel.getMoedas());
				
				
				Button btCancelar = (Button) findViewById(R.id.btCancelar);
				btCancelar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Button btEnviar = (Button) findViewById(R.id.btEnviar);
				btEnviar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The question and its four answers are read from the form when the button
						// is tapped, not when the screen opens.
						final PerguntasModel perguntasModel = new PerguntasModel();
						TextView txtPergunta = (TextView) findViewById(R.id.txtPergunta);
						perguntasModel.setPergunta(txtPergunta.getText().toString());
						TextView txtResposta1 = (TextView) findViewById(R.id.resposta1);
						perguntasModel.setResposta1(txtResposta1.getText().toString());
						TextView txtResposta2 = (TextView) findViewById(R.id.resposta2);
						perguntasModel.setResposta2(txtResposta2.getText().toString());
						TextView txtResposta3 = (TextView) findViewById(R.id.resposta3);
						perguntasModel.setResposta3(txtResposta3.getText().toString());
						TextView txtResposta4 = (TextView) findViewById(R.id.resposta4);
						perguntasModel.setResposta4(txtResposta4.getText().toString());
						
						Boolean validaçao = validarCampos(txtPergunta, txtResposta1, txtResposta2, txtResposta3, txtResposta4);
						Boolean validacaoOpcoes = validarOpcoes(respostaCerta);
						Boolean validacaoTema = validarSelecionarTema(selecionado);
						
						if(cbAceitoTermos.isChecked()){
							if (validaçao&&validacaoTema) {
								if(validacaoOpcoes){
									// The topic id and correct answer go into the model only after
									// every check has passed.
									perguntasModel.setAssunto_id(selecionado);
									perguntasModel.setResposta_certa(respostaCerta);
									
									// Sent off the UI thread; the answer is shown back on it.
									new Thread(new Runnable() {
										public void run() {
											final Boolean retorno = Downloader.enviarPerguntas(perguntasModel, getBaseContext());
											runOnUiThread(new Runnable() {
												public void run() {
													// On success the screen closes. On failure only a
													// toast is shown, so the form stays filled and the
													// user can tap send again.
													if(retorno){
														Toast.makeText(getBaseContext(), "Pergunta enviada com sucesso",
																Toast.LENGTH_SHORT).show();
														finish();
													}else{
														Toast.makeText(getBaseContext(), "Não foi possivel o envio da pergunta",
																Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
									}).start();
									
								}else{
									Toast.makeText(getBaseContext(), "Por favor selecione a resposta correta",
											Toast.LENGTH_SHORT).show();
								}
								
							}else{
								Toast.makeText(getBaseContext(), "Por favor preencha todos os campos",
										Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getBaseContext(), "Você deve aceitar os termos.",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				});
				
				
				
				// Declared final so that the list-click handler can show the chosen topic's name
				// on this button.
				final Button btSelecionarTema = (Button) findViewById(R.id.btSelecionarTema);
				btSelecionarTema.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(EnviarPerguntaActivity.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_theme);
						
						Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
						
						
						btFecha.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
									
						// The topic list is fetched again each time the dialog opens, off the UI
						// thread. With no list (e.g. offline) the dialog opens empty.
						new Thread(new Runnable() {
							public void run() {
								List<AssuntosModel> lista;
								try {
									lista = Downloader.getListTodosAssuntos();
								} catch (Exception e) {
									lista = new ArrayList<AssuntosModel>();
								}
								final List<AssuntosModel> listaAssuntos = lista;
								runOnUiThread(new Runnable() {
									public void run() {
							
										final ListView listviewAssuntos = (ListView) dialog.findViewById(R.id.lvAssuntos);
										ThemeOponentAdaper adapter = new ThemeOponentAdaper(EnviarPerguntaActivity.this, listaAssuntos);
										listviewAssuntos.setAdapter(adapter);
								
										listviewAssuntos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
												// The row is read back from the adapter by position.
												// Its id becomes selecionado, and its name replaces
												// the button text as visible feedback.
												AssuntosModel assuntosModel = (AssuntosModel) listviewAssuntos.getAdapter().getItem(position);
												 selecionado = assuntosModel.getId();
												btSelecionarTema.setText(assuntosModel.getNome());
												dialog.dismiss();
											}
									
										});
										// The dialog is shown only after the list is bound, so it
										// appears once the fetch finishes. Each tap starts a new
										// fetch and opens a new dialog.
										dialog.show();
									}
								});
							}
						}).start();
								
					}
				});
				
			
			

			} catch (Exception e) {

				// Any exception in the user block is logged, and listeners already attached before
				// the throw stay in place.
				SmarterLogMAKER.e(e.toString());
			}
			}
	}

	/**
	 * True only when the question and all four answers are non-empty. Text made only of spaces
	 * counts as filled, since nothing is trimmed.
	 */
	public Boolean validarCampos(TextView txtPergunta,TextView txtResposta1,TextView txtResposta2,TextView txtResposta3,TextView txtResposta4){
		if (!txtPergunta.getText().toString().equals("")&&!txtResposta1.getText().toString().equals("")&&!txtResposta2.getText().toString().equals("")&&!txtResposta3.getText().toString().equals("")&&!txtResposta4.getText().toString().equals("")) {
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Returns false only for "", the value respostaCerta holds before any radio button is clicked.
	 */
	public Boolean validarOpcoes(String respostaCerta){
		if (respostaCerta.equals("")) {
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Returns false only for "", the value selecionado holds before a topic is chosen from the
	 * dialog.
	 */
	public Boolean validarSelecionarTema(String selecionado){
		if (selecionado.equals("")) {
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.enviar_pergunta, menu);
		return true;
	}

	/**
	 * Every menu item, including the home/up arrow enabled in onCreate, just closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		finish();
		return true;
	}
}

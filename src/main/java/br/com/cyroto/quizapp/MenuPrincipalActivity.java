/*
 * Entry screen that either skips straight to DashActivity when a user is already stored, or offers
 * three ways in: an email/password login dialog, a registration dialog and a Facebook login
 * button. Network calls go through Downloader on worker threads, and their results are posted back
 * with runOnUiThread before any toast, storage write or navigation happens. Both email dialogs
 * fill the single UsuariosModel read from Armazenamento in onCreate, and a successful login or
 * registration saves it back with salvarUsuario. One ProgressDialog field is shared by load() and
 * dismiss(), so each new spinner replaces the one before it.
 */
package br.com.cyroto.quizapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.cyroto.quizapp.api.JSONDownLoaderMAKER;
import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.business.Business;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuPrincipalActivity extends Activity {
	private static final String LOG_TAG = "QuiZapp";
	/**
	 * Only one spinner is tracked at a time: load() overwrites it and dismiss() closes whichever
	 * is current, including from the Facebook failure path.
	 */
	ProgressDialog pdialog;
	private RelativeLayout linProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_principal);

		final ImageView imageview = (ImageView) findViewById(R.id.imageView);
		new JSONDownLoaderMAKER();
		Button btentrar = (Button) findViewById(R.id.btEntrar);
		final Armazenamento armazenamento = new Armazenamento();
		final ImageView imgabertura = (ImageView) findViewById(R.id.imgAnimacao);

		Animation animationFadeIn = AnimationUtils.loadAnimation(this,
				R.anim.fadein);

		imgabertura.startAnimation(animationFadeIn);

		// Buscar do banco
		final UsuariosModel usuariosModel = armazenamento
				.getUsuario(getBaseContext());

		// A non-empty stored name counts as already logged in. finish() does not return from
		// onCreate, so the listener setup below still runs before the activity closes.
		if (!usuariosModel.getNome().equals("")) {
			Intent it = new Intent();
			it.setClass(this, DashActivity.class);
			startActivity(it);
			finish();
		}

		btentrar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.i(LOG_TAG, "Toquei o Botão Entrar");

				// A fresh Dialog is built on each tap, so its fields start empty on every attempt.
				final Dialog dialog = new Dialog(MenuPrincipalActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_login);
				dialog.setTitle("Escolha seu oponente.");

				Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
				btFecha.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				Button btEntrar = (Button) dialog.findViewById(R.id.btEnviar);
				btEntrar.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The spinner goes up on the UI thread before the worker starts, because
						// the login call blocks until the server answers.
						MenuPrincipalActivity.this.load();
						new Thread(new Runnable() {
							public void run() {

								// Preenchendo o model com os dados do edittext

								EditText etEmail = (EditText) dialog
										.findViewById(R.id.etEmail);
								// The fields are read inside the worker and written into the
								// shared model, replacing any email and password it held from
								// storage; the typed password is sent as entered.
								usuariosModel.setEmail((etEmail.getText()
										.toString()));

								EditText etSenha = (EditText) dialog
										.findViewById(R.id.etSenha);
								usuariosModel.setSenha(etSenha.getText()
										.toString());

								// A null result is the only failure signal, and the branch below
								// uses the network state to choose which message to show.
								final UsuariosModel retornoLogin = Downloader
										.loginUsuarioAndGetObject(usuariosModel);

								MenuPrincipalActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												try {
													if (retornoLogin != null) {
														// Saving the returned model lets getUsuario find it
														// at the next launch.
														armazenamento
																.salvarUsuario(
																		retornoLogin,
																		getApplicationContext());

														Intent intent = new Intent(
																MenuPrincipalActivity.this,
																DashActivity.class);
														MenuPrincipalActivity.this
																.startActivity(intent);
													} else {

														// Without an active connection the failure is
														// reported as a network problem; otherwise it is
														// taken to be wrong credentials.
														if (!QuiZapp
																.getInstance()
																.isNetworkAvailable(
																		MenuPrincipalActivity.this)) {

															// This code already runs on the UI thread, so
															// runOnUiThread executes the dismiss at once, before
															// the toast appears.
															MenuPrincipalActivity.this
																	.runOnUiThread(new Runnable() {
																		public void run() {
																			MenuPrincipalActivity.this
																					.dismiss();

																		}
																	});
															Toast.makeText(
																	MenuPrincipalActivity.this
																			.getBaseContext(),
																	"Verifique sua conexão com a internet.",
																	Toast.LENGTH_SHORT)
																	.show();

														} else {

															MenuPrincipalActivity.this
																	.runOnUiThread(new Runnable() {
																		public void run() {
																			MenuPrincipalActivity.this
																					.dismiss();
																		}
																	});
															Toast.makeText(
																	MenuPrincipalActivity.this
																			.getBaseContext(),
																	"Login ou senha inválidos, por favor tente novamente ",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												} catch (Exception e) {

												}

											}
										});

							}
						}).start();

					}
				});

				dialog.show();

			}
		});

		/** Final do primeiro Evento **/

		/** Evento do botao Cadastro **/

		Button btCadastrar = (Button) findViewById(R.id.btCadastrar);
		btCadastrar.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {

				final Dialog dialog = new Dialog(MenuPrincipalActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_cadastro_usuario);
				dialog.setTitle("Cadastro de Usuario.");

				Button btFecha = (Button) dialog.findViewById(R.id.btFecha);
				btFecha.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				Button btCadastrarUsuario = (Button) dialog
						.findViewById(R.id.btEnviar);
				btCadastrarUsuario.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						EditText etNome = (EditText) dialog
								.findViewById(R.id.etNome);
						// Registration writes into the same model object as the login dialog, so
						// values left by an earlier attempt are replaced field by field here.
						usuariosModel.setNome(etNome.getText().toString());

						EditText etEmail = (EditText) dialog
								.findViewById(R.id.etEmail);
						usuariosModel.setEmail(etEmail.getText().toString());

						EditText etSenha = (EditText) dialog
								.findViewById(R.id.etSenha);
						// Accounts made by this form get the literal string "nulo" for facebook_id
						// and url_imagem, while the password is only set after validation passes.
						usuariosModel.setFacebook_id("nulo");
						usuariosModel.setUrl_imagem("nulo");

						EditText etConfimarSenha = (EditText) dialog
								.findViewById(R.id.etConfirmarSenha);

						SecurityMAKER result = new SecurityMAKER();

						String confimarSenha = etConfimarSenha.getText()
								.toString();

						// The checks run in a fixed order (all fields filled, email format, then
						// password and confirmation equal), and only the first one that fails is
						// reported.
						Boolean validação = validarCampos(etNome, etEmail,
								etSenha, confimarSenha);

						Boolean validacaoEmail = validarEmail(etEmail);

						if (validação) {
							if (validacaoEmail) {

								if (confimarSenha.equals(etSenha.getText()
										.toString())) {

									// The confirmation equals the password at this point, so
									// hashing either gives the same value; the model keeps only
									// the MD5 form from SecurityMAKER.
									String md5Convertido = result
											.md5Encripter(confimarSenha);
									usuariosModel.setSenha(md5Convertido);

									// Salvando no servidor, fora da thread da tela
									new Thread(new Runnable() {
										public void run() {
											// Downloader returns the new user id, and an empty
											// string means the server did not store the user,
											// which is reported as an email already in use.
											final String idUsuario = Downloader
													.salvarUsuario(usuariosModel);

											MenuPrincipalActivity.this
													.runOnUiThread(new Runnable() {
												public void run() {
													if (!idUsuario.equals("")) {
														Toast.makeText(
																MenuPrincipalActivity.this
																		.getBaseContext(),
																"Dados enviados com sucesso",
																Toast.LENGTH_SHORT).show();
														usuariosModel.setId(idUsuario);

														// The bonus from Business.novoCadastro is pushed to
														// the server on its own thread; if that push throws,
														// the error is only printed and the local save below
														// still goes ahead with the same amount.
														final int moedasGanhasCadNovo = Business
																.novoCadastro();

														new Thread(new Runnable() {

															@Override
															public void run() {
																try {
																	Downloader
																			.updateCoinsServer(
																					usuariosModel,
																					moedasGanhasCadNovo);
																} catch (Exception e) {
																	e.printStackTrace();
																}

															}
														}).start();

														// Coins are held as a string, so the int is
														// converted before the model is saved.
														usuariosModel.setMoedas(String
																.valueOf(moedasGanhasCadNovo));

														// Salvar no Banco de Dados

														armazenamento.salvarUsuario(usuariosModel,
																MenuPrincipalActivity.this
																		.getBaseContext());

														// Fechar o Dialog

														dialog.dismiss();
														// The menu is finished after DashActivity starts, so
														// Back does not return to the registration screen.
														Intent it = new Intent();
														it.setClass(MenuPrincipalActivity.this,
																DashActivity.class);
														MenuPrincipalActivity.this
																.startActivity(it);

														MenuPrincipalActivity.this.finish();
													} else {
														Toast.makeText(
																MenuPrincipalActivity.this
																		.getBaseContext(),
																"Não foi cadastrado, email já cadastrado",
																Toast.LENGTH_SHORT).show();
													}
												}
											});
										}
									}).start();
								} else {
									Toast.makeText(
											MenuPrincipalActivity.this
													.getBaseContext(),
											"O campo senha e Confirmar senha não conferem, por favor tente novamente",
											Toast.LENGTH_SHORT).show();
									// Clearing the password keeps the shared model from holding a
									// value the user did not confirm.
									usuariosModel.setSenha("");
								}
							} else {
								Toast.makeText(
										MenuPrincipalActivity.this
												.getBaseContext(),
										"Email inválido. Por favor preencha novamente",
										Toast.LENGTH_SHORT).show();

							}
						} else {
							Toast.makeText(
									MenuPrincipalActivity.this.getBaseContext(),
									"Por favor preencha todos os campos",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

				dialog.show();

			}
		});

		// Facebook
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setBackgroundResource(R.drawable.botaomenu);
		// Facebook errors are only logged; no message reaches the user.
		authButton.setOnErrorListener(new LoginButton.OnErrorListener() {
			@Override
			public void onError(FacebookException error) {
				SmarterLogMAKER.i("Error " + error.getMessage());
			}
		});

		// These read permissions decide what the Graph user request below can return.
		authButton.setReadPermissions(Arrays.asList("public_profile", "email",
				"user_friends"));

		// The Facebook SDK calls this on every session state change, and each call opens a new
		// spinner through load().
		authButton.setSessionStatusCallback(new StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {

				MenuPrincipalActivity.this.load();
				// Only an opened session goes on to the user request; any other state just closes
				// the spinner.
				if (session.isOpened()) {
					SmarterLogMAKER.i("Access Token received");
					// executeMeRequestAsync fetches the logged-in Graph user and runs onCompleted
					// when the answer arrives.
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {
										final UsuariosModel usuariosModel = new UsuariosModel();
										usuariosModel.setNome(user.getName());
										usuariosModel
												.setFacebook_id(user.getId());
										usuariosModel.setEmail(user.getId()
												+ "@facebook.com");
										SmarterLogMAKER.i("User ID "
												+ user.getId());
										SmarterLogMAKER.i("Nome "
												+ user.getName());

										// Salvando no servidor, fora da thread da tela
										new Thread(new Runnable() {
											public void run() {
												// The Facebook save blocks and takes a Context, so
												// it runs off the UI thread and hands its Boolean
												// back through runOnUiThread.
												final Boolean salvo = Downloader
														.salvarUsuarioFacebook(
																usuariosModel,
																MenuPrincipalActivity.this
																		.getBaseContext());

												MenuPrincipalActivity.this
														.runOnUiThread(new Runnable() {
													public void run() {
														if (salvo) {
															Intent it = new Intent();
															it.setClass(
																	MenuPrincipalActivity.this,
																	DashActivity.class);
															startActivity(it);
															dismiss();
															finish();
														}

														else {
															// Closing the session and clearing its token puts
															// the login button back in its logged-out state, so
															// a later tap starts a new login.
															Session session = Session
																	.getActiveSession();
															session.closeAndClearTokenInformation();
															Toast.makeText(
																	MenuPrincipalActivity.this
																			.getBaseContext(),
																	"Não foi possivel fazer login, tente mais tarde.",
																	Toast.LENGTH_SHORT).show();
															pdialog.dismiss();
														}
													}
												});
											}
										}).start();
									} else {
										dismiss();
									}
								}
							});
				} else {
					dismiss();
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login started by LoginButton returns through this method, and the active
		// Session must receive the result to finish opening.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/** Metodo que valida o Cadastro de Usuario. returna um boolean **/

	public Boolean validarCampos(EditText etNome, EditText etEmail,
			EditText etSenha, String confirmarSenha) {

		// Only emptiness is checked, so a field holding just a space passes; the password is read
		// from its EditText, while the confirmation arrives as a string.
		if (!etNome.getText().toString().equals("")
				&& !etEmail.getText().toString().equals("")
				&& !etSenha.getText().toString().equals("")
				&& !confirmarSenha.equals("")) {

			return true;
		} else {

			return false;
		}
	}

	/** Validando o email **/

	public Boolean validarEmail(EditText etEmail) {

		String email = etEmail.getText().toString();
		Pattern pattern = Pattern
				.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
		Matcher matcher = pattern.matcher(email);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/** Metodo que sobrepoe a minha trela com o loading **/

	private void load() {
		// The session callback calls this for each state: the dialog before goes first.
		dismiss();
		try {
			// Cancelable, so Back closes the spinner while the worker thread keeps running; any
			// error while building or showing it is swallowed.
			pdialog = new ProgressDialog(MenuPrincipalActivity.this);
			pdialog.setCancelable(true);
			pdialog.setMessage("Loading ....");
			pdialog.show();
		} catch (Exception e) {

		}

	}

	private void dismiss() {
		try {
			// Before the first load() pdialog is null, and the catch absorbs the resulting
			// NullPointerException, so this can be called at any time.
			pdialog.dismiss();
		} catch (Exception e) {

		}
	}

}

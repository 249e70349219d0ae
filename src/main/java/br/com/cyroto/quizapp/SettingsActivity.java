/*
 * Shows the settings screen. It reads the stored configuration and user through Armazenamento once
 * in onCreate, then binds each control to a click listener. The two checkboxes flip flags on one
 * shared ConfiguracaoModel and save the whole object on each click; the notifications box also
 * subscribes or unsubscribes the stored user with the push service. The other rows open the
 * contact link, the question-sending, help and profile screens, or log out by storing an empty
 * user, closing any Facebook session and restarting at the main menu in a fresh task.
 */
package br.com.cyroto.quizapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.ConfiguracaoModel;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.pushservice.PushServiceCyroTo;
import br.com.cyroto.quizapp.utils.OnDialogButtonClick;
import br.com.cyroto.quizapp.utils.ProfileDialog;

import com.facebook.Session;

public class SettingsActivity extends ActionBarActivity {

	/**
	 * Created in onCreate before any listener is attached, and every listener below reads and
	 * writes settings and user data through this one instance.
	 */
	Armazenamento armazenamento;
	private String versionText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Barra Titulo
		ActionBar ab = getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar));
		ab.setTitle(Html
				.fromHtml("<font color=#ffffff>Configurações</font>"));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		

		// versionName comes from the installed package, and if the package lookup fails a fixed
		// string is shown instead.
		try {
			versionText = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionText = "1.6";
		}

		armazenamento = new Armazenamento();
		
		CheckBox ckNotificacoes = (CheckBox) findViewById(R.id.ckNotificacoes);

		// Loaded once. Both checkbox listeners change this same instance and save the whole
		// object, so each save also carries the other checkbox's current value.
		final ConfiguracaoModel configuracaoModel = armazenamento.getConfiguracao(getBaseContext());
		final UsuariosModel usuarioModel = armazenamento.getUsuario(getBaseContext());

		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		// Appends the version to whatever label text the layout already holds, so that text acts
		// as a prefix.
		versionTextView.setText(versionTextView.getText() + versionText);
		
		CheckBox ckSons = (CheckBox) findViewById(R.id.ckSons);
		ckSons.setChecked(configuracaoModel.getModoSilencioso());
		ckSons.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already holds the new state when onClick runs, so the stored flag
				// follows the box.
				if (((CheckBox) v).isChecked()) {
					configuracaoModel.setModoSilencioso(true);
				} else {
					configuracaoModel.setModoSilencioso(false);
				}
				armazenamento.salvarConfiguracao(configuracaoModel, getBaseContext());
				
			}
		});
		

		ckNotificacoes.setChecked(configuracaoModel.getNotificacao());
		ckNotificacoes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The push call reads the user fresh from storage rather than using the
				// usuarioModel captured above. If that call throws, the save below is skipped and
				// only the in-memory flag has changed.
				if (((CheckBox) v).isChecked()) {
					configuracaoModel.setNotificacao(true);
					//HABILITAR NOTIFICACOES
					PushServiceCyroTo.getInstance(getApplicationContext()).subscribe(armazenamento.getUsuario(getApplicationContext()));

				} else {
					configuracaoModel.setNotificacao(false);
					//DESABILITAR NOTIFICACOES
					PushServiceCyroTo.getInstance(getApplicationContext()).unsubscribe(armazenamento.getUsuario(getApplicationContext()));

				}
				armazenamento.salvarConfiguracao(configuracaoModel, getBaseContext());
				
			}
		});
		
		
		RelativeLayout btCampoEmail = (RelativeLayout) findViewById(R.id.btContato);
		btCampoEmail.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		        // Any exception from parsing or starting the view intent, such as no installed app
		        // able to handle the link, becomes a short toast instead of a crash.
		        try {
		            Intent i = new Intent(Intent.ACTION_VIEW);
		            i.setData(Uri.parse(getString(R.string.link_email_contato)));
		            startActivity(i);
		        }catch (Exception e){
		    		Toast.makeText(getApplicationContext(), "Desculpe, seu aparelho não suporta envio de e-mail", Toast.LENGTH_SHORT).show();
                }    
		    }
		});
		
		RelativeLayout btEnviarPerguntas = (RelativeLayout) findViewById(R.id.btEnviarPerguntas);
		btEnviarPerguntas.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v) {
		    	Intent i = new Intent();
				i.setClass(SettingsActivity.this , EnviarPerguntaActivity.class);
				startActivity(i);
		    }
		});
		
		RelativeLayout btAlterarCadastro = (RelativeLayout) findViewById(R.id.btAlterarCadastro);
		btAlterarCadastro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The dialog is built from the user loaded when the screen was created, not
				// re-read from storage.
				final ProfileDialog profileDialog = ProfileDialog.newInstance(usuarioModel);
				profileDialog.setOnClick(new OnDialogButtonClick() {
					
					@Override
					public void onPositiveClick() {
						
						Log.w("USUARIO NOME", profileDialog.getUsuarioModel().getNome());
						
						// The Boolean result from editarCadastro only chooses which toast is
						// shown. The dialog is dismissed and the user saved either way.
						Boolean envioDadosAlterados = Downloader.editarCadastro(profileDialog.getUsuarioModel());
						if(envioDadosAlterados){
			    			Toast.makeText(getBaseContext(), "Dados alterados com sucesso.", Toast.LENGTH_SHORT).show();
			    		}
			    		else {
			    			Toast.makeText(getBaseContext(), "Não foi possível a alteração dos dados,tente mais tarde.", Toast.LENGTH_SHORT).show();
			    		}
						profileDialog.dismiss();
						armazenamento.salvarUsuario(usuarioModel, getBaseContext());
						onResume();
					}
					
					@Override
					public void onNegativeClick() {
						
						
					}
				});
				profileDialog.show(getFragmentManager(),"profileDialog");
				
				
				
				
			}
		});
		
		RelativeLayout btAjuda = (RelativeLayout) findViewById(R.id.btAjuda);
		btAjuda.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		    	Intent i = new Intent();
				i.setClass(SettingsActivity.this , HelpActivity.class);
				startActivity(i);
		    }
		});
		
		RelativeLayout btLogout = (RelativeLayout) findViewById(R.id.btLogout);
		btLogout.setOnClickListener(new View.OnClickListener(){
		    public void onClick(View v){
		    	// A failed unsubscribe is swallowed, so logout still clears the stored user and
		    	// the session.
		    	try {
					PushServiceCyroTo.getInstance(getApplicationContext()).unsubscribe(armazenamento.getUsuario(getApplicationContext()));
				} catch (Exception e) {
					//Falha ao remover a assinatura é ignorada
				}
		    	// Storing a freshly constructed UsuariosModel overwrites the logged-in user.
		    	UsuariosModel usuariosModel = new UsuariosModel();
		    	armazenamento.salvarUsuario(usuariosModel, getBaseContext());
		    	// A Facebook session is closed only if one is active, and
		    	// closeAndClearTokenInformation also drops its cached token.
		    	Session session  = Session.getActiveSession();
		    	if (session != null){
		    		session.closeAndClearTokenInformation();
		    	}
		 
				Intent i = new Intent();
				i.setClass(SettingsActivity.this , MenuPrincipalActivity.class);
				// CLEAR_TASK only works together with NEW_TASK. Together they empty the task, so
				// Back cannot return to this screen after logout.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		    }
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * Every item, including the Up button enabled in onCreate, falls into default and finishes the
	 * activity. False is returned in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			finish();
		}
		return false;
	}
	
}

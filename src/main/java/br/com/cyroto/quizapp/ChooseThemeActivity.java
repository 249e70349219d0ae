/*
 * Screen where the player picks one of three quiz themes, then downloads that theme's questions
 * and opens QuestionActivity. A background thread fetches the themes. Once exactly three arrive,
 * getTela fills the three image buttons on the UI thread. A theme's image is read from a file in
 * external storage if one exists; otherwise Picasso shows it and one of the three Target fields
 * writes it to that file for next time. Game id, opponent id and round come from the launching
 * intent and are passed on to the question screen along with the question JSON.
 */
package br.com.cyroto.quizapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.AssuntosModel;
import br.com.cyroto.quizapp.models.PerguntasModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChooseThemeActivity extends ActionBarActivity {

	List<AssuntosModel> listaAssuntos;
	List<PerguntasModel> listaPerguntasModel;
	UsuariosModel usuarioModel;
	/**
	 * Kept as a field so callPerguntas can pass its text form to the question screen after
	 * building the models from it.
	 */
	JSONArray listArray;
	ImageButton btAssunto1;
	ImageButton btAssunto2;
	ImageButton btAssunto3;
	String idJogo;
	String idOponente;
	ProgressDialog pdialog;
	/**
	 * Defaults to 1 and is replaced in onCreate by the intent's "round" extra, which also falls
	 * back to 1.
	 */
	int round = 1;
	List<Boolean> alreadySaved = new ArrayList<Boolean>();
	
	
	String dificuldade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_theme);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.action_logo);
		
		alreadySaved.add(false);
		alreadySaved.add(false);
		alreadySaved.add(false);
		
		
		// Shown by load() before the theme fetch starts and dismissed once getTela has filled the
		// buttons.
		pdialog = new ProgressDialog(this);
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		
		load();
		

		ActionBar ab = getSupportActionBar();
		
		ab.setIcon(R.drawable.action_logo);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		ab.setTitle(Html.fromHtml("<font color=#ffffff>Qual Tema?</font>"));
		ab.setDisplayHomeAsUpEnabled(true);
		
		final Armazenamento armazenamento = new Armazenamento();
		usuarioModel = armazenamento.getUsuario(ChooseThemeActivity.this);
		
		btAssunto1 = (ImageButton) findViewById(R.id.btAssunto1);
		btAssunto2 = (ImageButton) findViewById(R.id.btAssunto2);
		btAssunto3 = (ImageButton) findViewById(R.id.btAssunto3);
		
		// The buttons stay disabled until getTela attaches their listeners, so a tap before the
		// themes arrive does nothing.
		btAssunto1.setEnabled(false);
		btAssunto2.setEnabled(false);
		btAssunto3.setEnabled(false);
		
		Intent intent = getIntent();
		idJogo = intent.getStringExtra("idJogo");
		round = intent.getIntExtra("round", 1);
		idOponente = intent.getStringExtra("idOponente");

		
		// The theme download runs off the UI thread. Any exception it throws ends the loop and
		// shows the connection error dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listaAssuntos = Downloader.getListAssuntos();
					
					// retry until exactly three themes come back
					while(listaAssuntos==null || listaAssuntos.size()!=3){
						listaAssuntos = Downloader.getListAssuntos();
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// getTela touches views, so it must run here on the UI thread rather
							// than in the download thread.
							getTela(listaAssuntos);
							pdialog.dismiss();	
						}
					});
				} catch (Exception e) {
					// dialogs must be created on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createErrorDialog();
						}
					});
				}
			}		
		
		}).start();

	}

	/**
	 * The dialog cannot be cancelled, so the only way out is "ok", which leaves the screen through
	 * onBackPressed.
	 */
	private void createErrorDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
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

	/**
	 * Needs at least three entries; onCreate only calls it with exactly three. Index 0, 1 and 2
	 * line up with btAssunto1 to 3 and with target, target2 and target3.
	 */
	private void getTela(List<AssuntosModel> listaAssuntos) {
		final AssuntosModel assuntosModel1 = listaAssuntos.get(0);
		final AssuntosModel assuntosModel2 = listaAssuntos.get(1);
		final AssuntosModel assuntosModel3 = listaAssuntos.get(2);

		// use the cached image if present, otherwise download it and cache it
		try {
			// On a cache miss the same URL is loaded twice. One load fills the button with a
			// placeholder while it waits, and the other goes to the Target that saves the file.
			if(findImage(assuntosModel1)==null){
				Picasso.with(getBaseContext()).load(assuntosModel1.getUrl_imagem())
				.placeholder(R.drawable.icon_no_image).into(btAssunto1);
				Picasso.with(getBaseContext()).load(assuntosModel1.getUrl_imagem()).into(target);
			}else{
				btAssunto1.setImageBitmap(findImage(assuntosModel1));
			}
			if(findImage(assuntosModel2)==null){
				Picasso.with(getBaseContext()).load(assuntosModel2.getUrl_imagem())
				.placeholder(R.drawable.icon_no_image).into(btAssunto2);
				Picasso.with(getBaseContext()).load(assuntosModel2.getUrl_imagem()).into(target2);

			}else{
				btAssunto2.setImageBitmap(findImage(assuntosModel2));

			}
			
			if(findImage(assuntosModel3)==null){
				Picasso.with(getBaseContext()).load(assuntosModel3.getUrl_imagem())
				.placeholder(R.drawable.icon_no_image).into(btAssunto3);
				Picasso.with(getBaseContext()).load(assuntosModel3.getUrl_imagem()).into(target3);

			}else{
				btAssunto3.setImageBitmap(findImage(assuntosModel3));
			}

		} catch (Exception e) {

		}
		
		btAssunto1.setEnabled(true);
		btAssunto2.setEnabled(true);
		btAssunto3.setEnabled(true);
		
		TextView txtAssunto1 = (TextView) findViewById(R.id.txtAssunto1);

		txtAssunto1.setText(listaAssuntos.get(0).getNome());
		btAssunto1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the tapped button stops a second tap from starting another download.
				// If too few questions come back, callPerguntas enables all three again.
				btAssunto1.setEnabled(false);
				callPerguntas(assuntosModel1);
			}
		});

		TextView txtAssunto2 = (TextView) findViewById(R.id.txtAssunto2);
		txtAssunto2.setText(listaAssuntos.get(1).getNome());
		btAssunto2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btAssunto2.setEnabled(false);
				callPerguntas(assuntosModel2);
			}
		});

		TextView txtAssunto3 = (TextView) findViewById(R.id.txtAssunto3);
		txtAssunto3.setText(listaAssuntos.get(2).getNome());
		btAssunto3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btAssunto3.setEnabled(false);
				callPerguntas(assuntosModel3);
			}
		});
	}

	/**
	 * Derives the cache file name from the theme name plus the URL text from its last dot onward.
	 * For example, name "Historia" with URL ".../h.png" gives "Historia.png". Returns null when
	 * the path is rejected, or when BitmapFactory cannot decode the file, which includes the file
	 * not existing.
	 */
	private Bitmap findImage(final AssuntosModel assuntosModel) {
		String fileName = assuntosModel.getNome()+assuntosModel.getUrl_imagem().substring(assuntosModel.getUrl_imagem().lastIndexOf("."));
		File arquivo = resolveInStorage(fileName);
		if (arquivo == null) {
			return null;
		}
		String caminhoInterno= arquivo.getPath();
		Bitmap img = BitmapFactory.decodeFile(caminhoInterno);
		return img;
	}

	/**
	 * Builds the path under the external storage root. It returns null if the canonical form of
	 * that path falls outside the root, so a name such as "../x.png" is refused. A separator is
	 * added to the root before the prefix test so that a sibling directory whose name merely
	 * starts with the root name does not pass.
	 */
	private File resolveInStorage(String name) {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base.getPath()+"/"+name);
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * Failures to show the dialog are ignored so that loading still goes on.
	 */
	private void load() {
		try {
			pdialog.show();
		} catch (Exception e) {

		}
	}

	private void dismissDialog() {
		try {
			pdialog.dismiss();
		} catch (Exception e) {

		}
	}

	/**
	 * Called from a button click. It fetches the chosen theme's questions by id and turns them
	 * into models. If either step throws, it shows the connection error dialog and stays on this
	 * screen.
	 */
	public void callPerguntas(AssuntosModel assuntosModel) {
		load();
		Intent intent = new Intent();
		intent.setClass(this, QuestionActivity.class);

		try {
			listArray = Downloader.getListPerguntasJSONARRAY(assuntosModel.getId());
			listaPerguntasModel = Downloader.criaListaPerguntasModel(listArray);	
		} catch (Exception e) {
			dismissDialog();
			createErrorDialog();
			return;
		}	
		
		intent.putExtra("perguntasJSON", listArray.toString());
		intent.putExtra("casaPerguntaArray", 0);
		intent.putExtra("idOponente", idOponente);
		intent.putExtra("idJogo", idJogo);
		intent.putExtra("escolheuTema", true);
		intent.putExtra("round", round);
		// At least three questions are required. With two or fewer, nothing is saved to the round
		// and the player is asked to pick again.
		if(listaPerguntasModel.size()>2){
			try{
				load();
				Downloader.addPerguntasAoRound(listaPerguntasModel, idJogo, round,usuarioModel.getId());
			}catch (Exception e) {
				dismissDialog();
				createErrorDialog();
				// The round has no questions saved: the error dialog leads out of this screen.
				return;
			}
			dismissDialog();
			startActivity(intent);
			// Finishing means that going back from the question screen does not return to this
			// theme choice.
			finish();
		}else{
			dismissDialog();
			// The tapped theme's button disabled itself; it can be picked again.
			btAssunto1.setEnabled(true);
			btAssunto2.setEnabled(true);
			btAssunto3.setEnabled(true);
			Toast.makeText(getBaseContext(), "Ocorreu um erro, por favor tente novamente.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_theme, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow, simply closes this screen.
		finish();
		return false;
	}

	
	/**
	 * Saves the first theme's image under the same name findImage reads, so the next visit finds
	 * it on disk. The write runs on a new thread because compressing and writing the file is
	 * blocking I/O.
	 */
	private Target target = new Target() {

		@Override
		public void onPrepareLoad(Drawable arg0) {

		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					saveFile(listaAssuntos.get(0).getNome()+listaAssuntos.get(0).getUrl_imagem().substring(listaAssuntos.get(0).getUrl_imagem().lastIndexOf(".")), bitmap);
				}
			}).start();

		}

		@Override
		public void onBitmapFailed(Drawable arg0) {

		}
	};

	/**
	 * Same as target, but for the second theme (index 1).
	 */
	private Target target2 = new Target() {

		@Override
		public void onPrepareLoad(Drawable arg0) {

		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					saveFile(listaAssuntos.get(1).getNome()+listaAssuntos.get(1).getUrl_imagem().substring(listaAssuntos.get(1).getUrl_imagem().lastIndexOf(".")), bitmap);
				}
			}).start();

		}

		@Override
		public void onBitmapFailed(Drawable arg0) {

		}
	};

	/**
	 * Same as target, but for the third theme (index 2).
	 */
	private Target target3 = new Target() {

		@Override
		public void onPrepareLoad(Drawable arg0) {

		}

		@Override
		public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					saveFile(listaAssuntos.get(2).getNome()+listaAssuntos.get(2).getUrl_imagem().substring(listaAssuntos.get(2).getUrl_imagem().lastIndexOf(".")), bitmap);
				}
			}).start();

		}

		@Override
		public void onBitmapFailed(Drawable arg0) {

		}
	};

	/**
	 * Paths rejected by resolveInStorage are skipped. The data is always written as JPEG at
	 * quality 75, whatever extension the name carries. BitmapFactory detects the format from the
	 * file's content, so findImage can still decode it. Write errors are ignored.
	 */
	private void saveFile(String name, Bitmap bitmap){
		File myPath = resolveInStorage(name);
		if (myPath == null) {
			return;
		}
		try {
			myPath.createNewFile();
			FileOutputStream ostream = new FileOutputStream(myPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
			ostream.close();
		} catch (Exception e) {
			
		}
	}

}

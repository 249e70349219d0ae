/*
 * Shows the dashboard layout and, once created, fetches a ranking list, a single user, the subject
 * list, one subject and one question from the fixed service URLs below, turning each JSON reply
 * into models through Downloader.
 */
package br.com.cyroto.quizapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import br.com.cyroto.quizapp.download.Downloader;

import org.json.JSONArray;
import org.json.JSONObject;

public class TesteActivity extends ActionBarActivity {
	
	
	/**
	 * Read only by the thread started in onCreate. Array endpoints go to downloadArray and
	 * single-record endpoints to downloadObj.
	 */
	String urlRanking = "http://quiz.example/quiz-service-json/usuarios/ranking";
	String urlUsuario = "http://quiz.example/quiz-service-json/usuarios/view/1";
	String urlAssunto = "http://quiz.example/quiz-service-json/assuntos/json";
	String urlAssuntoEspecifico = "http://quiz.example/quiz-service-json/assuntos/view/55";
	String urlPerguntaEspecifica = "http://quiz.example/quiz-service-json/perguntas/view/21";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash);

		// The calls run in sequence on a thread of their own, off the UI thread. Each one finishes
		// before the next starts.
		new Thread(new Runnable() {
			public void run() {
				// The converted models are neither kept nor shown, so each result is discarded
				// after conversion.
				JSONArray listArray = Downloader.downloadArray(urlRanking);
				Downloader.criaListaUsuarioModel(listArray);
				JSONObject listObj = Downloader.downloadObj(urlUsuario);
				Downloader.jsonUsuarioModel(listObj);

				JSONArray listAssunto = Downloader.downloadArray(urlAssunto);
				Downloader.criaListaAssuntoModel(listAssunto);
				JSONObject listaObj2 = Downloader.downloadObj(urlAssuntoEspecifico);
				Downloader.jsonAssuntoModel(listaObj2);
				
				JSONObject perg = Downloader.downloadObj(urlPerguntaEspecifica);
				Downloader.jsonPerguntasModel(perg);
			}
		}).start();
	}

}

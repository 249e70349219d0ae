/*
 * Shows the stored user's avatar, stars and coins at once, then downloads the question ranking on
 * a worker thread. The worker finds the user's 1-based place in that ranking and posts back to the
 * UI thread, which shows the place and fills the list with RankingPerguntasAdaper. The list, the
 * position and the counter live in fields that the worker writes and the UI thread reads.
 */
package br.com.cyroto.quizapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyroto.quizapp.adapters.RankingPerguntasAdaper;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QuestionsRankingFragment extends Fragment {

	ListView listview;
	UsuariosModel usuarioModel;
	ImageView imgAvatar;
	TextView txtEstrelas;
	TextView txtMoedas;
	Bitmap img;
	TextView txtnRanking;
	ImageView imgPosicao;
	View view;
	ProgressDialog pdialog;
	List<UsuariosModel> listaRanking;
	int i = 0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_questions_ranking, null);
		
		AdView adView = (AdView) view.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
		Armazenamento armazenamento = new Armazenamento();
		usuarioModel = armazenamento.getUsuario(view.getContext());

		imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
    	txtEstrelas = (TextView) view.findViewById(R.id.txtEstrelas);
		txtMoedas = (TextView) view.findViewById(R.id.txtMoedas );
		txtnRanking = (TextView) view.findViewById(R.id.txtnRanking);
		imgPosicao = (ImageView) view.findViewById(R.id.imgPosicao);
		
		// Setando os dados que ja temos!!
		
		Picasso.with(view.getContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imgAvatar);
		txtEstrelas.setText(usuarioModel.getPontos());
		txtMoedas.setText(usuarioModel.getMoedas());
		
		// The list is downloaded off the UI thread, and the thread posts through the activity the
		// view was made for; getActivity() is null once the user has left the screen.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			
			public void run() {
				try {
					listaRanking = Downloader.getListRankingPerguntas();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download becomes an empty list, so the loop below finds no position
					// and the list view is shown empty.
					listaRanking = new ArrayList<UsuariosModel>();
				}
				// The counter is reset for each run and bumped before the check, so places start
				// at 1: a match on the third entry gives "3º".
				i = 0;
				for (UsuariosModel oponente : listaRanking) {
					
					i++;
					// The loop does not stop at a match, so if the id appears twice the later
					// place wins; with no match the model keeps whatever position it already had.
					if (oponente.getId().equals(usuarioModel.getId())) {
						
						// Colocando a posicao nacional do usuario, e mostrando na View
						
						usuarioModel.setPosicaoNacional(i + "º");
					}
				}
				
				// The text and adapter are set inside this runnable because views may only be
				// touched on the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					public void run() {

						txtnRanking.setText(usuarioModel.getPosicaoNacional());
						imgPosicao.setVisibility(View.VISIBLE);

						RankingPerguntasAdaper adapter = new RankingPerguntasAdaper(view.getContext(), listaRanking);
						listview = (ListView) view.findViewById(R.id.lvRankingNacional);
						listview.setAdapter(adapter);
					}
				});
				
			}
		}).start();
	
		return view;
	}
	
	private void load() {
		pdialog = new ProgressDialog(view.getContext());
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		pdialog.show();
	}
	
}

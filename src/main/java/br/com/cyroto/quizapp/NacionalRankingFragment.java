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

import br.com.cyroto.quizapp.adapters.RankingAdaper;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NacionalRankingFragment extends Fragment{
	ListView listview;
	UsuariosModel usuarioModel;
	ImageView imgAvatar;
	TextView txtEstrelas;
	TextView txtMoedas;
	Bitmap img;
	TextView txtnRanking;
	ImageView imgPosicao;
	Armazenamento armazenamento;
	View view;
	ProgressDialog pdialog;
	List<UsuariosModel> listOponente;
	int i = 0;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Carregar um LayoutInflater para pegar a View e conseguir realizar as funcionalidades da classe list view
	
		view = inflater.inflate(R.layout.fragment_nacional_ranking, null);
		load();
		AdView adView = (AdView) view.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	    
	    armazenamento = new Armazenamento();

		// Instanciado o usuario que está logado e o metodo getUsuario() com o banco para pegar os dados.
	    usuarioModel = armazenamento.getUsuario(view.getContext());
	    
	    // Instanciando objetos que recebera todas as informaçoes 
	    
	    imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
    	txtEstrelas = (TextView) view.findViewById(R.id.txtEstrelas);
		txtMoedas = (TextView) view.findViewById(R.id.txtMoedas );
		txtnRanking = (TextView) view.findViewById(R.id.txtnRanking);
		imgPosicao = (ImageView) view.findViewById(R.id.imgPosicao);
		
		// Setando os dados que ja temos!!
		
		Picasso.with(view.getContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imgAvatar);
		txtEstrelas.setText(usuarioModel.getPontos());
		txtMoedas.setText(usuarioModel.getMoedas());

		// Downloaderrrr!!! Pegando a lista para buscar a posição nacional do objeto
		
		// The threads post through the activity the view was made for; getActivity() is null once
		// the user has left the screen.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			
			public void run() {
				try {
					listOponente = Downloader.getListRanking();
					new Thread(new Runnable() {
						
						public void run() {
							i = 0;
							for (UsuariosModel oponente : listOponente) {
								
								i++;
								if (oponente.getId().equals(usuarioModel.getId())) {
									
									// Colocando a posicao nacional do usuario, e mostrando na View
									usuarioModel.setPosicaoNacional(i + "º");
								}
							}
							
							activity.runOnUiThread(new Runnable() {
								
								public void run() {
									txtnRanking.setText(usuarioModel.getPosicaoNacional());
									imgPosicao.setVisibility(View.VISIBLE);
									pdialog.dismiss();
								}
							});
							
						}
					}).start();
					
				} catch (Exception e) {
					e.printStackTrace();
					// The download failed: an empty ranking, and the dialog goes as no count will end it.
					listOponente = new ArrayList<UsuariosModel>();
					pdialog.dismiss();
				}
				
				activity.runOnUiThread(new Runnable() {
					
					public void run() {
						
						RankingAdaper adapter = new RankingAdaper(view.getContext(), listOponente);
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

/*
 * Fragment that ranks the user among their Facebook friends. onCreateView loads a banner ad, reads
 * the stored user, and binds an initially empty ranking list to the adapter. It then asks the
 * Graph API for the user's friends without blocking. The callback builds a list of quoted ids that
 * starts with the user's own, and a worker thread downloads the ranking for those ids. That thread
 * finds the user's 1-based position and posts both the position label and the new list back to the
 * UI thread. The header shows avatar, stars and coins from the stored user. A second thread also
 * scans listaRanking, which is shared with the download thread, and reports the position the same
 * way.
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

import br.com.cyroto.quizapp.adapters.RankingAdaper;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookRankingFragment extends Fragment {
	/**
	 * Created and shown by load.
	 */
	ProgressDialog pdialog;

	View view;
	Bitmap img;
	ImageView imgAvatar, imgPosicao;
	TextView txtEstrelas, txtMoedas, txtnRanking;
	List<UsuariosModel> listaRanking;
	ListView listview;
	RankingAdaper adapter;
	 /**
	  * Counter used only by the second scan thread; the download thread keeps its own local
	  * counter.
	  */
	 int i = 0;
	 UsuariosModel usuarioModel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_facebook_ranking, null);
	
		Session session = Session.getActiveSession();
		 AdView adView = (AdView) view.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		
		Armazenamento armazenamento = new Armazenamento();
		usuarioModel = armazenamento.getUsuario(view.getContext());
		listaRanking = new ArrayList<>();
		adapter = new RankingAdaper(view.getContext(),
				listaRanking);
		listview = (ListView) view.findViewById(R.id.lvRankingNacional);
		listview.setAdapter(adapter);
		
		
		/*
		 * Request the user's Facebook friends and build the ranking from their ids
		 */		
		
		// The callback and the thread below post through the activity the view was made for;
		// getActivity() is null once the user has left the screen.
		final Activity activity = getActivity();
		new Request(session, 
				"/me/friends",
				null, 
				HttpMethod.GET, 
				new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				SmarterLogMAKER.i("Friends: " + response.toString());
				
				try {
					String ids = "";
					GraphObject go = response.getGraphObject();
					JSONObject jso = go.getInnerJSONObject();
					JSONArray arr = jso.getJSONArray("data");
					SmarterLogMAKER.i("Tamanho do array: "+arr.length());
					
					
						
						// The id list starts with "/" and the user's own quoted id, and each
						// friend adds a comma and a quoted id. For an own id 10 and friends 20 and
						// 30, the result is /'10','20','30'.
						ids = ids + "/'"+usuarioModel.getFacebook_id()+"'";
						// Walks indexes 0 to length minus 1, so an empty friends array leaves only
						// the user's own id.
						for (int i = 0; arr.length()-1 >= i; i++) {
							
							JSONObject json_obj = arr.getJSONObject(i);
	
							String facebo_id = json_obj.getString("id");
							ids = ids + ",'"+facebo_id+"'";
						}
					// The ranking is downloaded off the UI thread, where this callback runs, and
					// counted there with a counter of its own.
					final String idsAmigos = ids;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								listaRanking = Downloader.getRankingFacebook(activity.getBaseContext(), idsAmigos);

								// Positions are 1-based: the first element gives 1, so a user
								// found third is shown as "3º".
								int i = 0;
								for (UsuariosModel oponente : listaRanking) {
					        		 i++;
					        		if (oponente.getId().equals(usuarioModel.getId())) {
		        				
					        				final int posicao = i;
					        				activity.runOnUiThread(new Runnable() {
					        	                @Override
					        	                public void run() {
					        	                	txtnRanking.setText(posicao+"º");
					        	                	imgPosicao.setVisibility(View.VISIBLE);
					        	                }
					        	            });
					        				}
					        			}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The adapter's contents are replaced on the UI thread,
										// after the download and the position scan have finished.
										adapter.replaceAll(listaRanking);
									}
								});
							} catch (Exception e) {
							}
						}
					}).start();
				} catch (Exception e) {
				}
				
				
			}

		}).executeAsync();
		
		
		// These views are looked up before onCreateView returns, so they already exist when the
		// friends callback and the threads use them later.
		imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
		txtEstrelas = (TextView) view.findViewById(R.id.txtEstrelas);
		txtMoedas = (TextView) view.findViewById(R.id.txtMoedas);
		txtnRanking = (TextView) view.findViewById(R.id.txtnRanking);
		imgPosicao = (ImageView) view.findViewById(R.id.imgPosicao);

		Picasso.with(view.getContext()).load(usuarioModel.getUrl_imagem()).placeholder(R.drawable.icon_no_image).into(imgAvatar);
		txtEstrelas.setText(usuarioModel.getPontos());
		txtMoedas.setText(usuarioModel.getMoedas());
		
		
		 // Scans whatever listaRanking holds at that moment. Until the download thread replaces
		 // it, that is the empty list created above, and nothing is posted.
		 new Thread(new Runnable() {
			 
			  @Override
			  public void run() {
					i = 0;
					for (UsuariosModel oponente : listaRanking) {
		        		 i++;
		        		if (oponente.getId().equals(usuarioModel.getId())) {
		        				
		        				// The position as counted now; the runnable runs later.
		        				final int posicao = i;
		        				activity.runOnUiThread(new Runnable() {
		        	                @Override
		        	                public void run() {
		        	                	txtnRanking.setText(posicao+"º");
		        	                	imgPosicao.setVisibility(View.VISIBLE);
		        	                }
		        	            });
		        				}
		        			}
			  }
		 }).start();
		
		return view;
	}

	/**
	 * Shows a cancelable progress dialog on the fragment view's context, so it needs view to be
	 * set by onCreateView first.
	 */
	private void load() {

		pdialog = new ProgressDialog(view.getContext());
		pdialog.setCancelable(true);
		pdialog.setMessage("Loading ....");
		pdialog.show();
	}
	
	
}

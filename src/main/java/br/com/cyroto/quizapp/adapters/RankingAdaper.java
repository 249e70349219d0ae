/*
 * Shows the ranking as rows with avatar, name, position and points, in the order of the list it
 * holds. Positions come from that order, not from any field of the user. A new adapter_ranking row
 * is inflated on every call, and replaceAll swaps the contents in place and redraws.
 */
package br.com.cyroto.quizapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingAdaper extends BaseAdapter {
    private Context context;
    private List<UsuariosModel> oponenteAdapters;

    public RankingAdaper(Context context, List<UsuariosModel>  oponenteAdapter) {
        this.context = context;
        this.oponenteAdapters = oponenteAdapter;
    }
    
   
   
    
	@Override
	public int getCount() {
		return oponenteAdapters.size();
	}

	@Override
	public UsuariosModel getItem(int position) {
		return oponenteAdapters.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Clears and refills the constructor's list, which is the caller's own list.
	 */
	public void replaceAll(List<UsuariosModel> usuariosModels) {
        oponenteAdapters.clear();           
        oponenteAdapters.addAll(usuariosModels);  
        notifyDataSetChanged();
    }
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final UsuariosModel usuariosModel = oponenteAdapters.get(position);
		
		int arquivoLayout = R.layout.adapter_ranking;
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				arquivoLayout, parent, false);
		
		// An image URL equal to "nulo" skips the Picasso load. Any other value is loaded, with the
		// no-image placeholder shown until the image arrives.
		if(!usuariosModel.getUrl_imagem().equals("nulo")){
			ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
			Picasso.with(v.getContext())
		    .load(usuariosModel.getUrl_imagem())
		    .placeholder(R.drawable.icon_no_image)
		    .into(imgAvatar);
		}
		
		TextView tvNome = (TextView) v.findViewById(R.id.tvNome);
	    tvNome.setText(usuariosModel.getNome());
	    
	    TextView txtPosicao = (TextView) v.findViewById(R.id.txtPosicao);
	    // Positions are zero-based, so the first user, at position 0, is shown as 1º and the tenth
	    // as 10º.
	    int posicaoRanking = position + 1;
	    txtPosicao.setText(posicaoRanking + "º" );
	    
	    TextView tvPontos = (TextView) v.findViewById(R.id.tvPontos);
	    tvPontos.setText(usuariosModel.getPontos());
	    
	
		return v;
	}

}

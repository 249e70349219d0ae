/*
 * Lists candidate opponents, showing each user's name and points. When the image URL is not the
 * text "nulo", it also shows an avatar loaded by Picasso with a placeholder. A new row is inflated
 * on every getView call, and any exception while filling it is logged while the partly filled row
 * is still returned.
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
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseOponentAdaper extends BaseAdapter {
    private Context context;
    private List<UsuariosModel> oponenteAdapters;

    public ChooseOponentAdaper(Context context, List<UsuariosModel>  oponenteAdapter) {
        this.context = context;
        this.oponenteAdapters = oponenteAdapter;
    }
    
   
   
    
	@Override
	public int getCount() {
		return oponenteAdapters.size();
	}
	
	/**
	 * Clears and refills the list given to the constructor, so the caller's list changes too.
	 */
	public void replaceAll(List<UsuariosModel> usuariosModels) {
        oponenteAdapters.clear();           
        oponenteAdapters.addAll(usuariosModels);  
        notifyDataSetChanged();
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
	 * Overwritten on every getView call, so these only hold the most recently drawn row's user and
	 * avatar view.
	 */
	UsuariosModel usuariosModel;
	ImageView imgAvatar;
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int arquivoLayout = R.layout.adapter_choose_oponent;
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				arquivoLayout, parent, false);
			
		try {
 
	     usuariosModel= oponenteAdapters.get(position);
	
		 TextView tvNome = (TextView) v.findViewById(R.id.tvNome);
		 tvNome.setText(usuariosModel.getNome());
	
		 TextView tvPontos = (TextView) v.findViewById(R.id.tvPontos);
		 tvPontos.setText(usuariosModel.getPontos());
		
		 // When the URL equals "nulo" no load is started, and the avatar view keeps whatever the
		 // layout gives it.
		 if(!usuariosModel.getUrl_imagem().equals("nulo")){	
			 imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
			 Picasso.with(v.getContext())
					.load(usuariosModel.getUrl_imagem())
					.placeholder(R.drawable.icon_no_image)
					.into(imgAvatar);
		 }
	
		} catch (Exception e) {
		 SmarterLogMAKER.e(e.toString());
		}
 	return v;
	}

}

/*
 * Turns a list of AssuntosModel into list rows: each row is a freshly inflated adapter_theme
 * layout whose txtNome shows the model's getNome() value, and nothing else from the model is
 * displayed.
 */
package br.com.cyroto.quizapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.models.AssuntosModel;

import java.util.List;

public class ThemeOponentAdaper extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself rather than a copy, so count and rows follow that list's
	 * current contents.
	 */
	private List<AssuntosModel> themeAdapters;
	
	public ThemeOponentAdaper(Context context, List<AssuntosModel> themeAdapter){
	    this.context = context;
	    themeAdapters = themeAdapter;
	  }
    @Override
    public int getCount() {
        return themeAdapters.size();
    }

    @Override
    public AssuntosModel getItem(int position) {
        return themeAdapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they change if items move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
    	AssuntosModel themesModel = themeAdapters.get(position);
        
        int layoutID = R.layout.adapter_theme;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutID, parent, false);
        TextView tvNome = (TextView) v.findViewById(R.id.txtNome);
        tvNome.setText(themesModel.getNome());
       
        return v;
    }

}

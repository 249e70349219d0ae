/*
 * Shows a list of level names. For each position it inflates the adapter_theme row and writes that
 * position's string into its txtNome label, and positions double as item ids.
 */
package br.com.cyroto.quizapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyroto.quizapp.R;

import java.util.List;

public class DificuldadeAdapter extends BaseAdapter {
    private Context context;
    private List<String> levelAdapter;

    /**
     * The caller's list is used directly, so changes to it appear once notifyDataSetChanged is
     * called on this adapter.
     */
    public DificuldadeAdapter(Context context, List<String>  levelAdapter) {
        this.context = context;
        this.levelAdapter = levelAdapter;
    }
    
   
   
    
	@Override
	public int getCount() {
		return levelAdapter.size();
	}

	@Override
	public String getItem(int position) {
		return levelAdapter.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final String level = levelAdapter.get(position);
		
		// A fresh row is inflated on each call, and the recycled view argument is not used.
		int arquivoLayout = R.layout.adapter_theme;
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				arquivoLayout, parent, false);
		
		TextView tvNome = (TextView) v.findViewById(R.id.txtNome);
	    tvNome.setText(level);
	    
	
		return v;
	}

}

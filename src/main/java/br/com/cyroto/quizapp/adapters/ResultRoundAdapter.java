/*
 * Shows each string of a list as one row, inflating adapter_result_round for every row and putting
 * the string unchanged into its txtRound text view.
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

public class ResultRoundAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Keeps the caller's list by reference, so later changes to that list show up the next time
	 * the view asks for rows.
	 */
	private List<String> round;
	
	public ResultRoundAdapter(Context context, List<String> rounds){
	    this.context = context;
	    round = rounds;
	  }
    @Override
    public int getCount() {
        return round.size();
    }

    @Override
    public String getItem(int position) {
        return round.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the row's position, so ids are not stable if the list is reordered.
        return position;
    }

    /**
     * Always inflates a new row from the layout instead of reusing the view argument, then fills
     * it with the string at this position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        String rounds = round.get(position);
        
        int layoutID = R.layout.adapter_result_round;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layoutID, parent, false);
        
        TextView roundNumero = (TextView) v.findViewById(R.id.txtRound);
        roundNumero.setText(rounds);
        
        
        
        return v;
    }

}

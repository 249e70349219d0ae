/*
 * Shows one row per EstrelasModel with three star images. validacaoEstrelas picks each image from
 * the first character of the matching estrela string. Rows are inflated fresh on every call, and
 * the list given to the constructor is used as is.
 */
package br.com.cyroto.quizapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.models.EstrelasModel;

import java.util.List;

public class ResultAdapter extends BaseAdapter {
    private Context context;
    private List<EstrelasModel> estrelasModel;
    
    public ResultAdapter(Context context, List<EstrelasModel>  estrelasModels) {
        this.context = context;
        this.estrelasModel = estrelasModels ;
    }
	@Override
	public int getCount() {
		return estrelasModel.size();
	}

	@Override
	public EstrelasModel getItem(int position) {
		return estrelasModel.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	

	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		int arquivoLayout = R.layout.adapter_result;
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				arquivoLayout, parent, false);
		
		EstrelasModel estrelasModels = estrelasModel.get(position);
		
		// Only the first character is read, so each estrela string must be non-empty or charAt(0)
		// throws. For example, a value starting with 'P' gets the estrela_pulou image.
		int estrelas1 = validacaoEstrelas(estrelasModels.getEstrela1().charAt(0));
		int estrelas2 = validacaoEstrelas(estrelasModels.getEstrela2().charAt(0));
		int estrelas3 = validacaoEstrelas(estrelasModels.getEstrela3().charAt(0));
		
		ImageView imgEstrela1 = (ImageView) v.findViewById(R.id.imgEstrela);
		imgEstrela1.setImageResource(estrelas1);
		
		ImageView imgEstrela2 = (ImageView) v.findViewById(R.id.imgEstrela2);
		imgEstrela2.setImageResource(estrelas2);
		
		ImageView imgEstrela3 = (ImageView) v.findViewById(R.id.imgEstrela3);
		imgEstrela3.setImageResource(estrelas3);
	    
	    
	    return v;
	}
	
	 /**
	  * The switch is case-sensitive, so lower-case letters fall through. Any unmatched character
	  * returns 0, which is never a valid resource id, and the star ImageView is then left without
	  * an image.
	  */
	 public int validacaoEstrelas(Character estrelas) {
		
		 int retornoEstrelas = 0;
		 
		 switch (estrelas) {
		
			case 'S':
				 retornoEstrelas = R.drawable.estrela_acertou;
				 break;
					 
			case 'P':
				 retornoEstrelas = R.drawable.estrela_pulou;
				 break;
					 
			case 'N':
					 retornoEstrelas = R.drawable.estrela_errou;
				 	 break;
					 
			case 'A':
					 retornoEstrelas = R.drawable.estrela_nao_jogou;
				     break;
					 
		 
		 }
		return retornoEstrelas;
		}

}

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
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Games shown on the dashboard's horizontal lists. Each item shows the opponent of the game
 * (getUsuariosModel): avatar and name. The caller's list is kept as passed, not copied.
 */
public class OponenteAdapter extends BaseAdapter {
	private Context context;
	private List<JogosModel> jogosModels;

	public OponenteAdapter(Context context, List<JogosModel> jogosModels) {
		this.context = context;
		this.jogosModels = jogosModels;
	}

	@Override
	public int getCount() {
		return jogosModels.size();
	}

	@Override
	public JogosModel getItem(int position) {
		return jogosModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int arquivoLayout = R.layout.adapter_oponente;
		// A new item is inflated on every call, as in the other adapters.
		View v = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				arquivoLayout, parent, false);

		// A game without opponent (null model) is logged and the item is returned empty.
		try {
			UsuariosModel oponente = jogosModels.get(position).getUsuariosModel();

			TextView tvNome = (TextView) v.findViewById(R.id.tvNome);
			tvNome.setText(oponente.getNome());

			// The string "nulo" means no picture, and the layout's default image stays.
			if (!oponente.getUrl_imagem().equals("nulo")) {
				ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
				Picasso.with(v.getContext())
						.load(oponente.getUrl_imagem())
						.placeholder(R.drawable.icon_no_image)
						.into(imgAvatar);
			}
		} catch (Exception e) {
			SmarterLogMAKER.e(e.toString());
		}
		return v;
	}

}

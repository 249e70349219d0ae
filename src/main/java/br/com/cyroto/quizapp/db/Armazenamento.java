package br.com.cyroto.quizapp.db;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.cyroto.quizapp.models.ConfiguracaoModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

/**
 * Keeps the signed-in user and the app settings in two SharedPreferences files, "Usuario" and
 * "Configuracao", both opened in private mode (0).
 */
public class Armazenamento {

	
	/**
	 * Every user field but the password is saved as a string and overwrites the previous value;
	 * the password is not kept on the device, and one kept before is removed. commit() writes
	 * synchronously on the calling thread.
	 */
	public void salvarUsuario(UsuariosModel usuarioModel, Context context){		
		SharedPreferences settings = context.getSharedPreferences("Usuario", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("nome", usuarioModel.getNome());
	    editor.putString("email", usuarioModel.getEmail());
	    editor.remove("senha");
	    editor.putString("id", usuarioModel.getId());
	    editor.putString("facebook_id", usuarioModel.getFacebook_id());
	    editor.putString("moedas", usuarioModel.getMoedas());
	    editor.putString("pontos", usuarioModel.getPontos());
	    editor.putString("url_imagem", usuarioModel.getUrl_imagem());
	    editor.putString("ultimoCompartilhamento", usuarioModel.getUltimoCompartilhamento());
	    editor.commit();
	}
	
	/**
	 * A missing key comes back as "" rather than null, so an empty store gives a user whose fields
	 * are all empty strings. The password, never kept, is always "".
	 */
	public UsuariosModel getUsuario(Context context){
		SharedPreferences settings = context.getSharedPreferences("Usuario", 0);
		UsuariosModel usuarioModel = new UsuariosModel();
		usuarioModel.setNome(settings.getString("nome", ""));
		usuarioModel.setEmail(settings.getString("email", ""));
		usuarioModel.setSenha(settings.getString("senha", ""));
		usuarioModel.setId(settings.getString("id", ""));
		usuarioModel.setFacebook_id(settings.getString("facebook_id", ""));
		usuarioModel.setMoedas(settings.getString("moedas", ""));
		usuarioModel.setPontos(settings.getString("pontos", ""));
		usuarioModel.setUrl_imagem(settings.getString("url_imagem", ""));
		usuarioModel.setUltimoCompartilhamento(settings.getString("ultimoCompartilhamento", ""));
		return usuarioModel;
	}
	
	public void salvarConfiguracao(ConfiguracaoModel configuracaoModel, Context context){		
		SharedPreferences settings = context.getSharedPreferences("Configuracao", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    // The Boolean getters are unboxed here, so both flags must be set before saving.
	    editor.putBoolean("notificacao", configuracaoModel.getNotificacao());
	    editor.putBoolean("modosilencioso", configuracaoModel.getModoSilencioso());
	    editor.commit();
	}
	
	/**
	 * With nothing saved yet, both flags read as true.
	 */
	public ConfiguracaoModel getConfiguracao(Context context){
		SharedPreferences settings = context.getSharedPreferences("Configuracao", 0);
		ConfiguracaoModel configuracaoModel = new ConfiguracaoModel();
		configuracaoModel.setModoSilencioso(settings.getBoolean("modosilencioso", true));
		configuracaoModel.setNotificacao(settings.getBoolean("notificacao", true));
		return configuracaoModel;
	}
	
}

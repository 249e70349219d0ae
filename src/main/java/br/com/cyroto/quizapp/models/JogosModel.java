/*
 * Holds a game record built from server JSON. The JSON constructor is the only constructor, so
 * every instance starts with its seven string fields read from the nested "Jogo" object. The
 * linked user is not part of that JSON and is attached afterwards through setUsuariosModel.
 * Setters can overwrite any field later without checks.
 */
package br.com.cyroto.quizapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class JogosModel {

	private String id;
	private String usuario_id1;
	private String usuario_id2;
	private String situacao;
	private String statusJogo;
	
	private String created;
	private String modified;
	
	/**
	 * Null until setUsuariosModel is called.
	 */
	private UsuariosModel usuariosModel;
	
	/**
	 * Expects {"Jogo":{...}} with keys id, usuario_id1, usuario_id2, situacao, statusjogo, created
	 * and modified. A missing key stops parsing: the exception is printed and thrown, so no
	 * half-filled game reaches the caller.
	 */
	public JogosModel(JSONObject jogoJSON) throws JSONException {
		try {
			JSONObject jogo = jogoJSON.getJSONObject("Jogo");
			this.id = jogo.getString("id");
			this.usuario_id1 = jogo.getString("usuario_id1");
			this.usuario_id2 = jogo.getString("usuario_id2");
			this.situacao = jogo.getString("situacao");
			// The JSON key is all lowercase ("statusjogo") while the field is statusJogo; renaming
			// either side breaks parsing.
			this.statusJogo = jogo.getString("statusjogo");
			this.created = jogo.getString("created");
			this.modified = jogo.getString("modified");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public String getStatusJogo() {
		return statusJogo;
	}

	public void setStatusJogo(String statusJogo) {
		this.statusJogo = statusJogo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsuario_id1() {
		return usuario_id1;
	}

	public void setUsuario_id1(String usuario_id1) {
		this.usuario_id1 = usuario_id1;
	}

	public String getUsuario_id2() {
		return usuario_id2;
	}

	public void setUsuario_id2(String usuario_id2) {
		this.usuario_id2 = usuario_id2;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public UsuariosModel getUsuariosModel() {
		return usuariosModel;
	}

	public void setUsuariosModel(UsuariosModel usuariosModel) {
		this.usuariosModel = usuariosModel;
	}

	
	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}
}

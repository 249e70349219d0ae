/*
 * Holds a player's account data, keeping numbers such as pontos and moedas as strings. getPontos
 * and getMoedas clamp a negative numeric value to "0" and store the clamped value back in the
 * field. Non-numeric or null values are returned unchanged. getExp parses pontos directly without
 * that clamp. getLevel and getLevelPercentage hand the whole object to LevelPoints. Armazenamento
 * saves a subset of these fields, excluding created, modified, moedasDescontadas,
 * perguntasEnviadas, posicaoNacional, register_id and oldPontos, so those are absent from a user
 * loaded from the device.
 */
package br.com.cyroto.quizapp.models;

import br.com.cyroto.quizapp.business.LevelPoints;

public class UsuariosModel {
	
	
	
	private String id;
	private String nome;
	private String email;
	private String senha;
	private String facebook_id;
	private String created;
	private String modified;
	private String pontos;
	private String moedas;
	/**
	 * An int, so it defaults to 0 rather than null.
	 */
	private int moedasDescontadas;	
	private String perguntasEnviadas;

	public String getRegister_id() {
		return register_id;
	}

	public void setRegister_id(String register_id) {
		this.register_id = register_id;
	}

	private String register_id;
	private String posicaoNacional;
	private String ultimoCompartilhamento;
	
	private String url_imagem;
	private String oldPontos;
	
	public String getUltimoCompartilhamento() {
		return ultimoCompartilhamento;
	}

	public void setUltimoCompartilhamento(String ultimoCompartilhamento) {
		this.ultimoCompartilhamento = ultimoCompartilhamento;
	}

	public String getPosicaoNacional() {
		return posicaoNacional;
	}

	public void setPosicaoNacional(String posicaoNacional) {
		this.posicaoNacional = posicaoNacional;
	}

	/**
	 * LevelPoints computes the level from this object; the int comes back as a decimal string,
	 * e.g. 3 becomes "3".
	 */
	public String getLevel() {
		int level = LevelPoints.getLevel(this);
		return Integer.toString(level);
	}
	
	/**
	 * Parses the raw field without the getPontos clamp: "120" gives 120 and "-5" gives -5. An
	 * empty string, as in a user loaded from an empty store, throws NumberFormatException.
	 */
	public int getExp(){			
		int exp = Integer.parseInt(this.pontos);
		return exp;
	}
	
	public int getLevelPercentage() {
		return LevelPoints.getLevelPercentage(this);
	}
	
	
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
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

	public String getFacebook_id() {
		return facebook_id;
	}

	public void setFacebook_id(String facebook_id) {
		this.facebook_id = facebook_id;
	}

	/**
	 * Example: "-3" is replaced by "0" in the field and "0" is returned. "abc" or null fails to
	 * parse, the exception is caught, and the value is returned as it is.
	 */
	public String getPontos() {
		try{
			if(Integer.parseInt(this.pontos) < 0){
				this.pontos = "0";
			}						
			return this.pontos;
		} catch (Exception ex){
			return this.pontos;
		}		
	}

	public void setPontos(String pontos) {
		this.pontos = pontos;
	}

	/**
	 * Same clamp as getPontos: "-10" becomes "0" and is stored back, while a non-numeric or null
	 * value passes through unchanged.
	 */
	public String getMoedas() {
		try{
			if(Integer.parseInt(this.moedas) < 0){				
				this.moedas = "0";
			}						
			return this.moedas;
		} catch (Exception ex){
			return this.moedas;
		}		
	}

	public void setMoedas(String moedas) {
		this.moedas = moedas;
	}

	public String getUrl_imagem() {
		return url_imagem;
	}

	public void setUrl_imagem(String url_imagem) {
		this.url_imagem = url_imagem;
	}

	public int getMoedasDescontadas() {
		return moedasDescontadas;
	}

	public void setMoedasDescontadas(int moedasDescontadas) {
		this.moedasDescontadas = moedasDescontadas;
	}

	public String getPerguntasEnviadas() {
		return perguntasEnviadas;
	}

	public void setPerguntasEnviadas(String perguntasEnviadas) {
		this.perguntasEnviadas = perguntasEnviadas;
	}

	public String getOldPontos() {
		return oldPontos;
	}

	public void setOldPontos(String oldPontos) {
		this.oldPontos = oldPontos;
	}

			
}

/*
 * Plain holder with one getter and one setter per field, and no checks or defaults. Every field is
 * a String, so values such as id, permite_criar_pergunta, created and modified stay in the text
 * form they were set with, and any field never set stays null.
 */
package br.com.cyroto.quizapp.models;

/**
 * A theme, as the server's "Assunto" object; Downloader.jsonAssuntoModel fills it. nome is the
 * label shown to the player and url_imagem its picture.
 */
public class AssuntosModel {

	private String id;
	private String assunto;
	private String abreviatura;
	/**
	 * Kept as text and never interpreted here, so callers that test it must compare the exact
	 * string the server sends.
	 */
	private String permite_criar_pergunta;
	private String created;
	private String modified;
	private String nome;
	private String url_imagem;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public String getAbreviatura() {
		return abreviatura;
	}

	public void setAbreviatura(String abreviatura) {
		this.abreviatura = abreviatura;
	}

	public String getPermite_criar_pergunta() {
		return permite_criar_pergunta;
	}

	public void setPermite_criar_pergunta(String permite_criar_pergunta) {
		this.permite_criar_pergunta = permite_criar_pergunta;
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

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUrl_imagem() {
		return url_imagem;
	}

	public void setUrl_imagem(String url_imagem) {
		this.url_imagem = url_imagem;
	}
}

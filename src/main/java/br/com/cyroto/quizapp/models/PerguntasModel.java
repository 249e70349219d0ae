package br.com.cyroto.quizapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question with its four answers. resposta_certa holds the number ("1" to "4") of the right
 * answer. assunto is the theme's name, which Downloader.jsonPerguntasModel takes from the
 * sibling "Assunto" object.
 */
public class PerguntasModel {

	private String id;
	private String assunto_id;
	private String pergunta;
	private String dificuldade;
	private String created;
	private String modified;
	private String resposta1;
	private String resposta2;
	private String resposta3;
	private String resposta4;
	private String resposta_certa;
	private String situacao;
	private String assunto;

	public PerguntasModel() {
	}

	/**
	 * Takes the "Pergunta" object itself (Downloader.jsonJogadasModel passes
	 * objeto.getJSONObject("Pergunta")) with keys id, assunto_id, pergunta, dificuldade, created,
	 * modified, resposta1 to resposta4, resposta_certa and situacao. assunto is not in it and
	 * stays null. A missing key stops parsing, leaving that field and the ones after it null. The
	 * exception is printed, not thrown.
	 */
	public PerguntasModel(JSONObject perguntaJSON) {
		try {
			this.id = perguntaJSON.getString("id");
			this.assunto_id = perguntaJSON.getString("assunto_id");
			this.pergunta = perguntaJSON.getString("pergunta");
			this.dificuldade = perguntaJSON.getString("dificuldade");
			this.created = perguntaJSON.getString("created");
			this.modified = perguntaJSON.getString("modified");
			this.resposta1 = perguntaJSON.getString("resposta1");
			this.resposta2 = perguntaJSON.getString("resposta2");
			this.resposta3 = perguntaJSON.getString("resposta3");
			this.resposta4 = perguntaJSON.getString("resposta4");
			this.resposta_certa = perguntaJSON.getString("resposta_certa");
			this.situacao = perguntaJSON.getString("situacao");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAssunto_id() {
		return assunto_id;
	}

	public void setAssunto_id(String assunto_id) {
		this.assunto_id = assunto_id;
	}

	public String getPergunta() {
		return pergunta;
	}

	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
	}

	public String getDificuldade() {
		return dificuldade;
	}

	public void setDificuldade(String dificuldade) {
		this.dificuldade = dificuldade;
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

	public String getResposta1() {
		return resposta1;
	}

	public void setResposta1(String resposta1) {
		this.resposta1 = resposta1;
	}

	public String getResposta2() {
		return resposta2;
	}

	public void setResposta2(String resposta2) {
		this.resposta2 = resposta2;
	}

	public String getResposta3() {
		return resposta3;
	}

	public void setResposta3(String resposta3) {
		this.resposta3 = resposta3;
	}

	public String getResposta4() {
		return resposta4;
	}

	public void setResposta4(String resposta4) {
		this.resposta4 = resposta4;
	}

	public String getResposta_certa() {
		return resposta_certa;
	}

	public void setResposta_certa(String resposta_certa) {
		this.resposta_certa = resposta_certa;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public String getAssunto() {
		return assunto;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}
}

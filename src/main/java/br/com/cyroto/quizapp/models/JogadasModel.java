/*
 * Holds one play as plain strings: ids for the play, round, question, two users and game, one
 * answer per player, and an acerto status for each. It also holds a linked PerguntasModel. Nothing
 * here parses or checks these values; every field is null until its setter is called.
 */
package br.com.cyroto.quizapp.models;

public class JogadasModel {

	private String id;
	private String round_id;
	private String pergunta_id;
	private String usuario_id;
	private String usuario_id2;
	private String jogo_id;
	private String resposta_jogador1;
	private String resposta_jogador2;
	/**
	 * Kept as a raw string; no numeric or boolean conversion is done here.
	 */
	private String st_acerto1;
	private String st_acerto2;
	
	/**
	 * Stored as given, with no copy; null until setPerguntasModel is called.
	 */
	private PerguntasModel perguntasModel;
	
	public String getResposta_jogador1() {
		return resposta_jogador1;
	}
	public void setResposta_jogador1(String resposta_jogador1) {
		this.resposta_jogador1 = resposta_jogador1;
	}
	public String getResposta_jogador2() {
		return resposta_jogador2;
	}
	public void setResposta_jogador2(String resposta_jogador2) {
		this.resposta_jogador2 = resposta_jogador2;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRound_id() {
		return round_id;
	}
	public void setRound_id(String round_id) {
		this.round_id = round_id;
	}
	public String getPergunta_id() {
		return pergunta_id;
	}
	public void setPergunta_id(String pergunta_id) {
		this.pergunta_id = pergunta_id;
	}
	public String getUsuario_id() {
		return usuario_id;
	}
	public void setUsuario_id(String usuario_id) {
		this.usuario_id = usuario_id;
	}
	public String getUsuario_id2() {
		return usuario_id2;
	}
	public void setUsuario_id2(String usuario_id2) {
		this.usuario_id2 = usuario_id2;
	}
	public String getJogo_id() {
		return jogo_id;
	}
	public void setJogo_id(String jogo_id) {
		this.jogo_id = jogo_id;
	}
	
	public String getSt_acerto1() {
		return st_acerto1;
	}
	public void setSt_acerto1(String st_acerto1) {
		this.st_acerto1 = st_acerto1;
	}
	public String getSt_acerto2() {
		return st_acerto2;
	}
	public void setSt_acerto2(String st_acerto2) {
		this.st_acerto2 = st_acerto2;
	}
	public PerguntasModel getPerguntasModel() {
		return perguntasModel;
	}
	public void setPerguntasModel(PerguntasModel perguntasModel) {
		this.perguntasModel = perguntasModel;
	}
	
}

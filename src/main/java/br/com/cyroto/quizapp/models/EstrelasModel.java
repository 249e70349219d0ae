/*
 * Carries twelve strings in four groups of three, where the digit at the end ties fields together:
 * estrelaN, perguntaN, respostaMinhaN and respostaCertaN all describe question N of the round.
 * Setters store what they are given without checks, so keeping the four fields of one question
 * consistent is up to whoever fills the object. An unset field reads back as null.
 */
package br.com.cyroto.quizapp.models;

/**
 * One round of one player on the result screen. estrela1..3 hold the status letter of each of the
 * three questions (st_acerto: "S" right, "N" wrong, "P" skipped, "A" not played yet), with the
 * question text, the player's answer and the right answer beside each.
 */
public class EstrelasModel {

	/**
	 * Compared as letters, not as numbers or booleans, so a check must use the exact status
	 * string, such as "S" for a right answer.
	 */
	private String estrela1;
	private String estrela2;
	private String estrela3;
	private String pergunta1;
	private String pergunta2;
	private String pergunta3;
	/**
	 * Nothing here compares respostaMinhaN with respostaCertaN; whether question N was right is
	 * read from estrelaN.
	 */
	private String respostaMinha1;
	private String respostaMinha2;
	private String respostaMinha3;
	private String respostaCerta1;
	private String respostaCerta2;
	private String respostaCerta3;

	public String getEstrela1() {
		return estrela1;
	}

	public void setEstrela1(String estrela1) {
		this.estrela1 = estrela1;
	}

	public String getEstrela2() {
		return estrela2;
	}

	public void setEstrela2(String estrela2) {
		this.estrela2 = estrela2;
	}

	public String getEstrela3() {
		return estrela3;
	}

	public void setEstrela3(String estrela3) {
		this.estrela3 = estrela3;
	}

	public String getPergunta1() {
		return pergunta1;
	}

	public void setPergunta1(String pergunta1) {
		this.pergunta1 = pergunta1;
	}

	public String getPergunta2() {
		return pergunta2;
	}

	public void setPergunta2(String pergunta2) {
		this.pergunta2 = pergunta2;
	}

	public String getPergunta3() {
		return pergunta3;
	}

	public void setPergunta3(String pergunta3) {
		this.pergunta3 = pergunta3;
	}

	public String getRespostaMinha1() {
		return respostaMinha1;
	}

	public void setRespostaMinha1(String respostaMinha1) {
		this.respostaMinha1 = respostaMinha1;
	}

	public String getRespostaMinha2() {
		return respostaMinha2;
	}

	public void setRespostaMinha2(String respostaMinha2) {
		this.respostaMinha2 = respostaMinha2;
	}

	public String getRespostaMinha3() {
		return respostaMinha3;
	}

	public void setRespostaMinha3(String respostaMinha3) {
		this.respostaMinha3 = respostaMinha3;
	}

	public String getRespostaCerta1() {
		return respostaCerta1;
	}

	public void setRespostaCerta1(String respostaCerta1) {
		this.respostaCerta1 = respostaCerta1;
	}

	public String getRespostaCerta2() {
		return respostaCerta2;
	}

	public void setRespostaCerta2(String respostaCerta2) {
		this.respostaCerta2 = respostaCerta2;
	}

	public String getRespostaCerta3() {
		return respostaCerta3;
	}

	public void setRespostaCerta3(String respostaCerta3) {
		this.respostaCerta3 = respostaCerta3;
	}
}

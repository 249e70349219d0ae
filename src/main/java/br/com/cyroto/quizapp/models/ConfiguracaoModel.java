/*
 * Holds the notification and silent-mode switches that Armazenamento saves and loads. Both Boolean
 * fields stay null until set, and saving unboxes them, so both must be set first.
 */
package br.com.cyroto.quizapp.models;

public class ConfiguracaoModel {

	private Boolean notificacao;
	private Boolean modoSilencioso;
	
	public Boolean getNotificacao() {
		return notificacao;
	}
	public void setNotificacao(Boolean notificacao) {
		this.notificacao = notificacao;
	}
	public Boolean getModoSilencioso() {
		return modoSilencioso;
	}
	public void setModoSilencioso(Boolean modoSilencioso) {
		this.modoSilencioso = modoSilencioso;
	}
	
	
}

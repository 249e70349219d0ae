/*
 * Defines fixed point and coin rewards for sharing, registering and won, lost, drawn or abandoned
 * games, and applies them to a UsuariosModel whose totals are kept as strings.
 * calcularPontosMoedas records the previous point total in oldPontos after both updates, and the
 * update methods change the model in place and return the same object. Two lookups scan a user's
 * game list for the first game involving a given opponent.
 */
package br.com.cyroto.quizapp.business;

import br.com.cyroto.quizapp.download.Downloader;
import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import java.util.List;

public class Business {
	public static int compartilhou(){
		return 10;
	}
	public static int novoCadastro(){
		return 10;
	}
	public static int ganhouJogoPontos(){
		return 1000;
	}
	public static int ganhouJogoMoedas(){
		return 10;
	}
	public static int perdeuJogoPontos(){
		return 200;
	}
	public static int perdeuJogoMoedas(){
		return 5;
	}
	public static int desistiuJogoPontos(){
		return -200;
	}
	public static int desistiuJogoMoedas(){
		return -40;
	}
	public static int empatouJogoPontos(){
		return 500;
	}
	public static int empatouJogoMoedas(){
		return 6;
	}
	public static UsuariosModel calcularPontoMoedasJogo(UsuariosModel usuariosModel, int pontos, int moedas){
		return Business.calcularPontosMoedas(usuariosModel, pontos, moedas);
	}
	
	public
	static UsuariosModel calcularPontosMoedas(UsuariosModel usuariosModel,
			int pontos, int moedas) {
		// Coins are applied before points, and each sends its own server update.
		String oldPontos = usuariosModel.getPontos();
		UsuariosModel model = Business.calcularPontos(pontos, Business.calcularMoedas(moedas, usuariosModel));
		model.setOldPontos(oldPontos);
		return model;
	}
	
	
	public
	static UsuariosModel calcularMoedas(int moedasGanhas, UsuariosModel usuariosModel) {
		// A negative stored balance is raised to 0 before the gain is added, so "-3" plus 10
		// becomes "10"; a negative gain can still leave it below zero, e.g. 5 plus -40 gives
		// "-35".
		int moedas = Integer.parseInt(usuariosModel.getMoedas());
		if(moedas < 0){
			moedas = 0;
		}
		// The server is sent the gained amount, not the new balance, and this happens before the
		// model is updated.
		Downloader.updateCoinsServer(usuariosModel, moedasGanhas);
		usuariosModel.setMoedas(String.valueOf(moedas + moedasGanhas));
		
		return usuariosModel;
	}


	public
	static UsuariosModel calcularPontos(int pontosGanhos, UsuariosModel usuariosModel) {
		int pontos = Integer.parseInt(usuariosModel.getPontos());
		pontos = pontos + pontosGanhos;
		// Points are clamped after adding, so 100 plus a -200 abandonment gives 0.
		if(pontos < 0){
			pontos = 0;
		}
		usuariosModel.setPontos(String.valueOf(pontos));
		
		// Unlike coins, the server receives the new point total.
		Downloader.updateDotsServer(usuariosModel, pontos);
		return usuariosModel;
		
	}
	
	/**
	 * True when the opponent is either player of any game; an empty list gives false.
	 */
	public static Boolean verificaSeTemJogoOponenente(UsuariosModel oponente, List<JogosModel> listJogosModelUsuario) {
		Boolean encontrou = false;
		for (JogosModel jogosModel : listJogosModelUsuario) {
			if (jogosModel.getUsuario_id1().equals(oponente.getId()) || jogosModel.getUsuario_id2().equals(oponente.getId())) {
				encontrou = true;
				break;
			}
		}
		return encontrou;
	}
	/**
	 * Returns the first matching game in list order, or null when none involves the opponent.
	 */
	public static JogosModel getJogoAbertoOponente(UsuariosModel oponente, List<JogosModel> listJogosModelUsuario) {
		JogosModel jogosModel = null;
		for (JogosModel model : listJogosModelUsuario) {
			if (model.getUsuario_id1().equals(oponente.getId()) || model.getUsuario_id2().equals(oponente.getId())) {
				jogosModel = model;
				break;
			}
		}
		return jogosModel;
	}
}

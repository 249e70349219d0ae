/*
 * Keeps a JogosModel list and a UsuariosModel in static fields, so one part of the program can set
 * them and another read them later; each getter returns null until its setter has run.
 */
package br.com.cyroto.quizapp.utils;

import br.com.cyroto.quizapp.models.JogosModel;
import br.com.cyroto.quizapp.models.UsuariosModel;

import java.util.List;

public class PutExtra {
    static List<JogosModel> listJogosModelUsuarioFiltrada;
    static UsuariosModel oponenteModel;

    public static List<JogosModel> getListModelUsuario() {
        return listJogosModelUsuarioFiltrada;
    }

    public static void setListModelUsuario(List<JogosModel> listJogosModelUsuario) {
        // Stores the caller's list reference itself, so later changes to that list also show
        // through the getter.
        listJogosModelUsuarioFiltrada = listJogosModelUsuario;
    }

    public static UsuariosModel getOponenteModel() {
        return oponenteModel;
    }

    public static void setOponenteModel(UsuariosModel oponenteModelParametro) {
        oponenteModel = oponenteModelParametro;
    }


}

/*
 * Holds one list of JogadasModel in a static field shared across the process; the setter stores
 * the given reference and the getter returns it, which is null until the first set.
 */
package br.com.cyroto.quizapp.utils;

import br.com.cyroto.quizapp.models.JogadasModel;

import java.util.List;

public class JogadasModelPutExtra {

    static List<JogadasModel> listaJogadaFiltrada;

    public static List<JogadasModel> getlistaJogadaFiltrada() {
        return listaJogadaFiltrada;
    }

    public static void setlistaJogadaFiltrada(List<JogadasModel> listaJogada) {
        listaJogadaFiltrada = listaJogada;
    }


}

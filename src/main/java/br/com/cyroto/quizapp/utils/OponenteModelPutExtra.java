/*
 * Keeps one opponent UsuariosModel in a static field; the setter replaces it and the getter
 * returns it, which is null until the first set.
 */
package br.com.cyroto.quizapp.utils;

import br.com.cyroto.quizapp.models.UsuariosModel;

public class OponenteModelPutExtra {
    static UsuariosModel oponente;

    public static UsuariosModel getOponente() {
        return oponente;
    }

    public static void setOponente(UsuariosModel oponenteNovo) {
        oponente = oponenteNovo;
    }
}

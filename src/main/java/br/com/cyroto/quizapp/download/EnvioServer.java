/*
 * Declares an empty class with no fields or methods.
 */
package br.com.cyroto.quizapp.download;

public class EnvioServer {

}

/*
 * Two sender kinds: Db marks the saved user's messages ME, others PEOPLE.
 */
package br.com.cyroto.quizapp.models;

public enum SenderEnum {
  ME, PEOPLE
}

/*
 * Callback pair that the profile dialogs use for positive and negative actions.
 */
package br.com.cyroto.quizapp.utils;

public interface OnDialogButtonClick {

    void onPositiveClick();

    void onNegativeClick();

}

/*
 * Shows a dialog for editing a user's profile. It fills the fields from a UsuariosModel, and its
 * send button checks the input, writes it into that same model and then calls the
 * OnDialogButtonClick the caller supplied. An account whose Facebook id is anything other than
 * blank or the literal "nulo" edits only its name. Other accounts also edit email and password,
 * and the password is replaced by its MD5 from SecurityMAKER before the callback runs.
 */
package br.com.cyroto.quizapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.api.SecurityMAKER;
import br.com.cyroto.quizapp.models.UsuariosModel;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileDialog extends DialogFragment {
    private LayoutInflater inflater;
    private EditText etNome;
    private EditText etEmail;
    private EditText etSenha;
    private Calendar myCalendar;
    private Button btAlterarUsuario;
    private View dialogView;
    private EditText etConfirmarSenha;
    private Button btFecha;
    private Activity activity;
    public UsuariosModel usuarioModel;
    /**
     * Caller's callback, run by changeProfile once every check passes; it must be set through
     * setOnClick(OnDialogButtonClick) before a valid submit.
     */
    public OnDialogButtonClick onClick;
    /**
     * Built in onCreateDialog by the no-argument setOnClick(); its positive action runs
     * changeProfile again and its negative action dismisses the dialog.
     */
    public OnDialogButtonClick defaultOnClick;

    /**
     * The model goes into the field rather than the fragment's arguments, and changeProfile edits
     * this same object the caller passed in. The user's name, email and Facebook id are logged at
     * warn level.
     */
    public static final ProfileDialog newInstance(UsuariosModel usuarioModel) {
        ProfileDialog fragment = new ProfileDialog();
        fragment.usuarioModel = usuarioModel;
        Log.w("usuario", usuarioModel.getNome() + " " + usuarioModel.getEmail() + " facebook " + usuarioModel.getFacebook_id());
        return fragment;
    }

    /**
     * formatFragment must run after the inflate, because it looks up the views there, and before
     * btAlterarUsuario gets its listener, because that field is null until formatFragment sets it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        inflater = getActivity().getLayoutInflater();

        dialogView = inflater.inflate(R.layout.dialog_alterar_cadastro, null);
        formatFragment();
        setOnClick();
        btAlterarUsuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeProfile();
            }
        });

        builder.setView(dialogView);

        return builder.create();

    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean wantToCloseDialog = false;
                    if (wantToCloseDialog)
                        dismiss();
                }
            });
        }
    }

    private void setOnClick() {
        defaultOnClick = new OnDialogButtonClick() {
            @Override
            public void onPositiveClick() {
                changeProfile();
            }

            @Override
            public void onNegativeClick() {
                getDialog().dismiss();

            }
        };
    }

    /**
     * The typed fields are written into the model before they are checked, so a rejected submit
     * still leaves the model changed; only the first failed check is shown as a toast.
     */
    private void changeProfile() {
        hideKeyboard();
        usuarioModel.setNome(etNome.getText().toString());
        // Uses the same Facebook test as formatFragment, and the two must stay in step, because
        // this branch checks only the name while formatFragment hides the email and password
        // fields.
        if (stringIsNotNull(usuarioModel.getFacebook_id()) && !usuarioModel.getFacebook_id().equals("nulo")) {
            if (!stringIsNotNull(usuarioModel.getNome())) {
                createMessage("Nome invalido");
            } else {
                this.onClick.onPositiveClick();
            }

        } else {
            usuarioModel.setEmail(etEmail.getText().toString());
            usuarioModel.setSenha(etSenha.getText().toString());

            // Checks run in the order name, email, matching confirmation, then non-blank password;
            // when both password boxes are empty, the match check passes and "Senha invalida" is
            // shown.
            if (!stringIsNotNull(usuarioModel.getNome())) {
                createMessage("Nome invalido.");
            } else if (!stringIsNotNull(usuarioModel.getEmail()) || !validarEmail(usuarioModel.getEmail())) {
                createMessage("Email invalido.");
            } else if (!etSenha.getText().toString().equals(etConfirmarSenha.getText().toString())) {
                createMessage("As senhas são diferentes.");
            } else if (!stringIsNotNull(usuarioModel.getSenha())) {
                createMessage("Senha invalida");
            } else {
                // The plain password just stored in the model is overwritten with its MD5 string
                // before the callback sees it.
                SecurityMAKER result = new SecurityMAKER();
                String md5Convertido = result.md5Encripter(usuarioModel.getSenha());
                usuarioModel.setSenha(md5Convertido);
                this.onClick.onPositiveClick();
            }
        }


    }

    public static Boolean validarEmail(String email) {

        Pattern pattern = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[a-zA-Z]{2,7}$");
        Matcher matcher = pattern.matcher(email);
        return matcher.find();

    }

    /**
     * Takes the focused view from the hosting activity, so the fragment must be attached when this
     * runs.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // only when some view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True only for a non-null string with at least one non-whitespace character; "   " gives
     * false.
     */
    private boolean stringIsNotNull(String string) {
        if (string != null && string.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Finds each view in dialogView, wires the close button to dismiss, and fills the name and
     * email fields from the model.
     */
    private void formatFragment() {
        btAlterarUsuario = (Button) dialogView.findViewById(R.id.btEnviar);
        btFecha = (Button) dialogView.findViewById(R.id.btFecha);
        btFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        etNome = (EditText) dialogView.findViewById(R.id.etNome);
        etNome.setText(usuarioModel.getNome());
        etEmail = (EditText) dialogView.findViewById(R.id.etEmail);
        etEmail.setText(usuarioModel.getEmail());
        // The password boxes start empty: the model holds at most the MD5 of the password, which
        // sent back from here would be hashed again and lock the user out.
        etSenha = (EditText) dialogView.findViewById(R.id.etSenha);
        etSenha.setText("");
        etConfirmarSenha = (EditText) dialogView.findViewById(R.id.etConfirmarSenha);
        etConfirmarSenha.setText("");

        // A Facebook account sees only the name field.
        if (stringIsNotNull(usuarioModel.getFacebook_id()) && !usuarioModel.getFacebook_id().equals("nulo")) {
            etEmail.setVisibility(View.GONE);
            etSenha.setVisibility(View.GONE);
            etConfirmarSenha.setVisibility(View.GONE);
        }


    }

    private void createMessage(String message) {
        if (message != null) {
            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public UsuariosModel getUsuarioModel() {
        return usuarioModel;
    }

    public void setUsuarioModel(UsuariosModel usuarioModel) {
        this.usuarioModel = usuarioModel;
    }

    public OnDialogButtonClick getOnClick() {
        return onClick;
    }

    /**
     * This public overload sets onClick, while the private no-argument setOnClick() builds
     * defaultOnClick.
     */
    public void setOnClick(OnDialogButtonClick onClick) {
        this.onClick = onClick;
    }


}

/*
 * Reads both fields from the dialog's root view and validates them in order: first field empty,
 * second field empty, then mismatch. The first failing check shows a toast and returns, leaving
 * the dialog open. Only input that passes every check is stored, after which the dialog closes.
 */
package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevel.applock.util.DialogHelper;

/**
 * OK of the password dialog: both fields are required and must match; the number password is
 * stored, and the recovery e-mail is asked for when none is set yet.
 */
class PasswordOkClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final View rootView;
    final Dialog dialog;

    PasswordOkClickListener(SettingsActivity activity, View rootView, Dialog dialog) {
        this.activity = activity;
        this.rootView = rootView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText pwd1 = (EditText) rootView.findViewById(R.id.pwd1);
        EditText pwd2 = (EditText) rootView.findViewById(R.id.pwd2);
        String passwordTxt = pwd1.getText().toString();
        String passwordTxt2 = pwd2.getText().toString();
        // Focus moves to the empty field; the second field is checked only when the first has
        // text.
        if ("".equals(passwordTxt)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT).show();
            pwd1.requestFocus();
            return;
        }
        if ("".equals(passwordTxt2)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT).show();
            pwd2.requestFocus();
            return;
        }
        // On a mismatch both fields keep their text and focus does not move.
        if (!passwordTxt.equals(passwordTxt2)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_password_notmatch), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.settings.setPassword(passwordTxt);
        Toast.makeText(activity, activity.getResources().getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
        dialog.dismiss();

        // Only an exact empty string counts as unset; a null would not equal "" and would skip the
        // dialog.
        if ("".equals(activity.settings.getRecoveryEmail())) {
            DialogHelper.showEmailRecoverDialog(activity);
        }
    }
}

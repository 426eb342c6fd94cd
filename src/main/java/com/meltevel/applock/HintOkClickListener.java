/*
 * Checks and saves the recovery question and answer typed into the hint dialog. The fields are
 * looked up in the dialog's root view on each click. The question is checked before the answer,
 * and the dialog stays open until both pass.
 */
package com.meltevel.applock;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK of the hint dialog: question and answer are both required; they are stored for the
 * password recovery.
 */
class HintOkClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    final View rootView;
    final Dialog dialog;

    HintOkClickListener(SettingsActivity activity, View rootView, Dialog dialog) {
        this.activity = activity;
        this.rootView = rootView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        EditText question = (EditText) rootView.findViewById(R.id.hint_question);
        String questionText = question.getText().toString();
        // Only an empty field is refused; text of spaces alone passes, since nothing is trimmed.
        if ("".equals(questionText)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT).show();
            // Focus moves to the field that failed, and return keeps anything from being stored.
            question.requestFocus();
            return;
        }
        EditText answer = (EditText) rootView.findViewById(R.id.hint_answer);
        String answerText = answer.getText().toString();
        if ("".equals(answerText)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_required), Toast.LENGTH_SHORT).show();
            answer.requestFocus();
            return;
        }
        // Both values are written only after both checks, so a half-filled dialog never changes
        // the stored pair.
        activity.settings.setQuestion(questionText);
        activity.settings.setAnswer(answerText);
        Toast.makeText(activity, activity.getResources().getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}

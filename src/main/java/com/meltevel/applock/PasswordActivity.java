/*
 * Picks the password kind from the "pwd_type" extra, or the stored type when the extra is absent,
 * and builds either the keypad or the keyboard field around one EditText. The OK button and any
 * editor action both call checkPassword, while a text watcher unlocks early when auto login is on.
 * Both paths compare against getRightPassword, which reads the text or the number password
 * according to textType. The static cachedWallpaper is shared by every instance and survives
 * between openings.
 */
package com.meltevel.applock;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lock screen for the number password (type 1, a keypad) and the text password (type 3, the
 * keyboard). The right password unlocks (see BaseActivity.onUnlockSuccess); a wrong one shows the
 * error and clears the field. With auto login the screen unlocks as soon as the typed text is the
 * password.
 */
public class PasswordActivity extends BaseActivity {
    // background built from the chosen wallpaper; cleared when a new wallpaper is picked
    public static BitmapDrawable cachedWallpaper = null;

    /**
     * Index i is the key at keypad position i; setupKeypad writes digits.get(i) on it, so without
     * shuffling position 0 shows "0".
     */
    private static final int[] KEY_IDS = {R.id.ls_key_0, R.id.ls_key_1, R.id.ls_key_2, R.id.ls_key_3,
            R.id.ls_key_4, R.id.ls_key_5, R.id.ls_key_6, R.id.ls_key_7, R.id.ls_key_8, R.id.ls_key_9};

    private EditText passwordField;
    private TextView errorView;
    private boolean textType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_password);

        String pwdType = getIntent().getStringExtra("pwd_type");
        if (pwdType == null) {
            pwdType = settings.getPasswordType();
        }
        // Any value other than "3", including a null from the settings, gives the number keypad.
        textType = "3".equals(pwdType);

        passwordField = (EditText) findViewById(R.id.ls_password);
        errorView = (TextView) findViewById(R.id.ls_error);
        applyFace((ImageView) findViewById(R.id.ls_icon), (TextView) findViewById(R.id.ls_message),
                settings.getPasswordHintMessage(this));

        Bitmap background = loadBackground();
        if (background == null) {
            cachedWallpaper = null;
        } else {
            // The drawable is rebuilt only when loadBackground hands back a different Bitmap
            // object than the cached one wraps, so reopening with the same bitmap reuses one
            // drawable.
            if (cachedWallpaper == null || cachedWallpaper.getBitmap() != background) {
                cachedWallpaper = new BitmapDrawable(getResources(), background);
            }
            findViewById(R.id.ls_root).setBackground(cachedWallpaper);
        }

        if (textType) {
            findViewById(R.id.ls_keypad).setVisibility(View.GONE);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            // In keypad mode the system keyboard stays hidden on focus, so digits come only from
            // the on-screen keys.
            passwordField.setShowSoftInputOnFocus(false);
            setupKeypad();
        }

        passwordField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The length check keeps an empty field from matching an empty stored password.
                if (settings.isAutoLogin() && s.length() > 0 && s.toString().equals(getRightPassword())) {
                    onUnlockSuccess();
                }
            }
        });
        // Any editor action, such as Done on the keyboard, counts as a submit; returning true
        // consumes it.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                checkPassword();
                return true;
            }
        });
        findViewById(R.id.ls_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkPassword();
            }
        });

        showPopupIfAsked(findViewById(R.id.ls_entry));
    }

    private void setupKeypad() {
        List<String> digits = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            digits.add("" + i);
        }
        if (settings.isUseRandomKeypad()) {
            // After shuffling, position 0 may show "7", for example; the click handler appends the
            // key's label, not its position, so the typed value always matches what the user sees.
            Collections.shuffle(digits);
        }
        for (int i = 0; i < KEY_IDS.length; i++) {
            final Button key = (Button) findViewById(KEY_IDS[i]);
            key.setText(digits.get(i));
            key.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    keyFeedback(v);
                    passwordField.append(key.getText());
                }
            });
        }
        findViewById(R.id.ls_key_del).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                keyFeedback(v);
                Editable text = passwordField.getText();
                // The guard keeps delete from getting a negative start on an empty field.
                if (text.length() > 0) {
                    text.delete(text.length() - 1, text.length());
                }
            }
        });
    }

    private void keyFeedback(View v) {
        if (settings.isUseKeypadHaptic()) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    private String getRightPassword() {
        return textType ? settings.getTextPwd() : settings.getPassword();
    }

    private void checkPassword() {
        // Once unlocked, later taps or editor actions are ignored.
        if (unlocked) {
            return;
        }
        String entered = passwordField.getText().toString();
        // An empty entry never unlocks; it goes through the failure path even when the stored
        // password is empty.
        if (entered.length() > 0 && entered.equals(getRightPassword())) {
            onUnlockSuccess();
        } else {
            // The field is cleared before the failure is reported; "3" or "1" tells onUnlockFailed
            // which password kind failed.
            passwordField.setText("");
            onUnlockFailed(textType ? "3" : "1", errorView, R.string.ls_wrong_password);
        }
    }
}

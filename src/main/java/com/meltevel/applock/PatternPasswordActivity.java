/*
 * The pattern check comes before any layout, so a missing pattern never inflates this screen.
 * Otherwise the stored hint, background and path visibility are applied, and each finished pattern
 * arrives in onPatternDetected. That method either unlocks through BaseActivity or marks the
 * pattern wrong and reports the failure with type "2".
 */
package com.meltevel.applock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevel.applock.pattern.LockPatternView;
import com.meltevel.applock.pattern.PatternChecker;

import java.util.List;

/**
 * Lock screen for the pattern (type 2): the stored pattern unlocks, another one shows the error.
 * Without a stored pattern the number password screen opens instead.
 */
public class PatternPasswordActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    private PatternChecker patternChecker;
    private LockPatternView patternView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patternChecker = new PatternChecker(getContentResolver(), this);
        if (!patternChecker.hasSavedPattern()) {
            // Copying the intent keeps every extra it carries, so the number screen receives the
            // same request; finishing this activity and returning skips setContentView.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, PasswordActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.ls_pattern);

        errorView = (TextView) findViewById(R.id.ls_error);
        applyFace((ImageView) findViewById(R.id.ls_icon), (TextView) findViewById(R.id.ls_message),
                settings.getPatternPasswordHint(this));
        Bitmap background = loadBackground();
        if (background != null) {
            // Unlike PasswordActivity, this builds a new drawable each time and keeps no cache.
            findViewById(R.id.ls_root).setBackground(new BitmapDrawable(getResources(), background));
        }

        patternView = (LockPatternView) findViewById(R.id.ls_pattern_view);
        patternView.setPathVisible(settings.isUseDrawPath());
        patternView.setOnPatternListener(this);

        showPopupIfAsked(findViewById(R.id.ls_entry));
    }

    public void onPatternDetected(List<Integer> pattern) {
        // After a successful unlock, further patterns are ignored.
        if (unlocked) {
            return;
        }
        if (patternChecker.checkPattern(pattern)) {
            onUnlockSuccess();
        } else {
            patternView.setWrong(true);
            onUnlockFailed("2", errorView, R.string.ls_wrong_pattern);
        }
    }
}

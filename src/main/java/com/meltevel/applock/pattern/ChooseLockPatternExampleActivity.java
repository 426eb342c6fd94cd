/*
 * Takes a pattern in two draws: the first is kept if it has enough cells, and the second must
 * match it exactly. A match is written through PatternChecker and, only when that write succeeds,
 * the password type is set to "2". A mismatch starts over from the first draw.
 */
package com.meltevel.applock.pattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.applock.R;
import com.meltevel.applock.util.AppPrefs;

import java.util.List;

/**
 * Draws a new pattern and confirms it by drawing it again; the confirmed pattern is stored through
 * PatternChecker and the password type becomes the pattern (type 2).
 */
public class ChooseLockPatternExampleActivity extends Activity implements LockPatternView.OnPatternListener {
    /**
     * Patterns shorter than this are refused on the first draw; the confirming draw is not checked
     * separately, because it must equal an accepted first draw.
     */
    private static final int MIN_CELLS = 4;

    private PatternChecker patternChecker;
    private LockPatternView patternView;
    private TextView messageView;
    /**
     * Null means the next pattern is the first draw; otherwise it holds the draw to confirm.
     */
    private List<Integer> firstPattern = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_pattern_choose);
        patternChecker = new PatternChecker(getContentResolver(), this);
        messageView = (TextView) findViewById(R.id.ls_message);
        messageView.setText(R.string.msg_pattern_password_hint);
        patternView = (LockPatternView) findViewById(R.id.ls_pattern_view);
        patternView.setOnPatternListener(this);
        findViewById(R.id.ls_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onPatternDetected(List<Integer> pattern) {
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                patternView.setWrong(true);
                messageView.setText(R.string.ls_pattern_too_short);
                return;
            }
            // LockPatternView passes a fresh copy of its list, so keeping this reference is not
            // affected when the view clears its own pattern.
            firstPattern = pattern;
            patternView.clearPattern();
            messageView.setText(R.string.ls_pattern_confirm);
        } else if (firstPattern.equals(pattern)) {
            if (patternChecker.savePattern(pattern)) {
                new AppPrefs(this).setPwdType("2");
                Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.msg_err_1, Toast.LENGTH_SHORT).show();
            }
            // The screen closes after a confirmed draw whether or not the save worked; a failed
            // save leaves the stored pattern and password type unchanged.
            finish();
        } else {
            // A mismatch drops the first draw, so the next pattern is taken as a new first draw.
            firstPattern = null;
            patternView.setWrong(true);
            messageView.setText(R.string.msg_password_notmatch);
        }
    }
}

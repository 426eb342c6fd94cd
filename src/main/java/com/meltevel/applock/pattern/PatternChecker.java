/*
 * Writes and compares unlock patterns without keeping the cells themselves: each pattern is
 * reduced to a SHA-1 digest of one byte per cell. savePattern overwrites the private file, and
 * checkPattern reads the whole file back and compares it with the digest of the new draw. A
 * missing or empty file counts as no pattern.
 */
package com.meltevel.applock.pattern;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Stores and checks the unlock pattern. A pattern is the list of the cells drawn (0 to 8, row by
 * row); only its SHA-1 hash is kept, in the app's file "perfect_applock_gesture.key", the file that
 * AppPrefs.resetPassword deletes.
 */
public class PatternChecker {
    static final String PATTERN_FILE = "perfect_applock_gesture.key";

    private final Context context;

    public PatternChecker(ContentResolver contentResolver, Context context) {
        this.context = context;
    }

    public boolean hasSavedPattern() {
        File file = context.getFileStreamPath(PATTERN_FILE);
        // An empty file counts as no pattern, so checkPattern refuses every draw until a pattern
        // is saved.
        return file.exists() && file.length() > 0;
    }

    public boolean savePattern(List<Integer> pattern) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file content, so only the last saved digest is
            // kept.
            out = context.openFileOutput(PATTERN_FILE, Context.MODE_PRIVATE);
            out.write(patternToHash(pattern));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while hashing or writing ends here and reports false.
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** True when the pattern is the stored one; false also when none is stored. */
    public boolean checkPattern(List<Integer> pattern) {
        if (!hasSavedPattern()) {
            return false;
        }
        FileInputStream in = null;
        try {
            File file = context.getFileStreamPath(PATTERN_FILE);
            // The buffer is sized from the file length; for a digest written by savePattern this
            // is 20 bytes.
            byte[] stored = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int read = 0;
            // A single read may return fewer bytes than asked, so reading continues until the
            // buffer is full or the stream ends.
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Arrays.equals compares both length and every byte, so a short or changed file never
            // matches.
            return Arrays.equals(stored, patternToHash(pattern));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] patternToHash(List<Integer> pattern) throws Exception {
        // Each cell, 0 to 8, becomes one byte in drawing order; [0, 4, 8] hashes the bytes 0, 4
        // and 8, which differs from [8, 4, 0].
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (byte) pattern.get(i).intValue();
        }
        return MessageDigest.getInstance("SHA-1").digest(cells);
    }
}

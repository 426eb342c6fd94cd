/*
 * Turns touches on a 3 x 3 grid of dots into an ordered list of cells and draws the path between
 * them. Each touch point adds any unused cell whose centre lies within hitRadius, ACTION_UP hands
 * a copy of the list to the listener, and the cells stay until the next touch or clearPattern.
 * setWrong and setPathVisible only change how onDraw colours and shows the dots and lines.
 */
package com.meltevel.applock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots; a finger drawn across them gives the pattern, the list of the cells
 * touched (0 to 8, row by row), reported when the finger lifts.
 */
public class LockPatternView extends View {
    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    /**
     * Cells in the order they were reached; addCellAt keeps each cell in it at most once.
     */
    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean pathVisible = true;
    private boolean wrong = false;
    /**
     * Last finger position, or -1 when no finger is down; onDraw draws the line to the finger only
     * while it is 0 or more.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line width is 8 density-independent pixels, so it looks the same on any screen density.
        pathPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPathVisible(boolean visible) {
        pathVisible = visible;
        invalidate();
    }

    /** Shows the drawn pattern in the error colour until it is cleared. */
    public void setWrong(boolean wrong) {
        this.wrong = wrong;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        wrong = false;
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    private float cellCenterX(int cell) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // Each column and row takes a third of the padded size, and the centre sits at 1/6, 3/6 or
        // 5/6; cell 5 is column 2 (5/6 of the width) and row 1 (3/6 of the height).
        return getPaddingLeft() + w * (cell % 3 * 2 + 1) / 6f;
    }

    private float cellCenterY(int cell) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + h * (cell / 3 * 2 + 1) / 6f;
    }

    private float hitRadius() {
        // On a 600 by 600 view the radius is 75; onDraw draws dots at a third of this (25), or
        // 37.5 when selected.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    private void addCellAt(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            float dx = x - cellCenterX(cell);
            float dy = y - cellCenterY(cell);
            // A cell is added only when a touch point falls inside its circle; a cell the finger
            // crosses between two sampled points outside that circle is not added.
            if (dx * dx + dy * dy <= hitRadius() * hitRadius() && !pattern.contains(cell)) {
                pattern.add(cell);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a fresh pattern, then falls through so the first point can
                // already select a cell.
                clearPattern();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Historical points are the samples batched since the last event; using them keeps
                // fast swipes from skipping cells.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                addCellAt(event.getX(), event.getY());
                touchX = -1;
                touchY = -1;
                invalidate();
                // A tap that hits no cell is not reported; the copy lets the listener keep the
                // list after the view is cleared.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Integer>(pattern));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Red while marked wrong, blue otherwise; the same colour is used for the lines and the
        // selected dots.
        int color = wrong ? Color.rgb(211, 47, 47) : Color.rgb(33, 150, 243);
        pathPaint.setColor(color);
        if (pathVisible && !pattern.isEmpty()) {
            for (int i = 1; i < pattern.size(); i++) {
                canvas.drawLine(cellCenterX(pattern.get(i - 1)), cellCenterY(pattern.get(i - 1)),
                        cellCenterX(pattern.get(i)), cellCenterY(pattern.get(i)), pathPaint);
            }
            if (touchX >= 0) {
                int last = pattern.get(pattern.size() - 1);
                canvas.drawLine(cellCenterX(last), cellCenterY(last), touchX, touchY, pathPaint);
            }
        }
        float radius = hitRadius() / 3f;
        for (int cell = 0; cell < 9; cell++) {
            // With the path hidden, every dot is drawn grey and small, so nothing shows which
            // cells were drawn.
            boolean selected = pathVisible && pattern.contains(cell);
            dotPaint.setColor(selected ? color : Color.GRAY);
            canvas.drawCircle(cellCenterX(cell), cellCenterY(cell), selected ? radius * 1.5f : radius, dotPaint);
        }
    }
}

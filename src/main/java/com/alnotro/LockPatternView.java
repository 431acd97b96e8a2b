/*
 * Tracks a finger across a 3x3 grid of dots, adding each dot it passes near to an ordered list
 * that holds each dot at most once, and draws lines between consecutive dots and then the dots
 * themselves. A touch down clears the list and reports onPatternStart; moves add dots, including
 * the event's batched historical points; lifting reports a copy of the list through
 * onPatternDetected. setDisplayMode colours the drawing green for Correct or red for Wrong, and
 * every new touch down or clearPattern sets it back to Correct.
 */
package com.alnotro;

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
 * A 3x3 grid of dots the user joins with a finger. The pattern is the list of the dots touched,
 * each as its number 0 to 8, row by row.
 */
public class LockPatternView extends View {
    /**
     * Dot numbers in the order touched, each at most once, as addCell keeps them.
     */
    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener = null;
    private DisplayMode displayMode = DisplayMode.Correct;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
        // The listener is optional, so every callback is guarded against null.
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * The dots' numbers in the order drawn, e.g. "048" for the diagonal.
     */
    public static String patternToString(List pattern) {
        // Appends each element's text; since dots are 0 to 8, each takes one character and the
        // result can be read back unambiguously.
        StringBuilder text = new StringBuilder();
        for (Object cell : pattern) {
            text.append(cell);
        }
        return text.toString();
    }

    // The dot under the point, or -1 when the point is not near enough to a dot's centre
    private int cellAt(float x, float y) {
        // The hit test finds the grid cell under the point, then accepts it only within a third of
        // the smaller cell side from that cell's centre. On a 300x300 view the cells are 100 wide
        // and the radius is about 33.3: (150,160) gives col 1, row 1, dy 10, so dot 4; (190,150)
        // has dx 40 and gives -1.
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int col = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // A point at the right or bottom edge, or beyond it, gives col or row 3 and is rejected
        // here.
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return -1;
        }
        float dx = x - (col + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        // Row-major numbering: row 2, col 1 is dot 7.
        return (dx * dx + dy * dy <= radius * radius) ? row * 3 + col : -1;
    }

    private void addCell(float x, float y) {
        int cell = cellAt(x, y);
        // Skips misses and dots already in the pattern, so passing over a dot twice adds it once.
        if (cell >= 0 && !pattern.contains(cell)) {
            pattern.add(cell);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                displayMode = DisplayMode.Correct;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are batched; without the historical points a fast swipe could pass over a
                // dot between two reported positions and miss it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCell(event.getX(), event.getY());
                // An empty pattern is not reported; the copy keeps the listener's list unchanged
                // when the next touch clears this one.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<Integer>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Drawn dots are half the hit radius of cellAt, a sixth of the smaller cell side, and
        // lines are half the dot radius wide.
        float radius = Math.min(cellWidth, cellHeight) / 6f;
        int drawn = (displayMode == DisplayMode.Wrong) ? Color.RED : Color.GREEN;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(drawn);
        // Lines are drawn first so the dots paint over their ends; a pattern of 0, 4, 8 gives two
        // lines.
        for (int i = 1; i < pattern.size(); i++) {
            int from = pattern.get(i - 1);
            int to = pattern.get(i);
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, paint);
        }
        for (int cell = 0; cell < 9; cell++) {
            // Dots in the pattern take the line colour; the rest are gray. Dot 5 sits at col 5 % 3
            // = 2, row 5 / 3 = 1.
            paint.setColor(pattern.contains(cell) ? drawn : Color.GRAY);
            canvas.drawCircle((cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}

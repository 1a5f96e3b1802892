/*
 * Draws the streaks over a LetterBoard's letters: a thick rounded line from a start cell to an
 * end cell for each found word, and one for the drag in progress.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StreakView extends View {

    /** ALWAYS_SNAP bends a drag to the nearest straight line; NEVER keeps the last straight one. */
    public enum SnapType {
        NEVER, ALWAYS_SNAP
    }

    public static class GridIndex {
        public int row;
        public int col;

        public void set(int row, int col) {
            this.row = row;
            this.col = col;
        }
    }

    public static class StreakLine {
        /**
         * The two GridIndex objects are final and changed in place by set, so whoever holds this
         * StreakLine sees its ends move.
         */
        private final GridIndex startIndex = new GridIndex();
        private final GridIndex endIndex = new GridIndex();
        private int color = Color.GRAY;

        public GridIndex getStartIndex() {
            return startIndex;
        }

        public GridIndex getEndIndex() {
            return endIndex;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * Ended and found streaks, in the order added; drawn first.
     */
    private final List<StreakLine> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drag in progress, drawn last so it lies above the others; null when no drag is running.
     */
    private StreakLine current;
    /**
     * 1 until LetterBoard calls setCellSize, which it does right after creating this view.
     */
    private float cellSize = 1;
    private boolean interactive = true;
    private boolean enableOverrideColor;
    private int overrideColor;
    private SnapType snapType = SnapType.ALWAYS_SNAP;

    public StreakView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Half-transparent streaks, so the grid lines show through.
        paint.setAlpha(128);
    }

    void setCellSize(float cellSize) {
        this.cellSize = cellSize;
    }

    void setCurrent(StreakLine current) {
        this.current = current;
        invalidate();
    }

    void addStreak(StreakLine line) {
        lines.add(line);
        invalidate();
    }

    void removeLastStreak() {
        // On an empty list nothing is removed, but the view is still redrawn.
        if (!lines.isEmpty()) lines.remove(lines.size() - 1);
        invalidate();
    }

    boolean isInteractive() {
        return interactive;
    }

    SnapType getSnapType() {
        return snapType;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setEnableOverrideStreakLineColor(boolean enable) {
        this.enableOverrideColor = enable;
    }

    public void setOverrideStreakLineColor(int color) {
        this.overrideColor = color;
    }

    public void setSnapToGrid(SnapType snapType) {
        this.snapType = snapType;
    }

    private void drawLine(Canvas canvas, StreakLine line) {
        // While the override is on, it replaces every line's color, the one being dragged
        // included.
        paint.setColor(enableOverrideColor ? overrideColor : line.getColor());
        // setColor replaces the alpha with the color's own, so the half transparency is set again
        // for each line.
        paint.setAlpha(128);
        // The stroke is 0.8 of a cell with round ends, e.g. 64 px for 80 px cells.
        paint.setStrokeWidth(cellSize * 0.8f);
        float half = cellSize / 2;
        // Ends sit at cell centers: cell (row 1, col 2) with 80 px cells is (200, 120).
        canvas.drawLine(line.startIndex.col * cellSize + half, line.startIndex.row * cellSize + half,
                line.endIndex.col * cellSize + half, line.endIndex.row * cellSize + half, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StreakLine line : lines) drawLine(canvas, line);
        if (current != null) drawLine(canvas, current);
    }
}

/*
 * The word-search board: a grid of letters from a GridDataSource, grid lines beneath them and a
 * StreakView between. A drag across the letters selects a straight line of cells (across, down
 * or diagonal) and reports it, with the word it spells, to the OnLetterSelectionListener. The
 * ended line stays drawn until clearSelection removes it.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Observer;

public class LetterBoard extends FrameLayout {

    public interface OnLetterSelectionListener {
        void onSelectionStart(StreakView.StreakLine selectedCell, String selectedWord);

        void onSelectionChange(StreakView.StreakLine selectedCell, String selectedWord);

        void onSelectionEnd(StreakView.StreakLine selectedCell, String selectedWord);
    }

    /**
     * Side of one square cell in pixels; every touch-to-cell and cell-to-pixel conversion here and
     * in the StreakView multiplies or divides by it.
     */
    private final float cellSize;
    private final View gridLineBackground;
    private final StreakView streakView;
    private final View letterLayer;
    /**
     * Both inner views share this paint, so each onDraw sets its color before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A data change may change the grid's size as well as its letters, so the board is measured
     * again and redrawn.
     */
    private final Observer observer = (o, arg) -> {
        requestLayout();
        invalidateBoard();
    };
    private GridDataSource dataAdapter;
    private OnLetterSelectionListener listener;
    private StreakView.StreakLine selection;

    public LetterBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp per cell: at density 2 a cell is 80 px and its letter 48 px.
        cellSize = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellSize * 0.6f);
        gridLineBackground = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Color.LTGRAY);
                // rows + 1 horizontal and cols + 1 vertical lines close the grid on every side.
                for (int r = 0; r <= rows(); r++) canvas.drawLine(0, r * cellSize, cols() * cellSize, r * cellSize, paint);
                for (int c = 0; c <= cols(); c++) canvas.drawLine(c * cellSize, 0, c * cellSize, rows() * cellSize, paint);
            }
        };
        streakView = new StreakView(context);
        streakView.setCellSize(cellSize);
        letterLayer = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Color.BLACK);
                // ascent is negative and descent positive, so taking half their sum off the cell's
                // middle centers the glyph vertically.
                float baseline = cellSize / 2 - (paint.ascent() + paint.descent()) / 2;
                for (int r = 0; r < rows(); r++) {
                    for (int c = 0; c < cols(); c++) {
                        // With no adapter set, rows() and cols() answer 0, the loops run zero
                        // times and dataAdapter is not read.
                        canvas.drawText(String.valueOf(dataAdapter.getLetter(r, c)),
                                c * cellSize + cellSize / 2, r * cellSize + baseline, paint);
                    }
                }
            }
        };
        // Children draw in add order: grid lines, then the translucent streaks, then the letters
        // on top.
        addView(gridLineBackground);
        addView(streakView);
        addView(letterLayer);
        // A pivot at the top-left corner makes setScale grow or shrink the board from that corner.
        setPivotX(0);
        setPivotY(0);
    }

    private int rows() {
        return dataAdapter == null ? 0 : dataAdapter.getRowCount();
    }

    private int cols() {
        return dataAdapter == null ? 0 : dataAdapter.getColCount();
    }

    private void invalidateBoard() {
        gridLineBackground.invalidate();
        streakView.invalidate();
        letterLayer.invalidate();
    }

    public void setDataAdapter(GridDataSource dataAdapter) {
        // Detaching from the old source stops its changes from redrawing this board; the new
        // source must not be null, since it gets the observer.
        if (this.dataAdapter != null) this.dataAdapter.deleteObserver(observer);
        this.dataAdapter = dataAdapter;
        dataAdapter.addObserver(observer);
        requestLayout();
        invalidateBoard();
    }

    public void setOnLetterSelectionListener(OnLetterSelectionListener listener) {
        this.listener = listener;
    }

    public StreakView getStreakView() {
        return streakView;
    }

    public View getGridLineBackground() {
        return gridLineBackground;
    }

    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    /** Draws the line of a word already found. */
    public void markFound(StreakView.StreakLine line) {
        streakView.addStreak(line);
    }

    /** Removes the line of the last ended selection. */
    public void clearSelection() {
        // Takes off the most recently added streak, which is the ended drag's line unless
        // markFound has added one since.
        streakView.removeLastStreak();
    }

    /** The letters along a straight line of cells. */
    public String getWord(StreakView.StreakLine line) {
        StreakView.GridIndex start = line.getStartIndex();
        StreakView.GridIndex end = line.getEndIndex();
        // e.g. start (2,1), end (0,3): dr = -1, dc = 1, length = 2, giving the letters at (2,1),
        // (1,2) and (0,3).
        int dr = Integer.signum(end.row - start.row);
        int dc = Integer.signum(end.col - start.col);
        int length = Math.max(Math.abs(end.row - start.row), Math.abs(end.col - start.col));
        StringBuilder word = new StringBuilder();
        for (int i = 0; i <= length; i++) {
            word.append(dataAdapter.getLetter(start.row + dr * i, start.col + dc * i));
        }
        return word.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The board is exactly the grid's size whatever the parent asks, and each layer gets that
        // same exact size, so the three overlap cell for cell.
        int width = (int) (cols() * cellSize);
        int height = (int) (rows() * cellSize);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(childWidth, childHeight);
        setMeasuredDimension(width, height);
    }

    private int clamp(int value, int max) {
        // Keeps an index in 0..max-1, so a drag past an edge picks the edge cell.
        return Math.max(0, Math.min(max - 1, value));
    }

    /** Moves the selection's end towards the touched cell, along one of the eight directions. */
    private boolean moveEnd(int row, int col) {
        StreakView.GridIndex start = selection.getStartIndex();
        int dr = row - start.row;
        int dc = col - start.col;
        // Straight means across, down or an exact diagonal.
        boolean straight = dr == 0 || dc == 0 || Math.abs(dr) == Math.abs(dc);
        if (!straight) {
            // Under NEVER a bent drag changes nothing, so the end stays at the last straight cell.
            if (streakView.getSnapType() == StreakView.SnapType.NEVER) return false;
            // Snaps to the nearest of the eight directions: dr 5, dc 2 becomes straight down 5
            // rows; dr 3, dc 2 becomes a diagonal of length 2 with the same signs, i.e. (2, 2).
            if (Math.abs(dr) > 2 * Math.abs(dc)) {
                dc = 0;
            } else if (Math.abs(dc) > 2 * Math.abs(dr)) {
                dr = 0;
            } else {
                int length = Math.min(Math.abs(dr), Math.abs(dc));
                dr = Integer.signum(dr) * length;
                dc = Integer.signum(dc) * length;
            }
        }
        StreakView.GridIndex end = selection.getEndIndex();
        // No change answers false, so the redraw and the listener call happen only when the end
        // really moves.
        if (end.row == start.row + dr && end.col == start.col + dc) return false;
        // The end is changed in place, and the StreakView holds this same StreakLine as its
        // current line, so invalidating is enough to redraw it.
        end.set(start.row + dr, start.col + dc);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Answering false on ACTION_DOWN means this view gets no more events of that gesture.
        if (dataAdapter == null || !streakView.isInteractive()) return false;
        // y picks the row and x the column; the cast truncates, e.g. y 130 with 80 px cells is row
        // 1.
        int row = clamp((int) (event.getY() / cellSize), rows());
        int col = clamp((int) (event.getX() / cellSize), cols());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each drag gets a new StreakLine, because ended lines stay in the StreakView's
                // list and must not move with the next drag.
                selection = new StreakView.StreakLine();
                selection.getStartIndex().set(row, col);
                selection.getEndIndex().set(row, col);
                if (listener != null) listener.onSelectionStart(selection, getWord(selection));
                streakView.setCurrent(selection);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selection != null && moveEnd(row, col)) {
                    streakView.invalidate();
                    if (listener != null) listener.onSelectionChange(selection, getWord(selection));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no drag in progress is consumed and changes nothing.
                if (selection == null) return true;
                StreakView.StreakLine ended = selection;
                selection = null;
                // The current line is cleared before it joins the list, so it is not drawn twice.
                streakView.setCurrent(null);
                streakView.addStreak(ended);
                // The ended line stays drawn; the listener may call clearSelection to take it off
                // again.
                if (listener != null) listener.onSelectionEnd(ended, getWord(ended));
                return true;
            default:
                // Any other action, such as an extra pointer, is left to the default handling.
                return super.onTouchEvent(event);
        }
    }
}

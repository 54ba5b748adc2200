/*
 * Tests the single-player game under Robolectric. table sets single mode and the column count in
 * the prefs and opens Configr. There the player numbers cells by tapping, fills them at random or
 * resets them, and the full board is stored before Single plays it against the robot. The helpers
 * read what each cell shows, which values are checked, mark values directly, and record the lines
 * a cell draws through a Canvas that only logs drawLine. Several tests mark boards and call
 * Single's checkWins or makeRoboMove directly, so scoring and the robot's choice are checked
 * without playing a whole game.
 */
package com.game.sibin.bingomultiplayer.activities;

import static com.game.sibin.bingomultiplayer.Phone.next;
import static com.game.sibin.bingomultiplayer.Phone.prefs;
import static com.game.sibin.bingomultiplayer.Phone.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;

import com.game.sibin.bingomultiplayer.Phone;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.CellInfo;
import com.game.sibin.bingomultiplayer.add.SquareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {

    static Configr table(int columns) {
        prefs().edit().putBoolean("IS_SINGLE", true).putInt("NO_OF_GRIDS", columns).putString("bngo_plyr_nme_", "Sam").commit();
        return Phone.start(Configr.class);
    }

    static void tap(GridView grid, int... cells) {
        // Each cell index is passed as both position and id.
        for (int cell : cells) grid.performItemClick(null, cell, cell);
    }

    /** What each cell of a board shows, in grid order. */
    static List<String> cells(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.addAll(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return out;
    }

    /** A single game on the table 1..n² that the player built with Configr's Next button. */
    static Single singleGame(int columns) {
        Configr c = table(columns);
        // Tapping cells in grid order numbers them 1..n², so cell i shows i+1.
        for (int i = 0; i < columns * columns; i++) tap(c.gridView, i);
        c.findViewById(R.id.ibut_config_next).performClick();
        return next(c, Single.class);
    }

    static TreeSet<String> marked(HashMap<Integer, CellInfo> board) {
        TreeSet<String> out = new TreeSet<>();
        // Collects the shown values of checked cells, sorted, so two boards can be compared
        // whatever their layout.
        for (CellInfo cell : board.values()) if (cell.getChecked() == 1) out.add(cell.getValue());
        return out;
    }

    static void mark(HashMap<Integer, CellInfo> board, int... values) {
        // The board map is keyed by the number a cell holds, so mark(board, 5) checks the cell
        // showing 5.
        for (int value : values) board.get(value).setChecked(1);
    }

    /** The lines a board cell draws: "-" across, "|" down, "/" and "\" the diagonals. */
    static List<String> lines(View cell) {
        List<String> out = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // A horizontal line has equal y and a vertical one equal x. Otherwise, since
                // screen y grows downward, (0,0) to (90,90) records "\" and (0,90) to (90,0)
                // records "/".
                out.add(y0 == y1 ? "-" : x0 == x1 ? "|" : y0 < y1 ? "\\" : "/");
            }
        };
        // The cell is given a 90×90 size and laid out so it has an area to draw its lines in
        // before draw is called.
        cell.measure(MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(90, MeasureSpec.AT_MOST));
        cell.layout(0, 0, 90, 90);
        cell.draw(canvas);
        return out;
    }

    @Test
    public void tableIsBuiltInOrderRandomOrResetAndStoredWhenFull() {
        Configr c = table(3);
        GridView grid = c.findViewById(R.id.gv_configr);
        assertEquals(asList("?", "?", "?", "?", "?", "?", "?", "?", "?"), cells(grid));
        // Each tap takes the next number, so tapping cell 4 and then cell 0 gives cell 4 the 1 and
        // cell 0 the 2.
        tap(grid, 4, 0);
        assertEquals(asList("2", "?", "?", "?", "1", "?", "?", "?", "?"), cells(grid));
        tap(grid, 4);
        assertEquals("Invalid !", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.ibut_config_next).performClick();
        assertEquals("Fill table to continue", ShadowToast.getTextOfLatestToast());
        // A table that is not full cannot go on: Next only shows a toast.
        assertNull(shadowOf(c).getNextStartedActivity());

        c.findViewById(R.id.ibut_config_rand).performClick();
        assertEquals(new TreeSet<>(asList("1", "2", "3", "4", "5", "6", "7", "8", "9")), new TreeSet<>(cells(grid)));
        c.findViewById(R.id.ibut_config_reset).performClick();
        assertEquals(asList("?", "?", "?", "?", "?", "?", "?", "?", "?"), cells(grid));

        // Tapping in reverse order gives cell 8 the 1, so the grid reads 9 down to 1.
        tap(grid, 8, 7, 6, 5, 4, 3, 2, 1, 0);
        assertEquals(asList("9", "8", "7", "6", "5", "4", "3", "2", "1"), cells(grid));
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.measure(MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        SquareView square = (SquareView) ((android.view.ViewGroup) cell.findViewById(R.id.ll_single_grid)).getChildAt(0);
        // With an unspecified height, a cell's square child is still measured as tall as it is
        // wide.
        assertEquals(square.getMeasuredWidth(), square.getMeasuredHeight());

        c.findViewById(R.id.ibut_config_next).performClick();
        Map<Integer, Integer> stored = new TreeMap<>();
        SQLiteDatabase db = Phone.app().openOrCreateDatabase("BINGO_DB2", 0, null);
        Cursor rows = db.rawQuery("SELECT POS_DB, VALUE_DB FROM TAB_MOVES", null);
        while (rows.moveToNext()) stored.put(rows.getInt(0), rows.getInt(1));
        db.close();
        // TAB_MOVES maps each 1-based position to its value: position 1 (cell 0) holds 9 and
        // position 9 holds 1.
        assertEquals(Map.of(1, 9, 2, 8, 3, 7, 4, 6, 5, 5, 6, 4, 7, 3, 8, 2, 9, 1), stored);
        next(c, Single.class);
    }

    @Test
    public void singleGameMarksBothBoardsTheRobotAnswersAndTapsAfterTheEndAreRefused() {
        Single s = singleGame(3);
        assertEquals(asList("1", "2", "3", "4", "5", "6", "7", "8", "9"), cells(s.playerGrid));
        // The robot's board holds the same numbers, in whatever order.
        assertEquals(new TreeSet<>(cells(s.playerGrid)), new TreeSet<>(cells(s.roboGrid)));
        assertEquals("Your Move !", s.moveText.getText().toString());

        s.playerGrid.performItemClick(null, 4, 4);
        TreeSet<String> marked = marked(s.playerSquares);
        // One tap marks the player's 5 and the number the robot answers with, on both boards, so
        // two values are marked.
        assertEquals(2, marked.size());
        assertTrue(marked.contains("5"));
        assertEquals(marked, marked(s.roboSquares));

        for (int cell = 0; !prefs().getBoolean("IS_GAME_OVER", false); cell++) {
            s.playerGrid.performItemClick(null, cell, cell);
        }
        assertTrue(asList("You Won ! Congratulations", "Robo Won ! You Lost", "Game Over ! Its a Tie")
                .contains(s.moveText.getText().toString()));
        assertEquals(View.VISIBLE, s.gameOverLayout.getVisibility());
        // playerPositions maps a 1-based position to a value, so free+1 is cell free's position;
        // the loop stops at the first unmarked cell.
        int free = 0;
        while (s.playerSquares.get(s.playerPositions.get(free + 1)).getChecked() == 1) free++;
        TreeSet<String> before = marked(s.playerSquares);
        s.playerGrid.performItemClick(null, free, free);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, wait for"));
        assertEquals(before, marked(s.playerSquares));
    }

    @Test
    public void completedRowsColumnsAndBothDiagonalsAreCountedAndDrawn() {
        Single s = singleGame(3);
        // With 1,2,3,4,5,7,9 marked, four lines are complete: row 1-2-3, column 1-4-7 and both
        // diagonals, so the score is 4. Cell 0 draws three lines, cell 4 both diagonals, cell 2 a
        // row and "/", and cell 5 none.
        mark(s.playerSquares, 1, 2, 3, 4, 5, 7, 9);
        s.checkWins("9", s.playerPositions, s.playerSquares);
        assertEquals("4", s.playerScoreText.getText().toString());
        assertEquals(asList("-", "|", "\\"), lines(s.playerGrid.getAdapter().getView(0, null, s.playerGrid)));
        assertEquals(asList("/", "\\"), lines(s.playerGrid.getAdapter().getView(4, null, s.playerGrid)));
        assertEquals(asList("-", "/"), lines(s.playerGrid.getAdapter().getView(2, null, s.playerGrid)));
        assertEquals(asList(), lines(s.playerGrid.getAdapter().getView(5, null, s.playerGrid)));
        assertEquals("You Won ! Congratulations", s.moveText.getText().toString());
    }

    @Test
    public void theBoardThatFinishesWinsAndBothFinishingOnOneTapTie() {
        Single s = singleGame(3);
        mark(s.playerSquares, 1, 2, 3);
        s.checkWins("3", s.playerPositions, s.playerSquares);
        // One line is not enough to win, so it stays the player's move.
        assertEquals("Your Move !", s.moveText.getText().toString());
        mark(s.roboSquares, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        s.checkWins("9", s.roboPositions, s.roboSquares);
        assertEquals("Robo Won ! You Lost", s.moveText.getText().toString());
        // A full robot board wins for the robot, and the player's score panel turns red.
        assertEquals(R.drawable.tv_bak_red, shadowOf(s.playerScoreLayout.getBackground()).getCreatedFromResId());

        // Built straight from the activity rather than through Configr. Both boards are full and
        // each is checked once, which ends in a tie.
        Single tie = Robolectric.buildActivity(Single.class).setup().get();
        mark(tie.playerSquares, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        mark(tie.roboSquares, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        tie.checkWins("9", tie.playerPositions, tie.playerSquares);
        tie.checkWins("9", tie.roboPositions, tie.roboSquares);
        assertEquals("Game Over ! Its a Tie", tie.moveText.getText().toString());
    }

    @Test
    public void theRobotTakesTheFirstFreeCellOfItsFullestLine() {
        Single s = singleGame(3);
        s.roboPositions.clear();
        // Resets the robot's board so that position p holds value p and nothing is marked.
        for (int p = 1; p <= 9; p++) {
            s.roboPositions.put(p, p);
            s.roboSquares.get(p).setChecked(0);
        }
        mark(s.playerSquares, 4, 5);
        mark(s.roboSquares, 4, 5);
        // With 4 and 5 marked, the middle row is fullest, so the robot takes its free cell, 6.
        s.makeRoboMove("5", s.roboPositions, s.roboSquares);
        assertEquals(new TreeSet<>(asList("4", "5", "6")), marked(s.roboSquares));
        mark(s.playerSquares, 1);
        mark(s.roboSquares, 1);
        s.makeRoboMove("1", s.roboPositions, s.roboSquares);
        // After 1 is marked, column 1-4-7 and diagonal 1-5-9 both have two marked; the robot took
        // 7, so the column came first. The robot's move also marks the player's board.
        assertEquals(new TreeSet<>(asList("1", "4", "5", "6", "7")), marked(s.playerSquares));
    }
}

/*
 * Runs a single-player bingo round in which the user plays a computer opponent, each on a gridSize
 * × gridSize board. The player's board is loaded from the database, and the opponent's is a fresh
 * shuffle of the values 1 to gridSize². Each board is a bidirectional map from 1-based grid
 * position to value key, plus a map from value key to cell state, and the two grid adapters draw
 * from those maps. A tap on the player grid marks that value on both boards and recounts completed
 * lines on each through checkWins; makeRoboMove then picks an opponent cell and sends it back
 * through onCellTapped. A shared preference flag blocks further taps once either side completes
 * gridSize lines.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.CellInfo;
import com.game.sibin.bingomultiplayer.add.CellTextView;
import com.game.sibin.bingomultiplayer.add.CurrentPlayer;
import com.game.sibin.bingomultiplayer.add.SquareView;
import com.game.sibin.bingomultiplayer.base.MainThreadBus;
import com.game.sibin.bingomultiplayer.services.Servbg;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Activity that owns both boards, the score header and the turn flow; every board change goes
 * through onCellTapped so both boards stay marked alike.
 */
public class Single extends AppCompatActivity {

    /**
     * Created and registered in onCreate.
     */
    public static MainThreadBus bus;
    static Timer timer = new Timer();
    public static int sessionId = 1;
    public static boolean isRunning = false;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Vibrator vibrator;
    android.support.v7.app.ActionBar actionBar;
    GameDataStore boardHelper;
    ImageView playerStarIcon, roboStarIcon, crossIcon;
    BingoDatabase boardStore;
    GridView playerGrid, roboGrid;
    PlayerAdapter playerAdapter;
    RoboAdapter roboAdapter;
    LinearLayout headLayout, roboScoreLayout, playerScoreLayout, gameOverLayout;
    TextView moveText, playerScoreText, roboScoreText;
    /**
     * Player board: 1-based grid position to value key; the reverse direction lets a value be
     * found by its position and the other way round.
     */
    BidiMap<Integer, Integer> playerPositions = new DualHashBidiMap<>();
    /**
     * Player cell state keyed by value key; CellInfo objects are mutated in place and put back
     * under the same key.
     */
    HashMap<Integer, CellInfo> playerSquares = new HashMap<>();
    /**
     * Opponent board: 1-based grid position to a value from 1 to gridSize², filled by
     * shuffleBoard.
     */
    BidiMap<Integer, Integer> roboPositions = new DualHashBidiMap<>();
    HashMap<Integer, CellInfo> roboSquares = new HashMap<>();
    /**
     * One header star per grid line, gridSize in total. checkWins turns the first N red, where N
     * is the line count of whichever board it last scored.
     */
    List<ImageView> starViews = new ArrayList<ImageView>();
    String playerName = "";
    Integer gridSize = 0;
    /**
     * squareSize and strokeWidth start with defaults and are recomputed from the screen width in
     * onCreate before any icon or cell uses them.
     */
    int strokeWidth = 2, squareSize = 80, lastScore = 0, iconSize = 0, gameOverCount = 0;
    String lastMessage = "";
    /**
     * Index 0 holds the player's completed-line count and index 1 the opponent's; onCreate adds
     * both, and checkWins reads both on every call.
     */
    List<WinCheck> winChecks = new ArrayList<>();

    /**
     * Sizes the icon to half a grid square, so it must not be called before onCreate has computed
     * squareSize.
     */
    private Drawable loadIcon(Iconify.IconValue icon, int colourResId) {
        return new IconDrawable(this, icon).colorRes(colourResId).sizePx(squareSize / 2);
    }

    private Drawable loadIcon(Iconify.IconValue icon, int colourResId, int size) {
        return new IconDrawable(this, icon).colorRes(colourResId).sizePx(size);
    }

    /**
     * Handles a tap from either board. Player taps arrive with a 0-based adapter position, so they
     * are shifted by one; opponent moves come from makeRoboMove already 1-based and are used as
     * is. Negative positions are ignored.
     */
    public void onCellTapped(int num, BidiMap<Integer, Integer> positions, HashMap<Integer, CellInfo> squares) {

        if (num >= 0) {

            // Same lookup as currentValue below, but resolved to the cell on the board that was
            // tapped, so the checked test applies to that board.
            CellInfo currentSquare = squares.get(positions == playerPositions ? positions.get(num + 1) : positions.get(num));

            // A move is allowed only while the current turn name matches the stored player name,
            // the cell is still unmarked and the persisted game-over flag is false; otherwise a
            // toast is shown.
            if (CurrentPlayer.name.equalsIgnoreCase(playerName) && currentSquare.getChecked() == 0 && !prefs.getBoolean("IS_GAME_OVER", false)) {
                //You can tap
                Integer currentValue = positions == playerPositions ? playerPositions.get(num + 1) : roboPositions.get(num);

                //update player grid
                CellInfo currentPlayerSquare = playerSquares.get(currentValue);
                // currentValue is a value key, so the same key marks the cell on both boards.
                currentPlayerSquare.setChecked(1);
                // Both boards record the same owner string for a marked cell, whichever side made
                // the move.
                currentPlayerSquare.setPlayer("alex");
                currentPlayerSquare.setHighlighted(true);

                // The CellInfo was mutated in place; putting it back under the same key keeps the
                // map consistent if the lookup ever yields a copy.
                playerSquares.put(currentValue, currentPlayerSquare);

                //update robo grid

                CellInfo currentRoboSquare = roboSquares.get(currentValue);
                currentRoboSquare.setChecked(1);
                currentRoboSquare.setPlayer("alex");
                currentRoboSquare.setHighlighted(true);

                roboSquares.put(currentValue, currentRoboSquare);

                // Redraws both grids so the newly marked cell and any line strokes set by
                // checkWins appear.
                playerAdapter.notifyDataSetChanged();
                roboAdapter.notifyDataSetChanged();
                // The player's board is scored before the opponent's. checkWins uses this order to
                // tell a single winner from a tie when both boards finish on the same tap.
                checkWins(currentSquare.getValue(), playerPositions, playerSquares);
                checkWins(currentSquare.getValue(), roboPositions, roboSquares);

                // Only a player tap triggers an opponent move. The opponent's own move re-enters
                // this method with roboPositions and stops here, so there is no endless
                // back-and-forth.
                if (positions == playerPositions) {
                    makeRoboMove(currentSquare.getValue(), roboPositions, roboSquares);
                }


            } else {
                // Also shown when the game is over or the cell is already marked, since those
                // cases fall into the same branch.
                Toast.makeText(getApplicationContext(), "Sorry, wait for " + CurrentPlayer.name + "\nto make his Move!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts completed columns, rows and both diagonals on one board and sets each cell's line
     * flags so the adapters draw strikes. It then updates the header stars, that board's score and
     * the colour of both score panels, and ends the game once the count reaches gridSize.
     */
    public void checkWins(String name, BidiMap<Integer, Integer> positions, HashMap<Integer, CellInfo> squares) {

        Integer currentCode = 0;
        Integer currentNum = 0;

        int won = 0;
        CellInfo currentSquare;

        //COLUMNS
        for (int i = 1; i <= gridSize; i++) {
            // Column i covers positions i, i+n, i+2n and so on; for n = 5, column 2 sums the
            // checked flags at 2, 7, 12, 17 and 22.
            currentNum = i;
            currentCode = squares.get(positions.get(currentNum)).getChecked();
            for (int j = 1; j <= gridSize - 1; j++) {
                currentNum += gridSize;
                currentCode += squares.get(positions.get(currentNum)).getChecked();
            }

            // A column counts only when every one of its gridSize cells has checked = 1.
            if (currentCode == gridSize) {
                won += 1;
                currentNum = i;
                currentSquare = squares.get(positions.get(currentNum));
                currentSquare.setColumn(true);
                squares.put(positions.get(currentNum), currentSquare);
                for (int j = 1; j <= gridSize - 1; j++) {
                    currentNum += gridSize;
                    currentSquare = squares.get(positions.get(currentNum));
                    currentSquare.setColumn(true);
                    squares.put(positions.get(currentNum), currentSquare);
                }
            }
        }


        //ROWS
        int resetCount = 1;
        int prevCode = 0;


        // Rows are summed in one pass: prevCode carries the running total, and resetCount reaches
        // gridSize at the row's last cell, where the total is tested and both counters reset.
        for (int i = 1; i <= gridSize * gridSize; i++) {
            if (resetCount == gridSize) {

                currentCode = squares.get(positions.get(i)).getChecked() + prevCode;
                if (currentCode == gridSize) {

                    won += 1;
                    // With n = 5, a row ending at i = 10 marks positions 6 to 10.
                    for (int j = i - gridSize + 1; j <= i; j++) {
                        currentSquare = squares.get(positions.get(j));
                        currentSquare.setRow(true);
                        squares.put(positions.get(j), currentSquare);
                    }
                }
                prevCode = 0;
                resetCount = 1;

            } else {
                currentCode = squares.get(positions.get(i)).getChecked() + prevCode;
                resetCount += 1;
                prevCode = currentCode;

            }
        }

        //DIAGONAL 1
        currentNum = 1;
        // The main diagonal starts at position 1 and steps by n+1; for n = 5 that is 1, 7, 13, 19,
        // 25.
        currentCode = squares.get(positions.get(currentNum)).getChecked();
        for (int i = gridSize + 2; i <= gridSize * gridSize; i += gridSize + 1) {
            currentCode += squares.get(positions.get(i)).getChecked();
        }

        if (currentCode == gridSize) {
            won += 1;
            currentNum = 1;
            currentSquare = squares.get(positions.get(currentNum));
            currentSquare.setDiagonal(true);
            squares.put(positions.get(currentNum), currentSquare);
            for (int i = gridSize + 2; i <= gridSize * gridSize; i += gridSize + 1) {
                currentSquare = squares.get(positions.get(i));
                currentSquare.setDiagonal(true);
                squares.put(positions.get(i), currentSquare);
            }
        }

        //DIAGONAL 2
        currentCode = 0;

        // The anti-diagonal starts at n and steps by n-1 up to n² - (n - 1); for n = 5 that is 5,
        // 9, 13, 17, 21.
        for (int i = gridSize; i <= (gridSize * gridSize) - (gridSize - 1); i += gridSize - 1) {

            currentCode += squares.get(positions.get(i)).getChecked();
        }

        if (currentCode == gridSize) {
            won += 1;

            for (int i = gridSize; i <= (gridSize * gridSize) - (gridSize - 1); i += gridSize - 1) {

                currentSquare = squares.get(positions.get(i));
                currentSquare.setAntiDiagonal(true);
                squares.put(positions.get(i), currentSquare);
            }

        }

        Integer y = won;
        // Only turns stars red, up to `won` of them. Stars already red from an earlier or higher
        // count stay red.
        for (ImageView starView : starViews) {
            if (y > 0) {
                starView.setImageDrawable(loadIcon(Iconify.IconValue.fa_star, R.color.red_1));
                y -= 1;
            } else {
                break;
            }
        }

        // The caller passes the player's own map object, and an identity comparison decides which
        // score slot and text view to update.
        if (positions == playerPositions) {
            WinCheck check = winChecks.get(0);
            check.setIndex(won);
            playerScoreText.setText(String.valueOf(won));

        } else {
            WinCheck check = winChecks.get(1);
            check.setIndex(won);
            roboScoreText.setText(String.valueOf(won));

        }

        // Player ahead gives green/red, level gives both green, and player behind gives red/green
        // plus a flash on the player panel.
        if (winChecks.get(0).getIndex() > winChecks.get(1).getIndex()) {
            playerScoreLayout.setBackgroundResource(R.drawable.tv_bak_green);
            roboScoreLayout.setBackgroundResource(R.drawable.tv_bak_red);
        } else {
            if (winChecks.get(0).getIndex() == winChecks.get(1).getIndex()) {
                playerScoreLayout.setBackgroundResource(R.drawable.tv_bak_green);
                roboScoreLayout.setBackgroundResource(R.drawable.tv_bak_green);
            } else {
                playerScoreLayout.setBackgroundResource(R.drawable.tv_bak_red);
                roboScoreLayout.setBackgroundResource(R.drawable.tv_bak_green);
                YoYo.with(Techniques.Flash).duration(600L).playOn(playerScoreLayout);
            }

        }


        // The game ends when a board has gridSize completed lines, e.g. 5 lines on a 5 × 5 board.
        if (won >= gridSize) {
            gameOverLayout.setVisibility(View.VISIBLE);
            gameOverCount += 1;

            // gameOverCount reaches 1 on the first board to finish. If the opponent's board also
            // finishes during the same tap, the second call sees 2 and reports a tie.
            if (gameOverCount == 1) {
                moveText.setText("" + (positions == playerPositions ? "You" : "Robo") + " Won ! " + (positions == playerPositions ? "Congratulations" : "You Lost"));
            } else {
                moveText.setText("Game Over ! Its a Tie");
            }

            YoYo.with(Techniques.Wobble).duration(1000L).playOn(moveText);


            // Persisting the flag makes onCellTapped reject every later tap, including the
            // opponent's pending reply. commit writes synchronously, so the flag is set before
            // makeRoboMove runs.
            prefsEditor.putBoolean("IS_GAME_OVER", true);
            prefsEditor.commit();
            vibrator.vibrate(1000);

        }

        lastScore = won;
    }

    // picks the unfinished line with the most marked cells and taps its first free cell
    public void makeRoboMove(String name, BidiMap<Integer, Integer> positions, HashMap<Integer, CellInfo> squares) {
        // Empty candidate: total is null and found is false until some line with a free cell is
        // seen.
        WinCheck bestCheck = new WinCheck(null, null, null, false);
        Integer currentCode = 0;
        Integer currentNum = 0;

        //COLUMNS
        for (int i = 1; i <= gridSize; i++) {
            currentNum = i;
            currentCode = squares.get(positions.get(currentNum)).getChecked();
            for (int j = 1; j <= gridSize - 1; j++) {
                currentNum += gridSize;
                currentCode += squares.get(positions.get(currentNum)).getChecked();
            }

            // Only lines with at least one unmarked cell are candidates. If every line is
            // complete, found stays false and no move is made.
            if (currentCode < gridSize) {

                if (bestCheck.getTotal() == null) {
                    bestCheck = new WinCheck(1, i, currentCode, true);
                } else {
                    // The strict comparison keeps the first line scanned among equal totals.
                    // Columns are scanned before rows, and rows before the diagonals.
                    if (currentCode > bestCheck.getTotal()) {
                        bestCheck = new WinCheck(1, i, currentCode, true);
                    }
                }
            }
        }


        //ROWS
        int resetCount = 1;
        int prevCode = 0;


        for (int i = 1; i <= gridSize * gridSize; i++) {
            if (resetCount == gridSize) {

                currentCode = squares.get(positions.get(i)).getChecked() + prevCode;

                if (currentCode < gridSize) {
                    if (bestCheck.getTotal() == null) {
                        // For rows the stored index is the row's last position, e.g. 10 for the
                        // second row when n = 5.
                        bestCheck = new WinCheck(2, i, currentCode, true);
                    } else {
                        if (currentCode > bestCheck.getTotal()) {
                            bestCheck = new WinCheck(2, i, currentCode, true);
                        }
                    }
                }

                prevCode = 0;
                resetCount = 1;

            } else {
                currentCode = squares.get(positions.get(i)).getChecked() + prevCode;
                resetCount += 1;
                prevCode = currentCode;

            }
        }


        //DIAGONAL 1
        currentNum = 1;
        currentCode = squares.get(positions.get(currentNum)).getChecked();
        for (int i = gridSize + 2; i <= gridSize * gridSize; i += gridSize + 1) {
            currentCode += squares.get(positions.get(i)).getChecked();
        }

        if (currentCode < gridSize) {
            if (bestCheck.getTotal() == null) {
                // For the diagonals the index field just holds the count; the move step below
                // walks from the diagonal's fixed start instead.
                bestCheck = new WinCheck(3, currentCode, currentCode, true);
            } else {
                if (currentCode > bestCheck.getTotal()) {
                    bestCheck = new WinCheck(3, currentCode, currentCode, true);
                }
            }
        }


        //DIAGONAL 2
        currentCode = 0;

        for (int i = gridSize; i <= (gridSize * gridSize) - (gridSize - 1); i += gridSize - 1) {

            currentCode += squares.get(positions.get(i)).getChecked();
        }

        if (currentCode < gridSize) {
            if (bestCheck.getTotal() == null) {
                bestCheck = new WinCheck(4, currentCode, currentCode, true);
            } else {
                if (currentCode > bestCheck.getTotal()) {
                    bestCheck = new WinCheck(4, currentCode, currentCode, true);
                }
            }
        }

        // Kind 1 is a column, 2 a row, 3 the main diagonal and 4 the anti-diagonal. Each branch
        // taps the first unmarked cell of the chosen line through onCellTapped with 1-based
        // positions.
        if (bestCheck.isFound()) {
            if (bestCheck.getKind() == 1) {

                Integer num = bestCheck.getIndex();
                Integer x = squares.get(positions.get(num)).getChecked();
                // If the column's top cell is marked, walk down by n to the first free cell;
                // otherwise tap the top cell.
                if (x == 1) {

                    for (int i = 1; i <= gridSize - 1; i++) {
                        num += gridSize;
                        if (squares.get(positions.get(num)).getChecked() != 1) {
                            onCellTapped(num, roboPositions, roboSquares);
                            break;
                        }
                    }

                } else {
                    onCellTapped(num, roboPositions, roboSquares);
                }
            } else if (bestCheck.getKind() == 2) {
                Integer num = 0;

                Log.d("getNum()", String.valueOf(bestCheck.getIndex()));

                // Scans from the row's first position, index - (n - 1), up to its last; index 10
                // with n = 5 scans 6 to 10.
                for (int i = bestCheck.getIndex() - (gridSize - 1); i <= bestCheck.getIndex(); i++) {
                    num = i;
                    if (squares.get(positions.get(num)).getChecked() != 1) {
                        onCellTapped(num, roboPositions, roboSquares);
                        break;
                    }
                }
            } else if (bestCheck.getKind() == 3) {
                Integer num = 1;

                Integer x = squares.get(positions.get(num)).getChecked();

                // Same rule as for columns: tap position 1 if it is free, otherwise walk the
                // diagonal in steps of n+1.
                if (x == 1) {
                    for (int i = gridSize + 2; i <= gridSize * gridSize; i += gridSize + 1) {
                        num = i;
                        if (squares.get(positions.get(num)).getChecked() != 1) {
                            onCellTapped(num, roboPositions, roboSquares);
                            break;
                        }
                    }
                } else {
                    onCellTapped(1, roboPositions, roboSquares);
                }

            } else if (bestCheck.getKind() == 4) {
                Integer num = 0;

                // Walks the anti-diagonal from position n and taps its first unmarked cell.
                for (int i = gridSize; i <= (gridSize * gridSize) - (gridSize - 1); i += gridSize - 1) {
                    num = i;
                    if (squares.get(positions.get(num)).getChecked() != 1) {
                        onCellTapped(num, roboPositions, roboSquares);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Only taps on the player grid are wired to moves; the opponent grid is display only.
     */
    public void setupGrids() {

        playerAdapter = new PlayerAdapter(getApplicationContext());
        playerGrid.setAdapter(playerAdapter);
        playerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position is 0-based here, and onCellTapped adds one for the player board.
                onCellTapped(position, playerPositions, playerSquares);
            }
        });

        roboAdapter = new RoboAdapter(getApplicationContext());
        roboGrid.setAdapter(roboAdapter);
        roboGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //don't have to do Anything
            }
        });

        // Sets the turn name to the stored player name so the turn check in onCellTapped passes
        // for this single-player game.
        CurrentPlayer.name = playerName;
    }

    /**
     * Rebuilds the player board from the database, clearing both maps first so entries from a
     * previous game do not remain. The store is opened only for the duration of the load.
     */
    public void resetBoard() {

        playerSquares.clear();
        playerPositions.clear();
        boardStore.open();
        boardStore.loadMoves(playerPositions, playerSquares);
        boardStore.close();
    }

    /**
     * Builds the opponent board with values 1 to gridSize² in random order, each starting unmarked
     * with no line flags.
     */
    public void shuffleBoard() {
        roboPositions.clear();
        roboSquares.clear();

        ArrayList<Integer> items = new ArrayList<Integer>();

        for (int i = 1; i <= gridSize * gridSize; i++) {
            items.add(i);
        }
        // After the shuffle, position 1 gets the first shuffled value. With n = 3 and a shuffled
        // list starting [4, 1, …], position 1 maps to 4 and position 2 to 1.
        Collections.shuffle(items);

        Integer counter = 1;

        for (Integer item : items) {
            CellInfo cell = new CellInfo();
            cell.setValue(String.valueOf(item));
            cell.setPlayer("");
            cell.setChecked(0);
            cell.setRow(false);
            cell.setColumn(false);
            cell.setAntiDiagonal(false);
            cell.setDiagonal(false);
            roboPositions.put(counter, item);
            roboSquares.put(item, cell);
            counter += 1;
        }
        // Requires roboAdapter, which setupGrids creates, so shuffleBoard must run after it.
        roboAdapter.notifyDataSetChanged();

    }


    /**
     * Wires up views, reads settings, computes cell sizes, builds the header stars, loads and
     * shuffles the boards, and seeds the score slots.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single);

        actionBar = getSupportActionBar();

        playerGrid = (GridView) findViewById(R.id.gv_table);
        roboGrid = (GridView) findViewById(R.id.gv_table_r);
        playerStarIcon = (ImageView) findViewById(R.id.iv_score_mgame);
        playerScoreText = (TextView) findViewById(R.id.tv_score_stars_mgame);
        roboStarIcon = (ImageView) findViewById(R.id.iv_score_mgame_robo);
        crossIcon = (ImageView) findViewById(R.id.iv_score_mgame_cross);
        roboScoreText = (TextView) findViewById(R.id.tv_score_stars_mgame_robo);
        iconSize = (int) this.getResources().getDimension(R.dimen.icon_size);


        playerStarIcon.setImageDrawable(loadIcon(Iconify.IconValue.fa_star, R.color.ab_item, iconSize));
        roboStarIcon.setImageDrawable(loadIcon(Iconify.IconValue.fa_star, R.color.ab_item, iconSize));
        crossIcon.setImageDrawable(loadIcon(Iconify.IconValue.fa_times, R.color.black, iconSize));
        headLayout = (LinearLayout) findViewById(R.id.ll_mgame_head);
        roboScoreLayout = (LinearLayout) findViewById(R.id.ll_score_roboo);
        playerScoreLayout = (LinearLayout) findViewById(R.id.ll_score_you);
        gameOverLayout = (LinearLayout) findViewById(R.id.ll_game_over);
        moveText = (TextView) findViewById(R.id.tv_move_holder);
        prefs = this.getSharedPreferences(
                "binfo_game_sp_cbin", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The grid size defaults to 5 and the player name to "NULL" when nothing is stored.
        gridSize = prefs.getInt("NO_OF_GRIDS", 5);
        playerName = prefs.getString("bngo_plyr_nme_", "NULL");
        playerGrid.setNumColumns(gridSize);
        roboGrid.setNumColumns(gridSize);

        // The game-over flag persists across runs, so it is cleared here; otherwise a finished
        // earlier game would block every tap.
        prefsEditor.putBoolean("IS_GAME_OVER", false);
        prefsEditor.commit();

        getSupportActionBar().setTitle(" BingoMultiPlayer");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_th).colorRes(R.color.ab_item).actionBarSize());
        boardHelper = new GameDataStore(getApplicationContext());
        boardStore = new BingoDatabase(getApplicationContext());

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        Log.d("WIDTH", String.valueOf(width));
        // Square size comes from screen width, e.g. 1080 / 5 = 216 px. Stroke width is 216 / 16 = 13
        // in integer division.
        squareSize = width / gridSize;
        strokeWidth = squareSize / 16;


        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Each star gets weight 1 and zero width, so the gridSize stars share the header width
        // evenly. They are sized by loadIcon after squareSize is known.
        for (int k = 1; k <= gridSize; k++) {
            ImageView starView = new ImageView(this);
            LinearLayout.LayoutParams scorecardParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scorecardParams.weight = 1;
            scorecardParams.gravity = Gravity.CENTER;
            starView.setLayoutParams(scorecardParams);
            starView.setImageDrawable(loadIcon(Iconify.IconValue.fa_star, R.color.grey_medium));
            starViews.add(starView);
            headLayout.addView(starView);
        }
        bus = new MainThreadBus();
        // Order matters: the player board must be loaded before its adapter draws, and
        // shuffleBoard needs the adapter from setupGrids.
        resetBoard();
        setupGrids();
        shuffleBoard();

        bus.register(this);

        if (CurrentPlayer.name.equalsIgnoreCase(playerName)) {
            moveText.setText("Your Move !");
        }

        // Slot 0 is the player's score and slot 1 the opponent's. Both start at 0, so the first
        // comparison in checkWins has values to read.
        WinCheck playerCheck = new WinCheck();
        playerCheck.setKind(1);
        playerCheck.setIndex(0);
        winChecks.add(playerCheck);

        WinCheck roboCheck = new WinCheck();
        roboCheck.setKind(2);
        roboCheck.setIndex(0);
        winChecks.add(roboCheck);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exit, menu);
        return true;
    }

    /**
     * Any menu item stops the background service and closes the activity. The extra carries a
     * message built from the stored player name.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = new Intent(getApplicationContext(), Servbg.class);
        intent.putExtra("MSG", "GCB|" + "STOP:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":" + "0|STOP|STOP|STOP");
        stopService(intent);
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * View holder stored in each recycled cell view's tag, so the container lookup runs once per
     * inflated view.
     */
    class RoboCellHolder {
        LinearLayout cellContainer;

        public RoboCellHolder(View v) {
            cellContainer = (LinearLayout) v.findViewById(R.id.ll_single_grid);
        }
    }

    class PlayerCellHolder {
        LinearLayout cellContainer;

        public PlayerCellHolder(View v) {
            cellContainer = (LinearLayout) v.findViewById(R.id.ll_single_grid);
        }
    }

    /**
     * Used in two ways: as the best-line candidate in makeRoboMove (kind, index, total, found) and
     * as a per-board score holder in winChecks, where index is the completed-line count.
     */
    class WinCheck {
        Integer kind;
        Integer index;
        Integer total;
        boolean found;

        public WinCheck() {
        }

        public WinCheck(Integer kind, Integer index, Integer total, boolean found) {
            this.kind = kind;
            this.index = index;
            this.total = total;
            this.found = found;
        }

        public Integer getKind() {
            return kind;
        }

        public void setKind(Integer kind) {
            this.kind = kind;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public boolean isFound() {
            return found;
        }

        public Integer getTotal() {
            return total;
        }
    }


    /**
     * Renders the player board: grid position p shows the cell whose value key is stored at
     * position p+1.
     */
    public class PlayerAdapter extends BaseAdapter {

        Context context;
        int viewCount = 0;
        Random rng = new Random();

        public PlayerAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return playerPositions.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebuilds the cell content on every call, including a new SquareView carrying the current
         * line flags, so strikes set by checkWins appear after notifyDataSetChanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            viewCount += 1;
            PlayerCellHolder cellHolder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.grid_single_vg, null);
                cellHolder = new PlayerCellHolder(convertView);

                convertView.setTag(cellHolder);

            } else {
                cellHolder = (PlayerCellHolder) convertView.getTag();
            }

            // Adapter positions are 0-based, and board positions start at 1.
            Integer cellValue = playerPositions.get(position + 1);
            CellInfo ci = playerSquares.get(cellValue);
            SquareView sq = new SquareView(context, ci.isRow(), ci.isColumn(), ci.isAntiDiagonal(), ci.isDiagonal(), strokeWidth);

            LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            squareParams.gravity = Gravity.CENTER;
            sq.setLayoutParams(squareParams);

            CellTextView tv = new CellTextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            textParams.weight = 1;
            textParams.gravity = Gravity.CENTER;
            tv.setLayoutParams(textParams);

            tv.setGravity(Gravity.CENTER);
            tv.setText("?");

            // setTextSize takes scaled pixels; with a 216 px square this gives 72.
            tv.setTextSize(squareSize / 3);

            // Both branches show the value. A marked cell differs only in its active background
            // and black text.
            if (ci.getChecked() == 1) {

                tv.setText(ci.getValue());
                convertView.setBackgroundResource(R.drawable.square_bak_active);
                int color = getResources().getColor(R.color.black);
                tv.setTextColor(color);

                // The highlight set by onCellTapped lasts until the marked cell is first redrawn
                // and is cleared here.
                if (ci.isHighlighted()) {
                    ci.setHighlighted(false);
                }
            } else {

                tv.setText(ci.getValue());
                convertView.setBackgroundResource(R.drawable.square_bak);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                tv.clearAnimation();
            }


            sq.addView(tv);

            // Recycled views still hold the previous square, which is removed before the new one
            // is added.
            if (cellHolder.cellContainer.getChildCount() > 0) {
                cellHolder.cellContainer.removeAllViews();
            }


            playerSquares.put(cellValue, ci);

            cellHolder.cellContainer.addView(sq);

            return convertView;
        }

    }


    /**
     * Same rendering as PlayerAdapter, but reads the opponent's maps, which shuffleBoard fills.
     */
    public class RoboAdapter extends BaseAdapter {

        Context context;
        int viewCount = 0;
        Random rng = new Random();

        public RoboAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return roboPositions.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            viewCount += 1;
            RoboCellHolder cellHolder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.grid_single_vg, null);
                cellHolder = new RoboCellHolder(convertView);

                convertView.setTag(cellHolder);

            } else {
                cellHolder = (RoboCellHolder) convertView.getTag();
            }

            // Position p shows the value shuffled into board position p+1.
            Integer cellValue = roboPositions.get(position + 1);
            CellInfo ci = roboSquares.get(cellValue);
            SquareView sq = new SquareView(context, ci.isRow(), ci.isColumn(), ci.isAntiDiagonal(), ci.isDiagonal(), strokeWidth);

            LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            squareParams.gravity = Gravity.CENTER;
            sq.setLayoutParams(squareParams);

            CellTextView tv = new CellTextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            textParams.weight = 1;
            textParams.gravity = Gravity.CENTER;
            tv.setLayoutParams(textParams);

            tv.setGravity(Gravity.CENTER);
            tv.setText("?");

            tv.setTextSize(squareSize / 3);

            if (ci.getChecked() == 1) {

                tv.setText(ci.getValue());
                convertView.setBackgroundResource(R.drawable.square_bak_active);
                int color = getResources().getColor(R.color.black);
                tv.setTextColor(color);

                if (ci.isHighlighted()) {
                    ci.setHighlighted(false);
                }
            } else {

                tv.setText(ci.getValue());
                convertView.setBackgroundResource(R.drawable.square_bak);
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                tv.clearAnimation();
            }


            sq.addView(tv);

            if (cellHolder.cellContainer.getChildCount() > 0) {
                cellHolder.cellContainer.removeAllViews();
            }


            roboSquares.put(cellValue, ci);

            cellHolder.cellContainer.addView(sq);

            return convertView;
        }

    }
}

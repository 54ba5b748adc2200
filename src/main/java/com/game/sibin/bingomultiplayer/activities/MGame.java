/*
 * Runs one multiplayer bingo round on screen. The board is loaded from BingoDatabase into cellIds
 * (grid position to cell key) and cells (key to CellInfo), drawn by GridAdapter, while
 * PlayerAdapter draws the roster held in players. A tap goes through makeMove, which marks a cell
 * only on this player's turn and then calls updateScore to count completed lines, light stars and
 * report the move to Servbg as a pipe-separated message. Turn changes, roster updates, remote
 * marks and wins arrive as broadcasts handled by messageReceiver. Shared state lives in the
 * binfo_game_sp_cbin preferences and the static CurrentPlayer.name.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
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
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.add.SquareView;
import com.game.sibin.bingomultiplayer.base.MainThreadBus;
import com.game.sibin.bingomultiplayer.services.Servbg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class MGame extends AppCompatActivity
{

    BingoDatabase boardStore;
    GameDataStore clientStore;
    List<Player> players = new ArrayList<>();

    /**
     * Maps a 1-based board position, counted row by row from the top-left, to the key of that cell
     * in cells. Every position lookup in this class goes through it, and updateScore reads every
     * position from 1 to gridSize*gridSize, so none of them may be missing.
     */
    BidiMap<Integer,Integer> cellIds = new DualHashBidiMap<>();
    /**
     * Cell state keyed by the values held in cellIds; entries are changed in place and put back
     * under the same key.
     */
    HashMap<Integer,CellInfo> cells = new HashMap<>();
    android.support.v7.app.ActionBar actionBar;
    GridView tableGrid;
    ListView playerList;

    List<ImageView> starIcons = new ArrayList<>();
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String playerName = "";

    GridAdapter gridAdapter;
    PlayerAdapter playerAdapter;

    LinearLayout.LayoutParams boardParams;

    Vibrator vibrator;
    /**
     * Board side length, read from NO_OF_GRIDS (default 5) in onCreate; it is also the number of
     * completed lines needed to win.
     */
    Integer gridSize = 0;
    /**
     * These starting values only hold until onCreate recomputes both from the screen width.
     */
    int strokeWidth = 2;
    int cellSize = 80;

    TextView starsText, moveText;
    /**
     * Line count from the previous updateScore call, so STAR_UPDATE is sent only when the count
     * changes.
     */
    int lastStarCount = 0;

    LinearLayout headerLayout;

    ImageView scoreIcon;
    int iconSize = 0;

    /**
     * Sizes the icon to half a cell, so it depends on cellSize having been computed from the
     * screen width in onCreate.
     */
    private Drawable iconDrawable(Iconify.IconValue fontIcon, int color){

        return new IconDrawable(this,fontIcon)
                .colorRes(color)
                .sizePx(cellSize /2);
    }

    private Drawable iconDrawable(Iconify.IconValue fontIcon, int color,int size){

        return new IconDrawable(this,fontIcon)
                .colorRes(color)
                .sizePx( size);
    }

    /**
     * Turns a position string from a message into a cell key. It returns null for non-numeric text
     * or for a number with no entry in cells, so callers skip unknown positions instead of
     * failing; "12" gives 12 only if cells holds key 12.
     */
    private Integer cellKey(String position){
        try {
            Integer key = Integer.valueOf(position);
            return cells.get(key) != null ? key : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Every caller passes players, the list PlayerAdapter reads, so the parsed roster shows up
     * after notifyDataSetChanged.
     */
    public void loadClients(String msg, List<Player> plrs){

        Log.i("LOADCLIENTS",msg);
        clientStore.parsePlayers(msg,plrs);
        playerAdapter.notifyDataSetChanged();
    }


    /**
     * Recounts every completed line on the whole board from scratch, flags the cells of each line
     * for drawing, updates the stars and sends the result to Servbg. pos is the value reported to
     * the other devices; serv is true when the move was made on this device.
     */
    public void updateScore(String pos, boolean serv){


        int rightPos;
        Integer rowHolder;
        Integer blnkCnt;
        int lineCnt = 0;

        //IF A COLUMN IS COMPLETELY MARKED
        for(int k =1;k<=gridSize;k++){ //FOR EACH COLUMN
            rowHolder = cells.get(cellIds.get(k)).getMarked();  //TOP CELL IN THAT COLUMN
            rightPos = k;

            for(int j=1;j<=gridSize-1;j++){
                rightPos += gridSize;
                rowHolder += cells.get(cellIds.get(rightPos)).getMarked();
            }
            //IF THE COLUMN IS COMPLETED
            if(rowHolder == gridSize){

                lineCnt++;
                CellInfo ci = cells.get(cellIds.get(k));
                ci.setColumnActive(true);
                cells.put(cellIds.get(k),ci);

                rightPos = k;
                for(int j=1;j<=gridSize-1;j++){
                    rightPos += gridSize;

                    CellInfo dc = cells.get(cellIds.get(rightPos));
                    dc.setColumnActive(true);
                    cells.put(cellIds.get(rightPos),dc);
                }
            }

        }

        //IF A ROW IS COMPLETELY MARKED
        rowHolder = 0;
        // Rows are found by walking all positions in order. blnkCnt counts 1 to gridSize within
        // the row, and rowHolder sums the first gridSize-1 marks, so the check happens on the
        // row's last cell.
        blnkCnt = 1;   // position of the current cell inside its row
        for(int k =1;k<=gridSize*gridSize;k++){ //FOR EACH CELL, ROW BY ROW
            if((blnkCnt == gridSize)){   // last cell of the row
                if(rowHolder + cells.get(cellIds.get(k)).getMarked() == gridSize){
                    lineCnt++;
                    // The row ending at k starts at k-(gridSize-1); with gridSize 5 and k 10, that
                    // is positions 6 to 10.
                    int temp = (k-(gridSize - 1)),temp2 = k;

                    for(int y= temp;y<=temp2;y++){
                        CellInfo ci1 = cells.get(cellIds.get(y));
                        ci1.setRowActive(true);
                        cells.put(cellIds.get(y),ci1);
                    }
                }
                // Both counters restart so the next position begins a new row.
                blnkCnt=1;
                rowHolder=0;
            }else{
                rowHolder += cells.get(cellIds.get(k)).getMarked();
                blnkCnt++;
            }
        }

        //IF SLANT ROW HAS SAME NUMBER
        rightPos = 1;
        rowHolder = cells.get(cellIds.get(rightPos)).getMarked();
        // The main diagonal starts at position 1 and steps by gridSize+1; with gridSize 5 it is 1,
        // 7, 13, 19, 25. Position 1 was counted above, so the loop starts at the second cell,
        // gridSize+2.
        for(int k =gridSize+2;k<=gridSize*gridSize;){ ///SQUARES on main diagonal
            rowHolder += cells.get(cellIds.get(k)).getMarked();
            k = k+(gridSize+1);
        }

        if(rowHolder == gridSize){
            lineCnt++;
            CellInfo first = cells.get(cellIds.get(rightPos));
            first.setDiagonalActive(true);
            cells.put(cellIds.get(rightPos),first);

            for(int k =gridSize+2;k<=gridSize*gridSize;){

                CellInfo diag = cells.get(cellIds.get(k));
                diag.setDiagonalActive(true);
                cells.put(cellIds.get(k),diag);

                k = k+(gridSize+1);
            }
        }

        //IF SLNTNG ROW HAS SAME NUMBER//
        rowHolder = 0;

        // The anti-diagonal starts at the top-right position gridSize and steps by gridSize-1 down
        // to the bottom-left position gridSize*gridSize-(gridSize-1); with gridSize 5 it is 5, 9,
        // 13, 17, 21.
        for(int k =gridSize;k<=(gridSize*gridSize) - (gridSize-1);){ ///SQUARES on Anti diagonal
            rowHolder += cells.get(cellIds.get(k)).getMarked();
            k = k+(gridSize-1);
        }

        if(rowHolder == gridSize){
            lineCnt++;
            for(int k =gridSize;k<=(gridSize*gridSize) - (gridSize-1);){ ///SQUARES on Anti diagonal
                CellInfo adi = cells.get(cellIds.get(k));
                adi.setAntiDiagonalActive(true);
                cells.put(cellIds.get(k),adi);

                k = k+(gridSize-1);
            }
        }
        //END OF DETECTION//////////

        int temp = lineCnt;

        // Lights the first lineCnt star icons in red. Icons past the count are left unchanged, and
        // there are only gridSize icons, one per line needed to win.
        for(ImageView iv : starIcons){
            if(temp>0) {
                iv.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star,R.color.red_1));
                temp--;
            }else{
                break;
            }
        }

        starsText.setText(String.valueOf(lineCnt));

        // Winning needs as many lines as the board is wide, for example 5 lines on a 5x5 board;
        // one cell can count toward a row, a column and a diagonal at the same time.
        if(lineCnt>=gridSize){       //REACHED EXIT CONDITION
            // Stops this player's turn countdown so it cannot send a timeout pass after the win.
            moveTimer.cancel();

            moveText.setText("You won !, Congratulations");
            YoYo.with(Techniques.Wobble).duration(1000L).playOn(moveText);
            // IS_GAME_OVER blocks further taps in makeMove and turns the countdown tick into a
            // Game Over label; both flags are committed before Winner is started.
            prefsEditor.putBoolean("IS_GAME_OVER",true);
            prefsEditor.commit();
            vibrator.vibrate(1000);
            Intent intent = new Intent(getApplicationContext(), Servbg.class);
            // Fields are separated by '|': GCB, the message type, this player's name, SERVER, the
            // reported position and the line count.
            intent.putExtra("MSG","GCB|STAR_UPDATE:|"
                    + prefs.getString("bngo_plyr_nme_", "NULL")
                    + "|SERVER|" + pos + "|" + lineCnt);
            startService(intent);
            prefsEditor.putBoolean("IS_WINNER",true);
            prefsEditor.commit();
            startActivity(new Intent(this, Winner.class));
            finish();
        }else{
            // A local move always ends the turn, so CURRENT_PLAYER is sent even when the line
            // count is unchanged. A remote mark sends STAR_UPDATE only when the count differs from
            // the previous call.
            if(serv) {
                Intent intent = new Intent(getApplicationContext(), Servbg.class);
                intent.putExtra("MSG", "GCB|CURRENT_PLAYER:|"
                        + prefs.getString("bngo_plyr_nme_", "NULL")
                        + "|SERVER|" + pos + "|" + lineCnt);
                startService(intent);

            }else if(lastStarCount != lineCnt){
                Intent intent = new Intent(getApplicationContext(), Servbg.class);
                intent.putExtra("MSG","GCB|STAR_UPDATE:|"
                        + prefs.getString("bngo_plyr_nme_", "NULL")
                        + "|SERVER|" + pos + "|" + lineCnt);
                startService(intent);
            }
        }

        Log.i("bingochk","GCB|CURRENT_PLAYER:|"
                + prefs.getString("bngo_plyr_nme_", "NULL")
                + "|" + pos + "|" + lineCnt);
        // Saved after sending, so the next call compares against this count.
        lastStarCount = lineCnt;
    }

    /**
     * One timer shared by every instance. A cancelled Timer cannot take new tasks, so the
     * NXT_PLAYER handler creates a fresh one at the start of each of this player's turns.
     */
    static Timer moveTimer = new Timer();
    /**
     * Seconds left in this player's turn, counted down by the timer task on the UI thread.
     */
    public static int moveCountdown = 1;
    /**
     * position is the 0-based grid index from a tap. A negative value means the turn timed out:
     * instead of marking a cell, it sends a pass with position 0.
     */
    public void makeMove(int position){

        if(position >=0) {
            // Grid indices start at 0 but cellIds positions start at 1.
            Integer cellId = cellIds.get(position + 1);
            CellInfo cellInfo = cells.get(cellId);

            // The mark is accepted only when the current player's name matches this player (case
            // ignored), the cell is still unmarked and the game is not over. Any other tap shows
            // the wait toast, even a tap on an already marked cell during this player's own turn.
            if (CurrentPlayer.name.equalsIgnoreCase(playerName) &&
                    cellInfo.getMarked() == 0 && !prefs.getBoolean("IS_GAME_OVER", false)) {
                // Cancelling before scoring keeps the countdown from firing a timeout after the
                // move has been made.
                moveTimer.cancel();
                moveTimer.purge();

                cellInfo.setMarked(1);
                cellInfo.setMarkedBy("alex");
                cellInfo.setJustMarked(true);

                cells.put(cellId, cellInfo);
                gridAdapter.notifyDataSetChanged();
                // Passing true makes updateScore report this move with CURRENT_PLAYER, which hands
                // the turn on.
                updateScore(cellInfo.getValue(), true);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, wait for " + CurrentPlayer.name + "\nto make his Move!", Toast.LENGTH_SHORT).show();
            }
        }else{
            Intent intent = new Intent(getApplicationContext(), Servbg.class);
            // The NXT_PLAYER handler in this class skips position 0, so this message changes the
            // turn without marking a cell.
            intent.putExtra("MSG","GCB|CURRENT_PLAYER:|" + playerName
                    + "|SERVER|0|" + lastStarCount);
            startService(intent);
        }
    }

    /**
     * Rebuilds both maps from the stored board; the database is open only for the load.
     */
    public void reloadBoard(){

        cells.clear();
        cellIds.clear();
        boardStore.open();
        boardStore.loadMoves(cellIds,cells);
        boardStore.close();
    }

    /**
     * Must run after reloadBoard so the adapter sees the loaded cells. When sp_cbin_serv is unset
     * or true, this device takes the first turn; onCreate then sets CurrentPlayer.name again,
     * reading the same key with a default of false.
     */
    public void setupGrid(){

        gridAdapter = new GridAdapter(getApplicationContext());
        tableGrid.setAdapter(gridAdapter);
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                makeMove(i);
            }
        });

        if(prefs.getBoolean("sp_cbin_serv", true)){
            CurrentPlayer.name = playerName;
        }
    }

    /**
     * While a game runs, Back does nothing and super is never called, so the options menu is the
     * only way out mid-game.
     */
    @Override
    public void onBackPressed() {
        Boolean isOver = prefs.getBoolean("IS_GAME_OVER", false);
        if(isOver) finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_table);

        actionBar = getSupportActionBar();

        tableGrid = (GridView)findViewById(R.id.gv_table);
        playerList = (ListView)findViewById(R.id.lv_players);
        scoreIcon = (ImageView)findViewById(R.id.iv_score_mgame);
        starsText = (TextView)findViewById(R.id.tv_score_stars_mgame);

        iconSize = (int) getResources().getDimension(R.dimen.icon_size);
        scoreIcon.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star,R.color.ab_item,iconSize));

        headerLayout = (LinearLayout)findViewById(R.id.ll_mgame_head);

        moveText = (TextView)findViewById(R.id.tv_move_holder);

        prefs = getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        gridSize = prefs.getInt("NO_OF_GRIDS",5);  //size of grid
        playerName = prefs.getString("bngo_plyr_nme_", "NULL");
        tableGrid.setNumColumns(gridSize);

        // Clears a flag left over from a previous game so makeMove and the countdown accept input.
        prefsEditor.putBoolean("IS_GAME_OVER",false);
        prefsEditor.commit();

        getSupportActionBar().setTitle(" BingoMultiPlayer");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_th).colorRes(R.color.ab_item).actionBarSize());

        clientStore = new GameDataStore(getApplicationContext());
        boardStore = new BingoDatabase(getApplicationContext());

        playerAdapter = new PlayerAdapter(getApplicationContext());
        playerList.setAdapter(playerAdapter);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        Log.d("WIDTH", String.valueOf(width));

        // The height equals the screen width, so the grid is square; the player list gets the same
        // size.
        boardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, width);


        tableGrid.setLayoutParams(boardParams);
        playerList.setLayoutParams(boardParams);
        // Cells fill the width up to rounding; a width of 1080 with gridSize 5 gives cellSize 216
        // and strokeWidth 13.
        cellSize = width/gridSize;
        strokeWidth = cellSize/16;
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // One grey star per line needed to win, spread across the header with equal weight;
        // updateScore turns them red.
        for(int i =1;i<=gridSize;i++){
            ImageView iv = new ImageView(MGame.this);
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight=1f;
            params.gravity = Gravity.CENTER;
            iv.setLayoutParams(params);
            iv.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star,R.color.grey_medium));
            starIcons.add(iv);
            headerLayout.addView(iv);
        }

        // Handles broadcasts for the action registered in onResume. GCB messages are split on '|',
        // and StringTokenizer drops empty fields, so an empty field shifts every later index.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String newMessage = intent.getExtras().getString("MSG");
                Log.w("BRRECVD",newMessage);


                // NXT_PLAYER carries the roster payload at index 3, the last marked position at
                // index 4 and the next player's name at index 5; shorter messages are ignored.
                if(newMessage.startsWith("GCB|NXT_PLAYER:")){  //get the nxt player and details;
                    StringTokenizer st = new StringTokenizer(newMessage,"|");
                    String[] tokens = new String[st.countTokens()];
                    for(int g=0; g<tokens.length ; g++){
                        tokens[g] = st.nextToken();
                    }
                    if(tokens.length < 6) return;
                    CurrentPlayer.name = tokens[5];
                    String position = tokens[4];
                    loadClients(tokens[3],players);

                    Log.w("SRVRCPLAYER","PLAYER:" + CurrentPlayer.name + ", MOVE: " + position);

                    if(CurrentPlayer.name.equalsIgnoreCase(playerName)){
                        YoYo.with(Techniques.Wobble).duration(1000L).playOn(moveText);
                        moveText.setText("Your Move !");
                        vibrator.vibrate(500);

                        // Starting at 16 with a first tick at delay 0 shows 15 right away. The
                        // sixteenth tick, 15 seconds later, reaches 0 and sends the timeout pass
                        // through makeMove(-1).
                        moveCountdown = 16;
                        moveTimer = new Timer();
                        moveTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer tasks run on a background thread, so the view updates and
                                // state checks are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!prefs.getBoolean("IS_GAME_OVER",false)){
                                            moveCountdown--;
                                            moveText.setText("Your Move ! ("+String.valueOf(moveCountdown)+")");
                                            if (moveCountdown <=0) {
                                                makeMove(-1);
                                                moveTimer.cancel();
                                                moveTimer.purge();
                                            }
                                        }else{
                                            moveText.setText("Game Over");
                                        }
                                    }
                                } );
                            }
                        },0,1000);

                    }else{
                        moveText.setText(CurrentPlayer.name + "'s Move !");
                    }

                    // Position 0 means the previous player passed. Otherwise the reported cell is
                    // marked here too and scored with serv false, so this device sends only
                    // STAR_UPDATE, and only if its own line count changed.
                    if(!position.equals("0")){
                        Integer key = cellKey(position);
                        if(key != null) {
                            CellInfo ci = cells.get(key);
                            ci.setMarked(1);
                            ci.setMarkedBy("alex");
                            ci.setJustMarked(true);

                            cells.put(key, ci);
                            gridAdapter.notifyDataSetChanged();
                            updateScore(position, false);
                        }
                    }

                }else if(newMessage.startsWith("GCB|GETPLAYERSINFO:")){

                    StringTokenizer st = new StringTokenizer(newMessage,"|");

                    String[] tokens = new String[st.countTokens()];
                    for(int g=0; g<tokens.length ; g++){
                        tokens[g] = st.nextToken();
                    }
                    if(tokens.length < 5) return;
                    loadClients(tokens[4],players);
                }else if(newMessage.startsWith("GCB|STAR_UPDATE:")){

                    StringTokenizer st = new StringTokenizer(newMessage,"|");

                    String[] tokens = new String[st.countTokens()];
                    for(int g=0; g<tokens.length ; g++){
                        tokens[g] = st.nextToken();
                    }
                    if(tokens.length < 5) return;
                    loadClients(tokens[4],players);
                }else if(newMessage.startsWith("GCB|WON:|")){
                    // Another player's win closes this screen without setting IS_GAME_OVER or
                    // IS_WINNER here; onCreate left IS_WINNER false.
                    moveTimer.cancel();

                    startActivity(new Intent(getApplicationContext(), Winner.class));
                    finish();

                }else if(newMessage.startsWith("MSG:")){
                    Log.w("zzzztg",newMessage);

                    String position = newMessage.replace("MSG:", "").trim();
                    Log.w("zzzztg",position);

                    Integer key = cellKey(position);
                    if(key == null) return;
                    CellInfo ci = cells.get(key);

                    ci.setMarked(1);
                    ci.setMarkedBy( "alex");
                    cells.put(key, ci);
                    gridAdapter.notifyDataSetChanged();
                    updateScore("0", false);
                }
            }
        };

        // The bus is static and replaced on each onCreate; reloadBoard must come before setupGrid
        // so the first draw has cells.
        bus = new MainThreadBus();
        reloadBoard();
        setupGrid();
        bus.register(this);


        // Sets who moves first: this player when sp_cbin_serv is true, otherwise the stored
        // SERVER_NAME. This overrides the choice made in setupGrid.
        if(prefs.getBoolean("sp_cbin_serv",false)){
            CurrentPlayer.name = prefs.getString("bngo_plyr_nme_", "NULL");
        }else{
            CurrentPlayer.name = prefs.getString("SERVER_NAME", "NULL");
        }

        if(CurrentPlayer.name.equalsIgnoreCase(playerName)){
            moveText.setText("Your Move !");
        }else{
            moveText.setText(CurrentPlayer.name + "'s Move !");
        }

        // Cleared at the start so a win flag from an earlier game is not carried over.
        prefsEditor.putBoolean("IS_WINNER",false);
        prefsEditor.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_exit, menu);
        return true;
    }

    /**
     * Every menu item acts as exit: it stops Servbg, cancels the countdown and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getApplicationContext(), Servbg.class);
        intent.putExtra("MSG","GCB|STOP:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":"
                + "0" + "|STOP|STOP|STOP");
        stopService(intent);
        moveTimer.cancel();
        finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * Created in onCreate and registered only while the activity is resumed, so broadcasts
     * arriving while paused are not handled here.
     */
    private BroadcastReceiver messageReceiver;
    @Override
    protected void onPause() {
        unregisterReceiver(messageReceiver);
        // MGAME_ACTIVE is true exactly while this screen is resumed.
        prefsEditor.putBoolean("MGAME_ACTIVE",false);
        prefsEditor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(messageReceiver, new IntentFilter(
                "com.bingowifi.cbn.DISPLAY_MESSAGE"));
        // IS_GAME_OVER is reset on every resume, not only when a new game starts.
        prefsEditor.putBoolean("IS_GAME_OVER",false);
        prefsEditor.putBoolean("MGAME_ACTIVE",true);
        prefsEditor.commit();
        super.onResume();
        // Requests the roster on every resume; this player's name appears both as sender and as
        // the last field.
        Intent intent = new Intent(getApplicationContext(), Servbg.class);
        intent.putExtra("MSG","GCB|GETPLAYERSINFO:|" + prefs.getString("bngo_plyr_nme_", "NULL")
                + "|SERVER|SERVER|" + prefs.getString("bngo_plyr_nme_", "NULL"));
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static MainThreadBus bus;


    /**
     * Shows one row per entry in players, in list order, with the player's name and star count;
     * rows are recycled through PlayerViewHolder.
     */
    public class PlayerAdapter extends BaseAdapter{

        Context context;
        int rowPadding = (int) getResources().getDimension(R.dimen.et_padding);
        Integer rowCounter = 0;
        public PlayerAdapter(Context ctx) {
            this.context = ctx;
        }

        class PlayerViewHolder{

            ImageView icon,starIcon;
            TextView nameText,starsText;
            public PlayerViewHolder(View parentView){
                icon = (ImageView) parentView.findViewById(R.id.iv_icon_mgame);
                starIcon = (ImageView) parentView.findViewById(R.id.iv_option_mgame);
                nameText = (TextView) parentView.findViewById(R.id.tv_singlerow_mgame);
                starsText = (TextView) parentView.findViewById(R.id.tv_singlerow_stars_mgame);
            }
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            rowCounter = 0;
            PlayerViewHolder holder = null;

            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.single_row_player, null);
                holder = new PlayerViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (PlayerViewHolder) convertView.getTag();
            }

            Player p = players.get(position);
            String  label = p.getName();
            // A name can get both tags, for example "Ann(Admin) (You)".
            if(p.isAdmin())
                label = label + "(Admin)";

            // (You) uses an exact, case-sensitive match with the stored player name, unlike the
            // case-insensitive turn checks.
            if(p.getName().equals(prefs.getString("bngo_plyr_nme_","")))
                label = label + " (You)";

            holder.nameText.setText(label);
            convertView.setBackgroundResource(R.drawable.lv_back);
            holder.icon.setImageDrawable(iconDrawable(Iconify.IconValue.fa_user,R.color.text,iconSize));
            holder.nameText.setTextColor(Color.parseColor("#FF666666"));
            holder.starsText.setText(String.valueOf(p.getStars()));
            holder.starIcon.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star,R.color.red_1,iconSize));

            return convertView;
        }
    }

    /**
     * Draws one cell per entry in cellIds; grid index i shows the cell at position i+1.
     */
    public class GridAdapter extends BaseAdapter{
        Context context;
        int viewCount = 0;
        Random random = new Random();

        class GridCellHolder{

            LinearLayout cellLayout;

            public GridCellHolder(View parentView){

                cellLayout = (LinearLayout) parentView.findViewById(R.id.ll_single_grid);
            }
        }

        public GridAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return cellIds.size();

        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View singleView, ViewGroup parent) {

            // Counts getView calls only; nothing shown here reads it.
            viewCount++;

            GridCellHolder holder = null;

            if(singleView == null){

                LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                singleView = inflator.inflate(R.layout.grid_single_vg,null);
                holder = new GridCellHolder(singleView);
                singleView.setTag(holder);
            }else {
                holder = (GridCellHolder)singleView.getTag();
            }

            Integer cellId = cellIds.get(position+1);
            CellInfo data = cells.get(cellId);

            // A new SquareView is built on every bind so the line flags set by updateScore are
            // drawn; the recycled cell layout is emptied before it is added.
            SquareView sq = new SquareView(context,data.isRowActive(),data.isColumnActive(),data.isAntiDiagonalActive(),data.isDiagonalActive(),strokeWidth);
            LinearLayout.LayoutParams sqlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sqlp.gravity = Gravity.CENTER;
            sq.setLayoutParams(sqlp);

            CellTextView celltv = new CellTextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1f;
            lp.gravity = Gravity.CENTER;
            celltv.setLayoutParams(lp);
            celltv.setGravity(Gravity.CENTER);

            celltv.setText("?");
            // The text size is a third of the cell size; it is passed to setTextSize unchanged.
            celltv.setTextSize(cellSize/3);

            // Marked cells get the active background and black text. The just-marked flag is
            // cleared on the first draw after the mark, so it lasts for one redraw only.
            if (data.getMarked() == 1) {
               celltv.setText(data.getValue());
                singleView.setBackgroundResource(R.drawable.square_bak_active);
                    celltv.setTextColor(Color.parseColor("#000000"));
                if(data.isJustMarked()){
                    data.setJustMarked(false);
                }

            } else {
                // Unmarked cells show the same value in white on the plain background, replacing
                // the ? placeholder.
                celltv.setText(data.getValue());
               singleView.setBackgroundResource(R.drawable.square_bak);
                celltv.setTextColor(Color.parseColor("#FFFFFF"));
                celltv.clearAnimation();
            }

            sq.addView(celltv);

            if(holder.cellLayout.getChildCount() > 0) {
                holder.cellLayout.removeAllViews();
            }

            // Writes the cell back so the cleared just-marked flag is stored.
            cells.put(cellId,data);
            holder.cellLayout.addView(sq);


            return singleView;
        }
    }
    }

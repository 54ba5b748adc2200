/*
 * Lets a player build a bingo table before a game starts. A GridView shows gridSize × gridSize
 * cells, each tap numbers the next untouched cell, and Random or Reset refill the whole table. Two
 * maps are shared state that fillGrid, the tap listener and GridAdapter must keep in step:
 * positions (grid slot → cell value) and cells (cell value → CellInfo). Once every cell has status
 * 1, Next writes the table to TAB_MOVES. It then either opens the single-player screen or tells
 * the background service this player is configured and waits. A broadcast receiver, registered
 * only between onResume and onPause, updates the player list and moves to another screen on server
 * messages.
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
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.IconButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.CellInfo;
import com.game.sibin.bingomultiplayer.add.CellTextView;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.add.SquareView;
import com.game.sibin.bingomultiplayer.services.Servbg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class Configr extends android.support.v7.app.AppCompatActivity {

    //Maps position number to the cell value placed there
    BidiMap<Integer,Integer> positions = new DualHashBidiMap<Integer,Integer>();

    //Holds value details for all cells
    //expects a hashmap with (KEY -> GRID CELL VALUE) and (VALUE -> CellInfo) relationship
    HashMap<Integer,CellInfo> cells = new HashMap<Integer, CellInfo>();

    //Holds Number of cells in the grid side i.e
    //Total Count = gridSize * gridSize
    Integer gridSize = 0;

    //Keeps the stroke width of the squares
    int strokeWidth = 2;

    //Keeps cellSize
    int cellSize = 80;

    //Holds next cell number to be assigned
    Integer nextValue = 1;

    //Grid view which displays the cells of the table
    GridView gridView;

    //Database Manager
    BingoDatabase database;

    /**
     * The three toolbar buttons; their icons are set in onCreate.
     */
    IconButton randButton;
    IconButton resetButton;
    IconButton nextButton;

    /**
     * Shows the shared clients list through ClientListAdapter.
     */
    ListView groupList;

    //Grid Adapter
    GridAdapter gridAdapter;

    //Client List Adapter
    ClientListAdapter listAdapter;

    /**
     * butNextClick swaps the table panel for the waiting panel while any other player is still
     * unconfigured.
     */
    LinearLayout tablePanel;
    LinearLayout waitingPanel;
    /**
     * Shaken by the receiver when a DISCONNECTED message arrives.
     */
    LinearLayout groupMessagePanel;

    //Shared Preference file to save/retrieve settings
    SharedPreferences prefs;
    /**
     * Every write through this editor is followed by commit(), so each value is stored before the
     * next step runs.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Created in onCreate after setupGrid; loads players and, in multiplayer, writes TAB_MOVES for
     * the button variant of Next.
     */
    GameDataStore clientManager;

    //Holds all clients
    List<Player> clients = new ArrayList<Player>();

    //Fetches Message
    private BroadcastReceiver messageReceiver;

    boolean ready = true;

    //Whether the server name has already been saved
    boolean serverNameSaved = false;

    /**
     * Builds an Iconify icon tinted with a color resource and sized to the _6sdp dimension in
     * pixels; used for the three toolbar buttons.
     */
    private Drawable iconDrawable(Iconify.IconValue icon, int color) {

        return new IconDrawable(this, icon).colorRes(color).sizePx((int) getResources().getDimension(R.dimen._6sdp));

    }

    /**
     * Same as above but with an explicit pixel size; the client list passes its iconSize.
     */
    private Drawable iconDrawable(Iconify.IconValue icon, int color,int size) {

        return new IconDrawable(this, icon).colorRes(color).sizePx(size);

    }

    /**
     * Called from the receiver with the text after "PLAYERS:"; clientManager parses it into the
     * list the adapter reads, so the adapter only needs a redraw.
     */
    public void loadClients(String players,List<Player> clients) {

        Log.i("LOADCLIENTS",players);
        clientManager.parsePlayers(players,clients);
        listAdapter.notifyDataSetChanged();
    }

    //mode is used to create table based on selection (0 = Normal , 1 = Random)
    public void fillGrid(int mode) {

        //Restoring original positions
        positions.clear();
        // Both maps are cleared so a refill never keeps slots or values from an earlier table.
        cells.clear();
        // Tapping restarts numbering at 1 after every refill.
        nextValue = 1;

        //Based on mode we take different numbers, starting at 501 for 0 and at 1 otherwise
        int value_from = 1 , value_to = 0;
        // Mode 0 values lie above 500, so the unnumbered placeholders stay distinct from the
        // 1..gridSize² numbers a tap assigns as long as gridSize² is at most 500; mode 1 uses the
        // final numbers directly.
        if ( mode == 0 ) {
            value_from = 501 ;
            value_to = 500;
        }
        else {
            value_from = 1;
            value_to = 0;
        }

        //Now we take number from value_from to value_to + gridSize*gridSize and shuffle
        ArrayList<Integer> cellValue = new ArrayList<Integer>();
        // Always gridSize² values: for gridSize 5, mode 0 adds 501..525 and mode 1 adds 1..25.
        for( Integer y = value_from ; y <= value_to + gridSize * gridSize ; y++ ) {
            cellValue.add(y);
        }

        //Shuffle element list
        Collections.shuffle(cellValue);

        // Slot keys are 1-based; GridAdapter and the tap listener add 1 to the 0-based adapter
        // position to reach them.
        Integer key = 1;

        //For each grid square assign a position and a cell info
        for ( Integer cellNumber:cellValue ) {

            CellInfo cellInfo = new CellInfo();
            cellInfo.setValue(String.valueOf(cellNumber));
            cellInfo.setPlayer("");
            // Status copies the mode: 0 means still to be numbered (drawn as ?), 1 means numbered,
            // so a mode 1 table is complete at once.
            cellInfo.setStatus(mode);
            cellInfo.setParallel(false);
            cellInfo.setPerpendicular(false);
            cellInfo.setDiagonalBack(false);
            cellInfo.setDiagonalForward(false);
            // Each shuffled value goes to the next slot, so after the loop positions maps
            // 1..gridSize² onto a permutation of the values, and cells holds one entry per value.
            positions.put(key,cellNumber);
            cells.put(cellNumber,cellInfo);

            key++;
        }
    }

    //Called by next button
    public void butNextClick() {

        //Check if the table is completely pressed !
        boolean allCellsTouched = true;
        // Reached from the menu's Next item and from the button variant in single player; the scan
        // stops at the first status 0 cell.
        for ( Map.Entry<Integer,CellInfo> cellEntry:cells.entrySet() )
        {
            try {
                if ( cellEntry.getValue().getStatus() == 0 )
                    allCellsTouched = false;
            } catch (Exception exp) {
                // A failing status read is only logged; the flag stays true, so that cell counts
                // as filled.
                Log.w("CONFIGHMLOOP",exp.getMessage());
            }
            if ( allCellsTouched == false )
                break;
        }

        if(allCellsTouched) {

            // The old table is deleted before the new rows go in, leaving one row per slot; open
            // and close bracket all the executes.
            database.open();
            database.execute("DELETE FROM TAB_MOVES");
            String insertStm = "INSERT INTO TAB_MOVES ";
            for (Map.Entry<Integer, Integer> pos_val : positions.entrySet()) {

                // Slot 1's row gets PLAYER_DB 'NIL' and every other slot gets '0'; status, line
                // and animation columns all start at '0'. Example: slot 1 holding 7 gives
                // ('1','7','0','NIL','0','0','0','0','0').
                if (pos_val.getKey() == 1) {
                    insertStm += "SELECT '" + pos_val.getKey() + "' AS 'POS_DB','" + pos_val.getValue() + "' AS 'VALUE_DB','0' AS 'STATUS_DB','NIL' AS 'PLAYER_DB','0' AS 'PAR_DB','0' AS 'PER_DB','0' AS 'DIAGBAK_DB','0' AS 'DIAGFOR_DB','0' AS 'ANIM_DB' ";
                    String insertRow = "INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB,PAR_DB,PER_DB,DIAGBAK_DB,DIAGFOR_DB,ANIM_DB) VALUES ('" + pos_val.getKey() + "', '" + pos_val.getValue() + "', '0', 'NIL', '0', '0', '0', '0', '0');";
                    database.execute(insertRow);
                } else {
                    String insertRow = "INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB,PAR_DB,PER_DB,DIAGBAK_DB,DIAGFOR_DB,ANIM_DB) VALUES ('" + pos_val.getKey() + "', '" + pos_val.getValue() + "', '0', '0', '0', '0', '0', '0', '0');";
                    database.execute(insertRow);
                    insertStm += " UNION SELECT '" + pos_val.getKey() + "','" + pos_val.getValue() + "','0','0','0','0','0','0','0'";
                }
            }

            database.close();

            insertStm += ";";

            //if its not a single player in which case onback network default variables need not be
            //initialized
            if (!prefs.getBoolean("IS_SINGLE", false)) {

                //Tell the server that this player is configured
                Intent intent = new Intent(Configr.this, Servbg.class);
                // The message carries this player's saved name, or "NULL" if none was saved, in
                // three pipe-separated fields and is handed to Servbg through startService.
                intent.putExtra("MSG", "CB|PLAYERCONFIGURED:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":0|SERVER|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
                startService(intent);
                // If any known client is still unconfigured, the table is swapped for the waiting
                // panel. When all are configured nothing changes here; the move to MGame comes
                // from a POSITION:6 broadcast or from onResume.
                boolean allConfigured = true;
                for (Player player : clients) {
                    if (!player.isConfigured() == true) {
                        allConfigured = false;
                    }
                }
                if (allConfigured == false) {
                    waitingPanel.setVisibility(View.VISIBLE);
                    tablePanel.setVisibility(View.GONE);
                }
            } else {

            //Single Player game on
                startActivity(new Intent(Configr.this, Single.class));
                // finish() removes this screen, so Back from Single does not return to the table.
                finish();

            }
        }
        else {
            // Nothing is stored while any cell still shows ?.
            Toast.makeText(getApplicationContext(),"Fill table to continue",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Button variant. Unlike the menu path, it writes TAB_MOVES through GameDataStore in
     * multiplayer. Single player hands over to the menu path, which stores the table and opens Single.
     */
    public void butNextClick(View v) {

        //Check if the table is completely pressed !
        boolean allCellsTouched = true;
        for ( Map.Entry<Integer,CellInfo> cellEntry:cells.entrySet() )
        {
            try {
                if ( cellEntry.getValue().getStatus() == 0 )
                    allCellsTouched = false;
            } catch (Exception exp) {
                Log.w("CONFIGHMLOOP",exp.getMessage());
            }
            if ( allCellsTouched == false )
                break;
        }

        if(allCellsTouched) {

            //if its not a single player in which case onback network default variables need not be
            //initialized
            if (!prefs.getBoolean("IS_SINGLE", false)) {
                // Rows go through clientManager instead of database, with the same per-slot values
                // as the menu path and no open/close around them.
                clientManager.execute("DELETE FROM TAB_MOVES");
                String insertStm = "INSERT INTO TAB_MOVES ";

                //Write all details to database
                for (Map.Entry<Integer, Integer> pos_val : positions.entrySet()) {

                    if (pos_val.getKey() == 1) {
                        insertStm += "SELECT '" + pos_val.getKey() + "' AS 'POS_DB','" + pos_val.getValue() + "' AS 'VALUE_DB','0' AS 'STATUS_DB','NIL' AS 'PLAYER_DB','0' AS 'PAR_DB','0' AS 'PER_DB','0' AS 'DIAGBAK_DB','0' AS 'DIAGFOR_DB','0' AS 'ANIM_DB' ";
                        String insertRow = "INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB,PAR_DB,PER_DB,DIAGBAK_DB,DIAGFOR_DB,ANIM_DB) VALUES ('" + pos_val.getKey() + "', '" + pos_val.getValue() + "', '0', 'NIL', '0', '0', '0', '0', '0');";
                        clientManager.execute(insertRow);
                    } else {
                        String insertRow = "INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB,PAR_DB,PER_DB,DIAGBAK_DB,DIAGFOR_DB,ANIM_DB) VALUES ('" + pos_val.getKey() + "', '" + pos_val.getValue() + "', '0', '0', '0', '0', '0', '0', '0');";
                        clientManager.execute(insertRow);
                        insertStm += " UNION SELECT '" + pos_val.getKey() + "','" + pos_val.getValue() + "','0','0','0','0','0','0','0'";
                    }

                }

                insertStm += ";";

                // Called only after every row has been inserted.
                clientManager.logMoves();

                // Same PLAYERCONFIGURED message as the menu path, built from the saved player
                // name.
                Intent intent = new Intent(Configr.this, Servbg.class);
                intent.putExtra("MSG", "CB|PLAYERCONFIGURED:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":0|SERVER|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
                startService(intent);
                boolean allConfigured = true;
                for (Player player : clients) {
                    if (!player.isConfigured() == true) {
                        allConfigured = false;
                    }
                }

                if (allConfigured == false) {
                    waitingPanel.setVisibility(View.VISIBLE);
                    tablePanel.setVisibility(View.GONE);
                }

            } else {
                //Single Player game on, through the menu's path, which stores the table first
                butNextClick();

            }
        }
        else {
            Toast.makeText(getApplicationContext(),"Fill table to continue",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode 1 marks every cell numbered, so Next accepts the table right away; the adapter redraws
     * from the refilled maps.
     */
    public void butRandClick(View v) {

        nextValue = 1;

        fillGrid(1);
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Mode 0 turns every cell back to ?, and numbering restarts at 1.
     */
    public void butResetClick(View v) {

        nextValue = 1;

        fillGrid(0);
        gridAdapter.notifyDataSetChanged();

    }

    /**
     * Reloads the shared clients list through clientManager and redraws it; it needs both
     * clientManager and listAdapter, so onCreate calls it only after creating them.
     */
    public void refreshClients() {

        clientManager.loadPlayers(0, clients);
        listAdapter.notifyDataSetChanged();

    }

    /**
     * fillGrid runs before the adapter is set, so getCount already sees gridSize² slots on the
     * first layout.
     */
    public void setupGrid() {

        fillGrid(0);

        gridAdapter = new GridAdapter(getApplicationContext());
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                //Get a CellInfo object and check if the cell is already assigned to a user
                Integer cellValue = positions.get(position + 1);
                // Looks up the tapped slot's current value and its CellInfo.
                CellInfo info = cells.get(cellValue);
                // Only ? cells can be numbered; tapping a numbered cell shows the Invalid toast
                // instead.
                if ( info.getStatus() == 0 ) {

                    //Assign the position to the current value of next

                    positions.remove(position + 1);
                    positions.put(position + 1, nextValue);
                    cells.remove(cellValue);
                    info.setValue(String.valueOf(nextValue));
                    info.setPlayer("jordan");
                    info.setStatus(1);
                    cells.put(nextValue, info);
                    nextValue++;
                    gridAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(),"Invalid !",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Builds the screen in a fixed order: views, grid size and cell metrics, the receiver object,
     * the grid, then clientManager, database and the player list. The receiver is registered only
     * later in onResume, once clientManager and listAdapter exist for loadClients and
     * refreshClients.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        prefs = getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Records state 5 under CURRENT_POSITION; onResume reads the same key and leaves the
        // screen for 1 or 6.
        prefsEditor.putInt("CURRENT_POSITION", 5);
        prefsEditor.commit();

        getSupportActionBar().setTitle(" BingoTable !");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this,
                Iconify.IconValue.fa_arrow_left).colorRes(R.color.ab_item).actionBarSize());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Lets connect ui object to their respective references
        randButton = (IconButton) findViewById(R.id.ibut_config_rand);
        resetButton = (IconButton) findViewById(R.id.ibut_config_reset);
        nextButton = (IconButton) findViewById(R.id.ibut_config_next);
        gridView = (GridView) findViewById(R.id.gv_configr);
        groupList = (ListView) findViewById(R.id.lv_create_group);
        tablePanel = (LinearLayout) findViewById(R.id.ll_main_1);
        waitingPanel = (LinearLayout) findViewById(R.id.ll_main);
        groupMessagePanel = (LinearLayout) findViewById(R.id.ll_cgroup_msg);

       //Initialize the preferences maanger
        prefs = getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Defaults to 5 when never set; the grid gets one column per side cell.
        gridSize = prefs.getInt("NO_OF_GRIDS",5);
        gridView.setNumColumns(gridSize);
        randButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable(Iconify.IconValue.fa_random, R.color.text), null, null);
        resetButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable(Iconify.IconValue.fa_refresh, R.color.text), null, null);
        nextButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable(Iconify.IconValue.fa_arrow_circle_right, R.color.text), null, null);

        if( gridSize >= 7 ) {
            strokeWidth = 2;
        }
        else if( gridSize >= 5 ) {
            strokeWidth = 3;
        }
        else {
            strokeWidth = 2;
        }

        //Find cell size
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // gridSize must be non-zero for the division that gives the cell width in pixels.
        Log.d("WIDTH",String.valueOf(width));
        // Example: a width of 1080 with gridSize 5 gives cellSize 216 and strokeWidth 13, and the
        // text size below becomes 72.
        cellSize = width / gridSize;
        // Integer division, so the border is a whole number of pixels; this is the width every
        // SquareView receives.
        strokeWidth = cellSize / 16;

        //Data notification listener
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Expects a MSG string extra on every broadcast with the action registered in
                // onResume.
                String message = intent.getExtras().getString("MSG");
                Log.i("SETUP_BR",message);

                // POSITION: carries a state number. On 1 this player was rejected: a toast shows,
                // Servbg gets a STOP message and the screen closes. On 6 MGame opens; other
                // numbers are ignored.
                if( message.startsWith("POSITION:") ) {
                    String posStr = message.replace("POSITION:", "").trim();
                    if( posStr.equals("1") ) {
                        Toast.makeText(getApplicationContext(),"Sorry\nYou were rejected by Admin",Toast.LENGTH_SHORT).show();

                        //Stop the background service
                        Intent stopIntent = new Intent(Configr.this, Servbg.class);
                        stopIntent.putExtra("MSG", "STOP");
                        startService(stopIntent);

                        finish();
                    }
                    else if( posStr.equals("6") ) {
                        Intent mgame = new Intent(Configr.this,MGame.class);
                        startActivity(mgame);
                        finish();
                    }
                }
                else if( message.startsWith("PLAYERS:") ) {
                    // The rest of a PLAYERS: message is parsed into the player list.
                    loadClients(message.replace("PLAYERS:",""),clients);
                }
                else if ( message.equals("DISCONNECTED")  ) {

                    // A one-second shake draws attention to the message panel; the listener
                    // callbacks do nothing.
                    YoYo.with(Techniques.Shake)
                            .duration(1000L)
                            .interpolate(new AccelerateDecelerateInterpolator())
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }
                            }).playOn(groupMessagePanel);
                    // After a disconnect the player list is reloaded from clientManager.
                    refreshClients();
                }
            }
        };

        //Set Grid
        setupGrid();
        // Created after setupGrid, which does not use it, and before refreshClients or any
        // receiver call needs it.
        clientManager = new GameDataStore(getApplicationContext());
        database = new BingoDatabase(getApplicationContext());

        // The players loaded here go into a throwaway list; clients is filled by refreshClients
        // below.
        clientManager.loadPlayers(2, new ArrayList<Player>());

        // listAdapter must exist before refreshClients, which notifies it.
        listAdapter = new ClientListAdapter(getApplicationContext());
        groupList.setAdapter(listAdapter);

        refreshClients();

    }

    /**
     * Adds the Next item from menu_next; returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up arrow: Servbg is stopped and the screen closed.
        if( item.getItemId() == android.R.id.home ) {

            Intent killServ = new Intent(getApplicationContext(),Servbg.class);
            killServ.putExtra("MSG","GCB|STOP:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":0|STOP|STOP|STOP");
            stopService(killServ);
            finish();
        }
        else if( item.getItemId() == R.id.menu_next ) {
            // The Next item takes the menu path, which stores the table through BingoDatabase.
            butNextClick();
        }
        // Every item still reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with registerReceiver in onResume, so messages are handled only while this screen
        // is in front.
        unregisterReceiver(messageReceiver);

    }

    @Override
    protected void onResume() {

        // CURRENT_POSITION 1 closes this screen and 6 jumps to MGame; 4, 5 or any other value
        // stays. finish() does not return early, so the receiver is still registered and later
        // unregistered in onPause.
        int prfCurr = prefs.getInt("CURRENT_POSITION",1);
        if ( prfCurr == 1 ) {
            finish();
        }else if (prfCurr == 4) {
            //Stay here , We're ok
        }
        else if ( prfCurr == 6 ) {
            startActivity(new Intent(Configr.this,MGame.class));
            finish();
        }
        // Only broadcasts with this action reach messageReceiver.
        registerReceiver(messageReceiver,
                new IntentFilter("com.bingowifi.cbn.DISPLAY_MESSAGE"));

        super.onResume();
        refreshClients();

        //Mark this screen as active
        prefsEditor.putBoolean("CONFIGR_ACTIVE",true);
        // The flag stays true from here until onStop, including while the screen is only paused.
        prefsEditor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Mark this screen as no longer active
        prefsEditor.putBoolean("CONFIGR_ACTIVE",false);
        // Cleared in onStop, not in onPause.
        prefsEditor.commit();
    }

    /*Inner classes*/

    public class GridAdapter extends BaseAdapter {

        Context context;
        int clickCount = 0;

        Random random = new Random();

        /**
         * setupGrid passes the application context, which is used for inflating cells.
         */
        public GridAdapter(Context ctx) {

            context = ctx;

        }

        @Override
        public int getCount() {
            // One item per slot in positions, which is gridSize² after fillGrid.
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are plain positions; getView reads the maps directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            clickCount++;

            View gridVg = convertView;

            //Cell row holder
            CellHolder cellHolder = null;

            // Inflates grid_single_vg only when there is no recycled view, and caches its cell
            // layout in a CellHolder tag.
            if ( gridVg == null ) {

                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                gridVg = inflater.inflate(R.layout.grid_single_vg,null);
                cellHolder = new CellHolder(gridVg);
                gridVg.setTag(cellHolder);

            }
            else {
                cellHolder = (CellHolder) gridVg.getTag();
            }

            // Adapter positions are 0-based and slot keys are 1-based.
            Integer iPosAdj = position + 1;
            //Lets fill the values
            Integer cellIndex = positions.get(iPosAdj);
            CellInfo cellInfo = cells.get(cellIndex);

            //Create a square to hold all utensils(views)
            SquareView square = new SquareView(getApplicationContext(), false, false, false, false,strokeWidth);
            // A new square and text view are built on every call, even for recycled cells, with
            // strokeWidth from onCreate.
            LinearLayout.LayoutParams squareParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            squareParams.gravity = Gravity.CENTER;
            square.setLayoutParams(squareParams);

            //Create CellTextView and set its layout , gravity etc
            CellTextView cTxt = new CellTextView(getApplicationContext());
            LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            txtParams.weight = 1;
            txtParams.gravity = Gravity.CENTER;

            cTxt.setLayoutParams(txtParams);
            cTxt.setGravity(Gravity.CENTER);
            cTxt.setText("CU");
            // setTextSize(float) takes scaled pixels, here a third of the cell width in pixels.
            cTxt.setTextSize(cellSize/3);

            // Numbered cells show their value in black on the active background; unnumbered ones
            // show ? in white.
            if ( cellInfo.getStatus() == 1 ) {

                cTxt.setText(cellInfo.getValue());
                gridVg.setBackgroundResource(R.drawable.square_bak_active);
                cTxt.setTextColor(getResources().getColor(R.color.black));

            }
            else {
                cTxt.setText("?");
                gridVg.setBackgroundResource(R.drawable.square_bak);
                cTxt.setTextColor(Color.parseColor("#FFFFFF"));
                cTxt.clearAnimation();
            }

            square.addView(cTxt);

            //Clear existing views if any
            if ( cellHolder.cellLayout.getChildCount() > 0 ) {
                // A recycled cell still holds its previous square; removing it keeps squares from
                // stacking in one cell.
                cellHolder.cellLayout.removeAllViews();
            }
            //Add square to cell holder cellLayout after the views are inflated
            cellHolder.cellLayout.addView(square);

            return gridVg;
        }

        /**
         * Caches the ll_single_grid layout of one cell view.
         */
        class CellHolder {

            LinearLayout cellLayout;

            public CellHolder(View rowView)
            {
                /**Assign views in row layout for reuse*/
                cellLayout = (LinearLayout) rowView.findViewById(R.id.ll_single_grid);
            }
        }

    }

    /**
     * Shows the shared clients list, one row per Player, with a spinner until that player is
     * configured and a green check after.
     */
    public class ClientListAdapter extends BaseAdapter {

        Context context;
        /**
         * Resolved from the activity's resources when the adapter is built in onCreate.
         */
        int iconSize = (int) getResources().getDimension(R.dimen.icon_size);

        public ClientListAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public int getCount() {
            // Reads the same list that refreshClients and loadClients fill.
            return clients.size();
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

            View rowView = convertView;

            ClientRowHolder clientRowHolder;

            // Inflates single_row only when there is no recycled view, and caches its views in the
            // tag.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.single_row, null);
                clientRowHolder = new ClientRowHolder(rowView);
                rowView.setTag(clientRowHolder);

            } else {

                clientRowHolder = (ClientRowHolder) rowView.getTag();

            }

            //Get the current player
            Player player = clients.get(position);
            // Unconfigured: the check is hidden with INVISIBLE, keeping its space, and the spinner
            // shows. Configured: the spinner is removed with GONE.
            if( player.isConfigured() == false ) {

                clientRowHolder.optionView.setVisibility(View.INVISIBLE);
                clientRowHolder.progressView.setVisibility(View.VISIBLE);

            }
            else {

                clientRowHolder.optionView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_check, R.color.green_1, iconSize));
                clientRowHolder.optionView.setVisibility(View.VISIBLE);
                clientRowHolder.progressView.setVisibility(View.GONE);

            }

            // The first server row drawn stores its name under SERVER_NAME, once per activity
            // instance; if that row is never drawn, nothing is saved.
            if ( serverNameSaved == false && player.isServer() == true ) {
                //If its server, then save it
                prefsEditor.putString("SERVER_NAME", player.getName());
                prefsEditor.commit();
                serverNameSaved = true;
            }

            clientRowHolder.nameView.setText(player.getName());
            rowView.setBackgroundResource(R.drawable.lv_back);
            // Icon, background and name color are set on every call, whatever the recycled row
            // held before.
            clientRowHolder.iconView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_user, R.color.text, iconSize));
            clientRowHolder.nameView.setTextColor(Color.parseColor("#FF666666"));

            return rowView;

        }

        /**
         * Holds the four views of one single_row layout, so getView skips findViewById on reuse.
         */
        class ClientRowHolder {

            ImageView iconView;
            ImageView optionView;
            TextView nameView;
            ProgressBar progressView;

            public ClientRowHolder(View rowView) {

                //Building row views for fast retrieval
                iconView = (ImageView) rowView.findViewById(R.id.iv_icon);
                optionView = (ImageView) rowView.findViewById(R.id.iv_option);
                nameView = (TextView) rowView.findViewById(R.id.tv_singlerow);
                progressView = (ProgressBar) rowView.findViewById(R.id.pb_list_row);

            }
        }
    }

}

/*
 * Gives game screens player-list and move-table helpers over the same BINGO_DB2 file. It opens
 * that file through Context for each call instead of holding a connection. The tables must already
 * exist, which happens when BingoDatabase's helper first runs. Players travel between devices as
 * text: serializePlayers writes "+name,server,configured,stars,active" records and parsePlayers
 * reads them back. The constructor also sets up empty position and move maps and a private
 * SharedPreferences file with one editor, reused for its lifetime.
 */
package com.game.sibin.bingomultiplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.game.sibin.bingomultiplayer.add.CellInfo;
import com.game.sibin.bingomultiplayer.add.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.collections4.BidiMap;

public class GameDataStore {
    BidiMap<Integer, Integer> posToValue;
    HashMap<Integer, Integer> valueCache;
    HashMap<Integer, CellInfo> moves;
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    
    public GameDataStore(final Context con) {
        super();
        this.posToValue = new DualHashBidiMap<Integer, Integer>();
        this.valueCache = new HashMap<Integer, Integer>();
        this.moves = new HashMap<Integer, CellInfo>();
        this.context = con;
        this.prefs = this.context.getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }
    
    /**
     * Each non-empty name adds one record, with flags written as 1 or 0. For example, a server
     * player P1, configured, with 3 stars and active, becomes "+P1,1,1,3,1". Record order follows
     * HashMap iteration, so it is not stable. Any exception, such as a null name, yields "".
     */
    public String serializePlayers(final HashMap<String, Player> playersInfo) {
        try {
            String result = "";
            for (final Map.Entry<String, Player> entry : playersInfo.entrySet()) {
                final Player player = entry.getValue();
                if (!player.getName().equals("")) {
                    result = result + "+" + player.getName() + "," + (player.isServer() ? "1" : "0") + "," + (player.isConfigured() ? "1" : "0") + "," + player.getStars() + "," + (player.isActive() ? "1" : "0");
                }
            }
            return result;
        }
        catch (Exception e) {
            Log.e("BINGO_TAG", "Sevdb.getPlayersInfo():" + e.toString());
            return "";
        }
    }
    
    /**
     * Clears and refills the caller's list and returns that same list. defaultVal 1 selects only
     * rows with ACTIVE equal to 1, and any other value selects every row. Server rows come first,
     * then rows are sorted by name.
     */
    public List<Player> loadPlayers(final int defaultVal, final List<Player> players) {
        Cursor cursor = null;
        SQLiteDatabase sevdb = null;
        players.clear();
        String selectQuery;
        if (defaultVal == 1) {
            selectQuery = "SELECT * FROM TAB_PLAYERS WHERE ACTIVE='1' ORDER BY sp_cbin_serv DESC,PLAYER_DB ASC";
        }
        else {
            selectQuery = "SELECT * FROM TAB_PLAYERS ORDER BY sp_cbin_serv DESC,PLAYER_DB ASC";
        }
        try {
            // A missing table makes rawQuery throw, so the catch logs it and the list stays empty.
            sevdb = this.context.openOrCreateDatabase("BINGO_DB2", Context.MODE_PRIVATE, null);
            cursor = sevdb.rawQuery(selectQuery, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (!cursor.getString(cursor.getColumnIndex("PLAYER_DB")).equals("")) {
                    final Player player = new Player();
                    player.setName(cursor.getString(cursor.getColumnIndex("PLAYER_DB")));
                    player.setServer(cursor.getInt(cursor.getColumnIndex("sp_cbin_serv")) == 1);
                    // The server player is always treated as active
                    if (cursor.getInt(cursor.getColumnIndex("sp_cbin_serv")) == 1) {
                        player.setActive(true);
                    }
                    else {
                        player.setActive(cursor.getInt(cursor.getColumnIndex("ACTIVE")) == 1);
                    }
                    player.setStars(cursor.getInt(cursor.getColumnIndex("STARS")));
                    player.setConfigured(cursor.getInt(cursor.getColumnIndex("CONFIGURED")) == 1);
                    players.add(player);
                    Log.i("BINGO_TAG", "DB_JOIN: PLAYER" + cursor.getString(cursor.getColumnIndex("PLAYER_DB")));
                }
            }
            cursor.close();
            sevdb.close();
        }
        catch (Exception e) {
            Log.e("BINGO_TAG", "Dbops.updatePlayers():" + e.toString());
            sevdb.close();
        }
        return players;
    }
    
    /**
     * Reverses serializePlayers into the caller's list. StringTokenizer skips empty tokens, so the
     * leading '+' causes no blank record. For example, "+P1,1,1,3,1+P2,0,0,0,1" yields two
     * players. A record without exactly five fields is dropped. A non-numeric star count throws
     * NumberFormatException to the caller.
     */
    public List<Player> parsePlayers(final String playersInfo, final List<Player> players) {
        players.clear();
        if (!playersInfo.equals("")) {
            // Players are separated by '+', their five fields by ','
            final StringTokenizer st = new StringTokenizer(playersInfo, "+");
            // The array is used only for its length, the record count. Records are read with
            // nextToken.
            final String[] playersString = new String[st.countTokens()];
            for (int j = 0; j < playersString.length; ++j) {
                final StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
                final String[] playerString = new String[st2.countTokens()];
                // A name containing ',' raises the field count above five, so that player is
                // dropped here.
                if (playerString.length == 5) {
                    for (int i = 0; i < playerString.length; ++i) {
                        playerString[i] = st2.nextToken();
                    }
                    final Player player = new Player();
                    player.setName(playerString[0]);
                    player.setServer(playerString[1].equals("1"));
                    player.setConfigured(playerString[2].equals("1"));
                    player.setStars(Integer.parseInt(playerString[3]));
                    player.setActive(playerString[4].equals("1"));
                    players.add(player);
                }
            }
        }
        return players;
    }
    
    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public void hideKeyboard(final EditText editText) {
        // Flag 0 requests no special hide behaviour.
        final InputMethodManager inputMethodManager = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    
    /**
     * Also returns true while a connection is still being set up. getActiveNetworkInfo returns
     * null when there is no default network.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    
    /**
     * Opens the file, runs one statement and closes it again. Returns true on success, and false
     * after logging on any SQL or open error.
     */
    public boolean execute(final String query) {
        SQLiteDatabase dbops = null;
        try {
            dbops = this.context.openOrCreateDatabase("BINGO_DB2", Context.MODE_PRIVATE, null);
            dbops.execSQL(query);
            if (dbops != null) {
                dbops.close();
                return true;
            }
            return true;
        }
        catch (Exception e) {
            Log.e("BINGO_TAG", "Queries():" + e.toString());
            if (dbops != null) {
                dbops.close();
                return false;
            }
            return false;
        }
    }
    
    /**
     * Logs only the first row, when there is one.
     */
    public void logMoves() {
        try {
            // A missing TAB_MOVES table makes rawQuery throw, and the catch logs it under
            // BINGO_TAG.
            final SQLiteDatabase dbops = this.context.openOrCreateDatabase("BINGO_DB2", Context.MODE_PRIVATE, null);
            final String selectQuery = "SELECT POS_DB,VALUE_DB FROM TAB_MOVES";
            final Cursor cursor = dbops.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty table, so nothing is logged then.
            if (cursor.moveToFirst()) {
                Log.d("DBRESULTS", "pos:" + cursor.getString(cursor.getColumnIndex("POS_DB")) + " value:" + cursor.getString(cursor.getColumnIndex("VALUE_DB")));
            }
            cursor.close();
            dbops.close();
        }
        catch (Exception e) {
            Log.e("BINGO_TAG", "databaseMeth():" + e.toString());
        }
    }
}

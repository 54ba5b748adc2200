/*
 * Wraps the SQLite file BINGO_DB2, which holds a moves table and a players table. open() builds
 * the helper and keeps one writable connection. loadMoves, execute, clearAll and close all use
 * that connection, so open() must be called first or they hit a null field. loadMoves rebuilds two
 * caller-owned maps from the moves table. execute runs any SQL text and reports success as a
 * boolean.
 */
package com.game.sibin.bingomultiplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.game.sibin.bingomultiplayer.add.CellInfo;

import java.util.HashMap;
import org.apache.commons.collections4.BidiMap;

public class BingoDatabase {
    /**
     * Flag columns default to 0 and hold 1 for true. loadMoves reads each of them as a boolean by
     * comparing it with 1.
     */
    private static final String DATABASE_CREATE_MOVES = "CREATE TABLE TAB_MOVES (POS_DB INTEGER NOT NULL, VALUE_DB INTEGER NOT NULL, STATUS_DB INTEGER DEFAULT 0, PLAYER_DB TEXT NOT NULL, PAR_DB INTEGER DEFAULT 0, PER_DB INTEGER DEFAULT 0, DIAGBAK_DB INTEGER DEFAULT 0, DIAGFOR_DB INTEGER DEFAULT 0, ANIM_DB INTEGER DEFAULT 0);";
    private static final String DATABASE_CREATE_PLAYERS = "CREATE TABLE TAB_PLAYERS (PLAYER_DB TEXT NOT NULL, sp_cbin_serv INTEGER DEFAULT 0, CONFIGURED INTEGER DEFAULT 0, STARS INTEGER DEFAULT 0, ACTIVE INTEGER DEFAULT 1);";
    private static final String DATABASE_NAME2 = "BINGO_DB2";
    /**
     * Changing this number triggers onUpgrade on existing installs, and onUpgrade discards every
     * stored move and player.
     */
    private static final int DATABASE_VERSION2 = 2;
    private final Context context;
    private OpenHelper helper;
    private SQLiteDatabase database;
    
    /**
     * Creates both tables the first time the file is opened.
     */
    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(final Context context) {
            super(context, DATABASE_NAME2, null, DATABASE_VERSION2);
        }
        
        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_MOVES);
            db.execSQL(DATABASE_CREATE_PLAYERS);
        }
        
        /**
         * Performs no migration: it drops both tables and recreates them empty, whatever the old
         * and new versions are.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS TAB_MOVES");
            db.execSQL("DROP TABLE IF EXISTS TAB_PLAYERS");
            this.onCreate(db);
        }
    }
    
    public BingoDatabase(final Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Returns this so calls can be chained. getWritableDatabase creates or upgrades the file
     * through OpenHelper if needed.
     */
    public BingoDatabase open() {
        this.helper = new OpenHelper(this.context);
        this.database = this.helper.getWritableDatabase();
        return this;
    }
    
    /**
     * Fills moves, keyed by cell value, and pos, mapping position to value, from every row. Both
     * maps are cleared first, so a failed query leaves them empty or partly filled.
     */
    public void loadMoves(final BidiMap<Integer, Integer> pos, final HashMap<Integer, CellInfo> moves) {
        moves.clear();
        pos.clear();
        try {
            final String[] from = { "VALUE_DB", "POS_DB", "PLAYER_DB", "PAR_DB", "PER_DB", "DIAGBAK_DB", "DIAGFOR_DB", "ANIM_DB", "VALUE_DB" };
            final Cursor idCursor = this.database.query("TAB_MOVES", from, null, null, null, null, null);
            for (idCursor.moveToFirst(); !idCursor.isAfterLast(); idCursor.moveToNext()) {
                // Rows whose value text is empty are skipped.
                if (!idCursor.getString(idCursor.getColumnIndex("VALUE_DB")).equals("")) {
                    final CellInfo cell = new CellInfo();
                    cell.setValue(idCursor.getString(idCursor.getColumnIndex("VALUE_DB")));
                    cell.setPosition(idCursor.getString(idCursor.getColumnIndex("POS_DB")));
                    cell.setPlayer(idCursor.getInt(idCursor.getColumnIndex("PLAYER_DB")));
                    cell.setPar(idCursor.getInt(idCursor.getColumnIndex("PAR_DB")) == 1);
                    cell.setPer(idCursor.getInt(idCursor.getColumnIndex("PER_DB")) == 1);
                    cell.setDiagBack(idCursor.getInt(idCursor.getColumnIndex("DIAGBAK_DB")) == 1);
                    cell.setDiagFor(idCursor.getInt(idCursor.getColumnIndex("DIAGFOR_DB")) == 1);
                    cell.setAnim(idCursor.getInt(idCursor.getColumnIndex("ANIM_DB")) == 1);
                    // A repeated value replaces the earlier CellInfo.
                    moves.put(idCursor.getInt(idCursor.getColumnIndex("VALUE_DB")), cell);
                    // Because pos is a BidiMap, a repeated position or a repeated value both evict
                    // the older pairing, which keeps the map one-to-one.
                    pos.put(idCursor.getInt(idCursor.getColumnIndex("POS_DB")), idCursor.getInt(idCursor.getColumnIndex("VALUE_DB")));
                }
            }
            idCursor.close();
        }
        catch (Exception e) {
            // Errors are logged and swallowed, and the caller gets no signal.
            Log.e("BINGO_TAG", "ExceptiongetLocationDetails()DataLoc: " + e.toString());
        }
    }
    
    /**
     * Returns false instead of throwing when the SQL fails.
     */
    public boolean execute(final String query) {
        try {
            this.database.execSQL(query);
            return true;
        }
        catch (Exception e) {
            Log.e("BINGO_TAG", "Queries():" + e.toString());
            return false;
        }
    }
    
    /**
     * Closing the helper also closes the connection that open() obtained.
     */
    public void close() {
        this.helper.close();
    }
    
    /**
     * Removes every row but keeps both tables, unlike onUpgrade.
     */
    public void clearAll() {
        this.database.delete("TAB_MOVES", null, null);
        this.database.delete("TAB_PLAYERS", null, null);
    }
}

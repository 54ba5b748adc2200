/*
 * Shows the end-of-game score board: a list of players with their star counts, where a green star
 * marks anyone who reached the grid count. It also keeps games-played and games-won totals in
 * shared preferences. While the screen is in front, it listens for broadcasts from Servbg, and any
 * message that carries player data goes through refreshPlayers, which updates the list and detects
 * a tie. Only the host (sp_cbin_serv) can start another round: playAgain opens the setup dialog,
 * then setupNext saves the settings, rewrites TAB_PLAYERS and sends a COLANDTIME message to the
 * service. RESTART and POSITION:5 broadcasts move on to Configr.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.add.CurrentPlayer;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.numberpicker.ClickNumberPickerView;
import com.game.sibin.bingomultiplayer.services.Servbg;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

public class Winner extends AppCompatActivity
{
    ListView playersList;
    /**
     * One list is shared by refreshPlayers, savePlayers and the adapter. The adapter reads it
     * directly, so every change to it must be followed by notifyDataSetChanged.
     */
    List<Player> players = new ArrayList<>();
    Button playAgainButton, leaderWinButton;
    String pendingText = "";
    int iconSize = 0;
    boolean isWinner = false, setupShown = false;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Winner.PlayerAdapter playerAdapter;
    /**
     * Star threshold for a win, read from NO_OF_GRIDS (default 5). A player whose stars are
     * greater than or equal to this counts as a winner, both in the tie count and in the star
     * colour.
     */
    Integer gridCount = 0;
    GameDataStore dbhelper;
    TextView labelwin;
    private BroadcastReceiver receiver;
    BingoDatabase database;
    ActionBar actionBar;
    AlertDialog setupDialog;
    Button setupButton;
    TextView columnsLabel, timeoutLabel;
    ClickNumberPickerView columnCountPicker;
    ClickNumberPickerView timeoutPicker;


    /**
     * Builds an Iconify font icon tinted with a colour resource and sized in pixels. The setup
     * dialog passes 3; list rows pass iconSize.
     */
    private Drawable iconDrawable(Iconify.IconValue icon, int colorId, int size) {
        return new IconDrawable(this, icon)
                .colorRes(colorId)
                .sizePx(size);
    }

    // Rewrites TAB_PLAYERS with the active players and returns them as "+name,admin,0,0,1" entries.
    public String savePlayers(List<Player> players) {
        String playerInfo = "";

        String insertQuery = "INSERT INTO TAB_PLAYERS ";
        int i = 1;
        for (Player player : players) {
            if (player.isActive()) {
                String serv = (player.isAdmin()) ? "1" : "0";
                // Doubling each single quote keeps a name such as O'Neil inside its SQL string
                // literal. playerInfo below uses the unescaped name.
                String safeName = player.getName().replace("'", "''");

                // Entries are joined with no separator. For example, active players Ann (admin)
                // and Bob give "+Ann,1,0,0,1+Bob,0,0,0,1".
                playerInfo += "+" + player.getName() + "," + serv + ",0,0,1";

                // i starts at 1 and rises once per active player. The first row names the columns
                // through aliases, and each later row is appended with UNION SELECT. UNION also
                // merges identical rows, so two active players with the same name and admin flag
                // end up as one row.
                if (i == 1) {
                    insertQuery += "SELECT '" + safeName + "' AS 'PLAYER_DB'," +
                            "'" + serv + "' AS 'sp_cbin_serv'," +
                            "'0' AS 'CONFIGURED'," +
                            "'0' AS 'STARS'," +
                            "'1' AS 'ACTIVE' ";
                } else {
                    insertQuery += " UNION SELECT '" + safeName + "','" + serv + "','0','0','1'";
                }
                i++;
            }
        }
        insertQuery += ";";

        // The table is emptied only when active players replace it, so afterwards it holds just
        // them; with none, the stored players stay.
        if (i > 1) {
            database.open();
            database.execute("DELETE FROM TAB_PLAYERS;");
            database.execute(insertQuery);
            database.close();
        }

        return playerInfo;
    }

    /**
     * Passes the player text and the shared list to dbhelper.parsePlayers, then counts winners
     * over the list and redraws it.
     */
    public void refreshPlayers(String playersInfo, List<Player> players) {
        Log.i("LOADCLIENTS", playersInfo);
        dbhelper.parsePlayers(playersInfo, players);
        int wonplayers = 0;
        for (Player p : players) {
            if (p.getStars() >= gridCount)
                wonplayers++;
            // winCounted makes G_WON rise at most once per activity instance, even though the same
            // standings arrive in repeated broadcasts. For example, with gridCount 5 and the local
            // player at 5 stars, G_WON goes from 3 to 4 once.
            if(!winCounted && p.getName().equals(prefs.getString("bngo_plyr_nme_","")) && p.getStars() >= gridCount){
                winCounted=true;
                int won = prefs.getInt("G_WON",0);
                won++;
                prefsEditor.putInt("G_WON",won);
                prefsEditor.commit();
            }
        }
        // With two or more players at the threshold, the label becomes a tie. Otherwise it keeps
        // its earlier "You Won !" or "You Lost !" text. Nothing here resets a tie.
        if (wonplayers > 1)
            labelwin.setText("Its a Tie !");

        playerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the host's setup dialog. The pickers start at 5 columns and a timeout of 10. The
     * pickers and the dialog are stored in fields that setupNext reads, so this method must run
     * before setupNext.
     */
    public void showSetupDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setCancelable(true);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_setup, (ViewGroup) findViewById(R.id.Linearre));
        this.columnCountPicker = ((ClickNumberPickerView) dialogView.findViewById(R.id.cnpColumnCount));
        this.timeoutPicker = ((ClickNumberPickerView) dialogView.findViewById(R.id.cnpTimeOut));
        this.columnCountPicker.setPickerValue(5);
        this.timeoutPicker.setPickerValue(10);

        setupButton = (Button) dialogView.findViewById(R.id.but_wel_setup);
        columnsLabel = (TextView) dialogView.findViewById(R.id.tv_coloumns_setup);
        timeoutLabel = (TextView) dialogView.findViewById(R.id.tv_timeout_setup);


        setupButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable(Iconify.IconValue.fa_check, R.color.ab_item, 3), null, null, null);
        columnsLabel.setCompoundDrawablesWithIntrinsicBounds(iconDrawable(Iconify.IconValue.fa_table, R.color.ab_item, 3), null, null, null);
        timeoutLabel.setCompoundDrawablesWithIntrinsicBounds(iconDrawable(Iconify.IconValue.fa_clock_o, R.color.ab_item, 3), null, null, null);

        alertDialog.setView(dialogView);
        setupDialog = alertDialog.create();
        setupDialog.show();
        // Keeps the soft keyboard hidden while the pickers are shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);

        actionBar = getSupportActionBar();
        getSupportActionBar().setTitle(" Score Board");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_arrow_left).colorRes(R.color.ab_item).actionBarSize());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The grid count is read once, at creation, so star colours and win checks use the value
        // in force when this screen opened.
        gridCount = prefs.getInt("NO_OF_GRIDS", 5);
        prefsEditor.putInt("CURRENT_POSITION", 7);
        prefsEditor.commit();

        playersList = (ListView) findViewById(R.id.lv_players);
        labelwin = (TextView) findViewById(R.id.tv_winner);
        playAgainButton = (Button) findViewById(R.id.but_playagain);
        leaderWinButton = (Button) findViewById(R.id.but_leader_win);
        iconSize = (int) getResources().getDimension(R.dimen.icon_size);


        prefs = getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        dbhelper = new GameDataStore(getApplicationContext());
        database = new BingoDatabase(getApplicationContext());

        playerAdapter = new PlayerAdapter(getApplicationContext());
        playersList.setAdapter(playerAdapter);

        // IS_WINNER picks the starting label. refreshPlayers may later replace it with the tie
        // text.
        isWinner = prefs.getBoolean("IS_WINNER", false);

        labelwin.setText("You Won !");

        if (!isWinner)
            labelwin.setText("You Lost !");

        // Every branch reads the "MSG" extra as pipe-separated text. The player-data branches need
        // at least five tokens; shorter messages are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null)
                    return;
                String msgreceived = bundle.getString("MSG");
                if (msgreceived == null)
                    return;

                Log.w("BRRECVD", msgreceived);

                if (msgreceived.startsWith("GCB|GETPLAYERSINFO:")) {
                    // StringTokenizer skips empty fields between pipes, so indexes count only
                    // non-empty fields. "GCB|WON:|x|A|B" gives "GCB", "WON:", "x", "A", "B", with
                    // tokens[4] = "B".
                    StringTokenizer tokenizer = new StringTokenizer(msgreceived, "|");
                    String tokens[] = new String[tokenizer.countTokens()];

                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = tokenizer.nextToken();
                    }
                    if (tokens.length > 4)
                        refreshPlayers(tokens[4], players);
                } else if (msgreceived.startsWith("GCB|WON:")) {
                    StringTokenizer tokenizer = new StringTokenizer(msgreceived, "|");
                    String tokens[] = new String[tokenizer.countTokens()];

                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = tokenizer.nextToken();
                    }

                    if (tokens.length > 4)
                        refreshPlayers(tokens[4], players);
                } else if (msgreceived.startsWith("GCB|STAR_UPDATE:")) {
                    StringTokenizer tokenizer = new StringTokenizer(msgreceived, "|");
                    String tokens[] = new String[tokenizer.countTokens()];

                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = tokenizer.nextToken();
                    }

                    if (tokens.length > 4)
                        refreshPlayers(tokens[4], players);
                } else if (msgreceived.startsWith("GCB|NXT_PLAYER:")) {
                    StringTokenizer tokenizer = new StringTokenizer(msgreceived, "|");
                    String tokens[] = new String[tokenizer.countTokens()];

                    for (int i = 0; i < tokens.length; i++) {
                        tokens[i] = tokenizer.nextToken();
                    }

                    // NXT_PLAYER messages need six tokens and take their data from different
                    // positions. "GCB|NXT_PLAYER:|a|b|c|d" sets CurrentPlayer.name to "d" and
                    // parses "b" as player info.
                    if (tokens.length > 5) {
                        CurrentPlayer.name = tokens[5];
                        refreshPlayers(tokens[3], players);
                    }
                } else if (msgreceived.startsWith("GCB|RESTART:")) {
                    // Opens Configr but leaves this activity in the back stack, unlike the
                    // POSITION branch below.
                    Intent intent2 = new Intent(Winner.this, Configr.class);
                    startActivity(intent2);
                } else if (msgreceived.startsWith("POSITION:")) {
                    // Only the value 5, after trimming, switches to Configr. This branch also
                    // finishes this screen.
                    if (msgreceived.replace("POSITION:", "").trim().equals("5")) {
                        Intent bingoIntent = new Intent(Winner.this, Configr.class);
                        startActivity(bingoIntent);
                        finish();
                    }
                }
            }
        };

        // Counted in onCreate, so each creation of the activity adds one game played. That
        // includes Android recreating it, for example after a rotation.
        int played = prefs.getInt("G_PLAYED", 0);
        played++;
        prefsEditor.putInt("G_PLAYED", played);
        prefsEditor.commit();

        // Non-host players never see the play-again button. playAgain checks the same flag again.
        if (!prefs.getBoolean("sp_cbin_serv", false)) {
            playAgainButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any menu item, including the up arrow, stops Servbg and closes this screen. No itemId is
     * checked.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        Intent pushIntent = new Intent(getApplicationContext(), Servbg.class);
        pushIntent.putExtra("MSG", "GCB|STOP:|" +
                prefs.getString("bngo_plyr_nme_", "NULL") +
                ":0|STOP|STOP|STOP");
        stopService(pushIntent);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so broadcasts only reach this
        // screen while it is in front. WINNER_ACTIVE records the same state for other code that
        // reads the preferences.
        unregisterReceiver(receiver);
        super.onPause();
        prefsEditor.putBoolean("WINNER_ACTIVE", false);
        prefsEditor.commit();
    }

    @Override
    protected void onResume() {
        // The receiver is registered before the WON message is sent, so replies produced by that
        // message are not missed.
        registerReceiver(receiver, new IntentFilter("com.bingowifi.cbn.DISPLAY_MESSAGE"));
        super.onResume();
        Intent pushIntent = new Intent(getApplicationContext(), Servbg.class);
        // The service is sent a WON announcement on every resume, in the form
        // "GCB|WON:|name|SERVER|SERVER|name", with the local player's name in both places.
        pushIntent.putExtra("MSG", "GCB|WON:|" +
                prefs.getString("bngo_plyr_nme_", "NULL") +
                "|SERVER|SERVER|" +
                prefs.getString("bngo_plyr_nme_", "NULL"));
        startService(pushIntent);
        prefsEditor.putBoolean("WINNER_ACTIVE", true);
        prefsEditor.commit();
    }

    /**
     * Set by refreshPlayers the first time the local player reaches the threshold. It is never
     * cleared in this class.
     */
    boolean winCounted = false;

    /**
     * Takes a View so it can act as a button click handler. It does nothing for non-hosts.
     */
    public void playAgain(View view) {
        if(prefs.getBoolean("sp_cbin_serv",false))
            showSetupDialog();
    }

/**
 * Needs showSetupDialog to have run, because the dialog and pickers are read from its fields.
 * Picker values are rounded to whole numbers and stored as NO_OF_GRIDS and TIME_OUT. Calling
 * savePlayers also rewrites TAB_PLAYERS. For host Ann with Bob, 5 columns and a timeout of 10, the
 * message is "GCB|COLANDTIME|Ann:0|+Ann,1,0,0,1+Bob,0,0,0,1|5|10".
 */
public void setupNext(View view){
    this.setupDialog.dismiss();

    int columns = Math.round(this.columnCountPicker.getValue());
    int timeout = Math.round(this.timeoutPicker.getValue());
    this.prefsEditor.putInt("NO_OF_GRIDS", columns);
    this.prefsEditor.putInt("TIME_OUT", timeout);
    this.prefsEditor.commit();
    Intent broadcastIntent = new Intent(getApplicationContext(), Servbg.class);
    broadcastIntent.putExtra("MSG", "GCB|COLANDTIME|" +
                prefs.getString("bngo_plyr_nme_", "NULL") +
                ":0|" + savePlayers(players) + "|" + columns + "|" +
                timeout);
    startService(broadcastIntent);
    }

    /**
     * Draws one row per entry of the shared players list. getItem returns the position rather than
     * the Player.
     */
    public class PlayerAdapter extends BaseAdapter {
        private Context context;
        int paddingpx = (int) getResources().getDimension(R.dimen.et_padding);
        Integer rows = 0;

        public PlayerAdapter(Context context) {
            this.context = context;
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
            rows = 0;
            ViewHolder holder;
            // Recycled rows keep their ViewHolder as a tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutinflater.inflate(R.layout.single_row_player, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Player player = players.get(position);
            // The local player is found by comparing names with bngo_plyr_nme_, so another player
            // with the same name would also be labelled "(You)". An admin who is the local player
            // shows both suffixes.
            String name = player.isAdmin() ? player.getName() + "(Admin)" : player.getName();

            if (player.getName().equals(prefs.getString("bngo_plyr_nme_", "")))
                name = name + " (You)";

            holder.nameView.setText(name);
            convertView.setBackgroundResource(R.drawable.lv_back);
            holder.avatarView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_user, R.color.text, iconSize));
            holder.nameView.setTextColor(Color.parseColor("#FF666666"));
            holder.scoreView.setText(String.valueOf(player.getStars()));


            // Uses the same threshold as refreshPlayers, so the green stars match the players
            // counted toward a tie.
            if (player.getStars() >= gridCount) {
                holder.starView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star, R.color.green_1, iconSize));
            } else {
                holder.starView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_star, R.color.red_1, iconSize));
            }


            return convertView;
        }

        /**
         * Caches the four child views of a row layout, so scrolling does not repeat the lookups.
         */
        class ViewHolder {
            ImageView avatarView;
            ImageView starView;
            TextView nameView, scoreView;

            public ViewHolder(View view) {
                avatarView = (ImageView) view.findViewById(R.id.iv_icon_mgame);
                starView = (ImageView) view.findViewById(R.id.iv_option_mgame);
                nameView = (TextView) view.findViewById(R.id.tv_singlerow_mgame);
                scoreView = (TextView) view.findViewById(R.id.tv_singlerow_stars_mgame);
            }

        }
    }
}

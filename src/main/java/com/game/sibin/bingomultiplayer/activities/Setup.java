/*
 * Shows the players gathered for a new game and, on the device whose sp_cbin_serv flag is set,
 * lets that user close the group and move on to Configr. The player list is reloaded from
 * GameDataStore into a shared list that the inner adapter renders. Broadcasts relayed by the
 * Servbg service drive the screen: join or leave notices reload the list, and POSITION notices
 * either end this screen or jump to Configr. The shared preferences keys CURRENT_POSITION and
 * SETUP_ACTIVE record which screen is current. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts are handled only while the screen is in the foreground.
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.services.Servbg;

import java.util.ArrayList;
import java.util.List;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class Setup extends AppCompatActivity {
    /**
     * Built once in onCreate and registered only between onResume and onPause.
     */
    private BroadcastReceiver receiver;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    GameDataStore database;
    ListView playerList;
    PlayerAdapter adapter;
    LinearLayout groupMessageLayout;
    LinearLayout setupLayout;

    /**
     * The adapter reads this same list, so it should change only through refreshPlayers, which
     * hands it to the database and then notifies the adapter.
     */
    List<Player> players = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_n);

        prefs = getSharedPreferences("binfo_game_sp_cbin", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Position 4 is the value onResume treats as already being on this screen. commit writes
        // synchronously, so the value is stored before anything else reads it.
        prefsEditor.putInt("CURRENT_POSITION", 4);
        prefsEditor.commit();

        getSupportActionBar().setTitle(" Setting up Game");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_arrow_left).colorRes(R.color.ab_item).actionBarSize());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playerList = (ListView) findViewById(R.id.lv_create_group);
        groupMessageLayout = (LinearLayout) findViewById(R.id.ll_cgroup_msg);
        setupLayout = (LinearLayout) findViewById(R.id.ll_setup_screen);


        database = new GameDataStore(getApplicationContext());

        adapter = new PlayerAdapter(getApplicationContext());
        playerList.setAdapter(adapter);

        // Marks the screen as showing; onStop sets it back to false and onResume sets it true
        // again.
        prefsEditor.putBoolean("SETUP_ACTIVE", true);
        prefsEditor.commit();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The message arrives as the MSG string extra of the broadcast.
                Bundle b = intent.getExtras();
                String msg = b.getString("MSG");
                Log.i("SETUP_BR", msg);

                if (msg.startsWith("POSITION:")) {
                    // Removing the prefix and trimming turns "POSITION: 5" into "5". Position 1
                    // means the admin rejected this player, so Servbg is sent STOP and the screen
                    // closes. Position 5 opens Configr. Any other number is ignored.
                    msg = msg.replace("POSITION:", "").trim();
                    if (msg.equals("1")) {
                        Toast.makeText(getApplicationContext(), "Sorry\nYou were rejected by Admin", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(Setup.this, Servbg.class);
                        it.putExtra("MSG", "STOP");
                        startService(it);
                        finish();
                    } else if (msg.equals("5")) {
                        Intent it = new Intent(Setup.this, Configr.class);
                        startActivity(it);
                        finish();
                    }
                } else {
                    // Of the non-position messages, only join and leave notices are acted on. The
                    // shake draws attention to the message area, and the list is reloaded to show
                    // the new membership.
                    if (msg.equals("CONNECTED") || msg.equals("DISCONNECTED")) {
                        YoYo.with(Techniques.Shake).duration(1000L).interpolate(new AccelerateDecelerateInterpolator()).withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }
                        }).playOn(groupMessageLayout);

                        refreshPlayers();
                    }
                }
            }
        };

        // The first load happens here, before the receiver is registered in onResume.
        refreshPlayers();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // This flag also gates the next menu in onCreateOptionsMenu, so only a device with it set
        // is offered the two routes into closeGroup.
        if (prefs.getBoolean("sp_cbin_serv", false)) {
            setupLayout.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (prefs.getBoolean("sp_cbin_serv", false)) {
            getMenuInflater().inflate(R.menu.menu_next, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // Stops the background service and leaves the setup screen when the Up arrow is
            // pressed.
            Intent it = new Intent(getApplicationContext(), Servbg.class);
            it.putExtra("MSG", "GCB|STOP:|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":0|STOP|STOP|STOP");
            stopService(it);

            finish();
        } else if (item.getItemId() == R.id.menu_next) {
            closeGroup();
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeGroup() {
        // The grid count 5 and timeout 10 are stored locally and repeated as the last two fields
        // of the message, so both places must change together.
        prefsEditor.putInt("NO_OF_GRIDS", 5);
        prefsEditor.putInt("TIME_OUT", 10);
        prefsEditor.commit();

        Intent it = new Intent(this, Servbg.class);
        // The message reads "CB|COLANDTIME|<own name>:0|<players>|5|10". savePlayers runs while
        // the string is built, so TAB_PLAYERS is rewritten before the service receives the list.
        it.putExtra("MSG", "CB|COLANDTIME|" +
                prefs.getString("bngo_plyr_nme_", "NULL") + ":0|" +
                savePlayers(players) + "|" +
                5 + "|" +
                10);

        startService(it);

        it = new Intent(this, Configr.class);
        startActivity(it);
        finish();
    }

    // Rewrites TAB_PLAYERS with the active players and returns them in message form
    public String savePlayers(List<Player> players) {

        // Each active player adds "+name,admin,0,0,1". For an active admin Ann and an active Bob
        // the result is "+Ann,1,0,0,1+Bob,0,0,0,1". Inactive players are skipped, and the result
        // stays empty when no player is active.
        String plyrCols = "";
        // Clearing the table first leaves it holding only the players in this list.
        String sql = "DELETE FROM TAB_PLAYERS;";
        database.execute(sql);
        sql = "INSERT INTO TAB_PLAYERS ";
        int sno = 1;
        for (Player p : players) {
            if (p.isActive()) {
                String isAdmin = (p.isAdmin() ? "1" : "0");
                plyrCols = plyrCols + "+" +
                        p.getName() + "," +
                        isAdmin + "," +
                        "0,0,1";

                // quotes in a name are doubled so they stay inside the SQL literal
                String sqlName = p.getName().replace("'", "''");
                // The first row names the columns with aliases, and each later row is appended
                // with UNION SELECT, so every row goes in with one INSERT. UNION drops identical
                // rows, so two active players with the same name and admin flag end up as a single
                // row.
                if (sno == 1) {

                    sql = sql + "SELECT " +
                            "'" + sqlName + "' AS 'PLAYER_DB',"
                            + "'" + isAdmin + "' AS 'sp_cbin_serv',"
                            + "'0' AS 'CONFIGURED',"
                            + "'0' AS 'STARS',"
                            + "'1' AS 'ACTIVE' ";
                } else {
                    sql = sql + " UNION SELECT "
                            + "'" + sqlName + "',"
                            + "'" + isAdmin + "',"
                            + "'0',"
                            + "'0',"
                            + "'1'";
                }
                sno++;
            }
        }
        sql = sql + ";";
        database.execute(sql);
        return plyrCols;
    }

    /**
     * Repeats the steps of closeGroup(), in a form that takes a View argument.
     */
    public void closeGroup(View view) {
        prefsEditor.putInt("NO_OF_GRIDS", 5);
        prefsEditor.putInt("TIME_OUT", 10);
        prefsEditor.commit();

        Intent it = new Intent(this, Servbg.class);
        it.putExtra("MSG", "CB|COLANDTIME|" +
                prefs.getString("bngo_plyr_nme_", "NULL") + ":0|" +
                savePlayers(players) + "|" +
                5 + "|" +
                10);

        startService(it);

        it = new Intent(this, Configr.class);
        startActivity(it);
        finish();
    }

    public void refreshPlayers() {
        // Reloads the shared list and then tells the adapter to redraw from it.
        database.loadPlayers(0, players);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume. Both calls sit in the same pause and resume pair,
        // so the receiver is never left registered.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Chooses the screen from CURRENT_POSITION, which defaults to 1 when unset. Position 1
        // closes this screen, 4 keeps it, and 5 replaces it with Configr. Other values leave the
        // screen as it is.
        int pos = prefs.getInt("CURRENT_POSITION", 1);
        if (pos == 1) finish();
        else if (pos == 4) {
            // already on the setup screen
        } else if (pos == 5) {
            startActivity(new Intent(this, Configr.class));
            finish();
        }

        // Receives only broadcasts whose action is com.bingowifi.cbn.DISPLAY_MESSAGE.
        registerReceiver(receiver, new IntentFilter("com.bingowifi.cbn.DISPLAY_MESSAGE"));
        super.onResume();

        refreshPlayers();
        prefsEditor.putBoolean("SETUP_ACTIVE", true);
        prefsEditor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        prefsEditor.putBoolean("SETUP_ACTIVE", false);
        prefsEditor.commit();
    }


    public class PlayerAdapter extends BaseAdapter {
        /**
         * Icon size in pixels, read from a dimension resource once per adapter.
         */
        int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
        Context context;

        class ViewHolder {
            ImageView avatar;
            ImageView statusIcon;
            TextView nameLabel;

            public ViewHolder(View v) {
                avatar = (ImageView) v.findViewById(R.id.iv_icon);
                statusIcon = (ImageView) v.findViewById(R.id.iv_option);
                nameLabel = (TextView) v.findViewById(R.id.tv_singlerow);
            }
        }

        public PlayerAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Player. Callers get the player from players.get
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses a recycled row and its ViewHolder when one is available, so findViewById runs
            // only for newly inflated rows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.single_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Player player = players.get(position);
            String playerName;
            // An admin named Ann who is also the local player is labelled "Ann(Admin) (You)".
            if (player.isAdmin()) playerName = player.getName() + "(Admin)";
            else playerName = player.getName();

            // The local player is matched by name against bngo_plyr_nme_, which defaults to an
            // empty string when unset.
            if (player.getName().equals(prefs.getString("bngo_plyr_nme_", "")))
                playerName = playerName + " (You)";
            holder.nameLabel.setText(playerName);

            convertView.setBackgroundResource(R.drawable.lv_back);
            holder.avatar.setImageDrawable(iconDrawable(Iconify.IconValue.fa_user, R.color.text, iconSize));

            holder.nameLabel.setTextColor((Color.parseColor("#FF666666")));
            // Active players get a green check and inactive players a red cross.
            if (player.isActive()) {
                holder.statusIcon.setImageDrawable(iconDrawable(Iconify.IconValue.fa_check, R.color.green_1, iconSize));
            } else {
                holder.statusIcon.setImageDrawable(iconDrawable(Iconify.IconValue.fa_times, R.color.red_1, iconSize));
            }
            return convertView;
        }
    }

    /**
     * Builds an Iconify icon tinted with a color resource at an exact pixel size. The adapter uses
     * it for both row icons.
     */
    private Drawable iconDrawable(Iconify.IconValue icon, int color, int size) {
        return new IconDrawable(this, icon)
                .colorRes(color)
                .sizePx(size);
    }
}

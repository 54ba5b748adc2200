/*
 * This is the welcome screen. It takes a player name and sends the player to hosting a group,
 * joining one, a single-player setup, or a leaderboard. Typing in the name field restyles the
 * three mode buttons. cGroup, jGroup and singlePlayer save the name and mode flags through one
 * shared-preferences editor. Hosting and single play open a setup dialog, and setupNext saves its
 * picker values before starting the next screen. The local database is cleared on create and again
 * before hosting or joining. onResume stops a flagged background service or else switches off an
 * enabled wifi hotspot.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.wifi.HotspotManager;
import com.game.sibin.bingomultiplayer.numberpicker.ClickNumberPickerView;
import com.game.sibin.bingomultiplayer.services.Servbg;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class Welcome extends AppCompatActivity {
    /**
     * onRequestPermissionsResult reads grant results by position in this array, so index 0 is
     * READ_PHONE_STATE and index 2 is CHANGE_NETWORK_STATE; reordering it changes what those
     * checks mean.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The group, join and single buttons are disabled together in jGroup and enabled together in
     * onResume. The trophy button is styled separately and never disabled.
     */
    IconButton groupButton, joinButton, singleButton, facebookButton;
    EditText editTextName;
    HotspotManager wifiHelper;
    GameDataStore networkHelper;
    BingoDatabase database;
    AlertDialog setupDialog;
    /**
     * Each showSetupDialog call creates these pickers anew. setupNext reads them, so it only works
     * once the dialog has been shown at least once.
     */
    ClickNumberPickerView cnpColumnCount, cnpTimeOut;
    Button btnSetup;
    TextView tvTimeOut, tvColumns, tvHead;

    SharedPreferences preferences;
    /**
     * One editor is reused by every method here, and each batch of puts ends in a synchronous
     * commit.
     */
    SharedPreferences.Editor editor;
    String app_id = "";
    boolean isRunning = true;
    public android.net.wifi.WifiConfiguration conf = null;

    private Intent buildStoreIntent(String baseUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", baseUrl,
                        "com.game.example.bingomultiplayer")));
        // Open the store page in a separate task that is not kept in history
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // FLAG_ACTIVITY_NEW_DOCUMENT exists from API 21, so older releases get
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * The _6sdp dimension is in pixels as a float, and the int cast drops any fraction.
     */
    private Drawable buildIcon(Iconify.IconValue icon, int color) {

        return new IconDrawable(this, icon)
                .colorRes(color)
                .sizePx((int) getResources().getDimension(R.dimen._6sdp));
    }

    /**
     * Colours the glyph with the given colour resource and sizes it to the action bar height.
     */
    private Drawable buildSizedIcon(Iconify.IconValue icon, int color, int size) {

        return new IconDrawable(this, icon)
                .colorRes(color)
                .actionBarSize();
    }

    private boolean needsRuntimePermissions() {
        // Above LOLLIPOP_MR1 (22) means API 23 and later, where dangerous permissions are granted
        // at runtime.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Only READ_PHONE_STATE and ACCESS_COARSE_LOCATION are checked. If either is missing, the
     * whole PERMISSIONS array is requested with code 10, which onRequestPermissionsResult handles.
     */
    public void checkPermissions(final Activity context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int status = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int status4 = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (status != PackageManager.PERMISSION_GRANTED || status4 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, 10);
            }
        }
    }

    /**
     * Type 1 opens CreateG and any other value opens JoinG. The activity is started from the
     * listener's onAnimationEnd, not right away.
     */
    public void openActivityAnimated(View v, final int type) {
        // The Swing effect lasts 100 ms, so the next screen opens about a tenth of a second after
        // the tap.
        YoYo.with(Techniques.Swing)
                .duration(100L)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // setupNext passes 1 for hosting and jGroup passes 2 for joining.
                        if (type == 1) {
                            startActivity(new Intent(Welcome.this, CreateG.class));
                        } else {
                            startActivity(new Intent(Welcome.this, JoinG.class));
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                }).playOn(v);
    }

    /**
     * This is the hosting path. A name made only of spaces trims to empty and gets the error
     * feedback. A valid name resets the database, stores the player row and mode flags, then opens
     * the setup dialog, and setupNext starts CreateG from there.
     */
    public void cGroup(View v) {
        String playerName = editTextName.getText().toString().trim();
        if (playerName.length() != 0) {
            database.open();
            database.clearAll();
            // sqlEscapeString quotes the name and doubles any apostrophe, so O'Neil is inserted as
            // 'O''Neil' and cannot end the literal early.
            database.execute("INSERT INTO TAB_PLAYERS VALUES(" + DatabaseUtils.sqlEscapeString(playerName) + ",'1','0','0','0');");
            database.close();
            networkHelper.hideKeyboard(editTextName);
            editor.putString("bngo_plyr_nme_", playerName);
            // sp_cbin_serv is true when hosting and false when joining.
            editor.putBoolean("sp_cbin_serv", true);
            // Clearing IS_SINGLE makes setupNext take the animated CreateG path rather than
            // opening Configr.
            editor.putBoolean("IS_SINGLE", false);
            editor.commit();
            showSetupDialog();
        } else {
            // The error background stays until the next edit, when the TextWatcher sets a neutral
            // or success background.
            editTextName.setBackgroundResource(R.drawable.et_error);
            YoYo.with(Techniques.Wobble)
                    .duration(1000L)
                    .playOn(editTextName);
            Toast.makeText(getApplicationContext(), "Enter player name to continue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the setup dialog, then opens a fixed external web page in whatever app handles
     * VIEW for it.
     */
    public void exitDialog(View v) {
        setupDialog.dismiss();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.profile")));
    }

    /**
     * From API 23, opens the system screen for this package's write-settings access with request
     * code 200. onActivityResult only forwards to super, so the outcome is not checked here.
     */
    public void requestWriteSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:com.game.example.bingomultiplayer")), 200);
                }
            }
        } catch (Exception ex) {

        }
    }

    public void facebookLogin() {
    }

    /**
     * This is the joining path. It clears the database without inserting a player row. Disabling
     * the mode buttons blocks a second tap during the 100 ms animation, and onResume enables them
     * again.
     */
    public void jGroup(View v) {
        String playerName = editTextName.getText().toString().trim();
        if (playerName.length() != 0) {
            database.open();
            database.clearAll();
            database.close();
            networkHelper.hideKeyboard(editTextName);
            groupButton.setEnabled(false);
            joinButton.setEnabled(false);
            singleButton.setEnabled(false);
            editor.putString("bngo_plyr_nme_", playerName);
            editor.putBoolean("sp_cbin_serv", false);
            editor.putBoolean("IS_SINGLE", false);
            editor.commit();
            openActivityAnimated(v, 2);
        } else {
            editTextName.setBackgroundResource(R.drawable.et_error);
            YoYo.with(Techniques.Wobble)
                    .duration(1000L)
                    .playOn(editTextName);
            Toast.makeText(getApplicationContext(), "Enter player name to continue", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a fresh dialog on every call. The pickers always start at 5 columns and a timeout of
     * 10, so an earlier choice is not kept.
     */
    public void showSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Welcome.this);
        builder.setCancelable(true);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_setup, (ViewGroup) findViewById(R.id.Linearre));
        cnpColumnCount = (ClickNumberPickerView) view.findViewById(R.id.cnpColumnCount);
        cnpTimeOut = (ClickNumberPickerView) view.findViewById(R.id.cnpTimeOut);
        cnpColumnCount.setPickerValue(5.0F);
        cnpTimeOut.setPickerValue(10.0F);
        btnSetup = (Button) view.findViewById(R.id.but_wel_setup);
        tvColumns = (TextView) view.findViewById(R.id.tv_coloumns_setup);
        tvTimeOut = (TextView) view.findViewById(R.id.tv_timeout_setup);
        btnSetup.setCompoundDrawablesWithIntrinsicBounds(buildSizedIcon(Iconify.IconValue.fa_check, R.color.ab_item, 3), null, null, null);
        tvColumns.setCompoundDrawablesWithIntrinsicBounds(buildSizedIcon(Iconify.IconValue.fa_table, R.color.ab_item, 3), null, null, null);
        tvTimeOut.setCompoundDrawablesWithIntrinsicBounds(buildSizedIcon(Iconify.IconValue.fa_clock_o, R.color.ab_item, 3), null, null, null);
        builder.setView(view);
        setupDialog = builder.create();
        setupDialog.show();
        // Keeps the soft keyboard from popping up over the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void requestPermissionsIfNeeded() {
        if (needsRuntimePermissions()) {
            checkPermissions(this);
        }
    }

    public void openPlayStore() {
        try {
            startActivity(buildStoreIntent("market://details"));
        } catch (ActivityNotFoundException anfe) {
            startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
        }
    }

    /**
     * Produces the same web address that openPlayStore uses as its fallback.
     */
    public String getShareUrl() {
        return String.format("%s?id=%s", "https://play.google.com/store/apps/details",
                "com.game.example.bingomultiplayer");

    }

    /**
     * Shares a plain-text message with the store link through a chooser. Any failure to start it
     * is caught and ignored.
     */
    public void shareApp() {
        try {
            String url = getShareUrl();
            Log.d("BINGO_TAG", url);
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bingo Multiplayer");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "\nCheckout this awesome multiplayer game\n\n" + url + " \n\n");
            startActivity(Intent.createChooser(i, "Choose"));
        } catch (Exception e) {

        }
    }

    /**
     * The write-settings request (code 200) returns here, but nothing beyond super is done with
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CURRENT_POSITION is reset to 1 on every create.
        preferences = getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("CURRENT_POSITION", 1);
        editor.commit();
        setContentView(R.layout.activity_wel);
        requestPermissionsIfNeeded();
        editTextName = (EditText) findViewById(R.id.et_player_name);
        groupButton = (IconButton) findViewById(R.id.button1);
        joinButton = (IconButton) findViewById(R.id.button2);
        singleButton = (IconButton) findViewById(R.id.button1_2);
        facebookButton = (IconButton) findViewById(R.id.button_fb);
        tvHead = (TextView) findViewById(R.id.textView1_bingo_head);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" BingoMultiPlayer");
        getSupportActionBar().setHomeAsUpIndicator(new IconDrawable(this, Iconify.IconValue.fa_th).colorRes(R.color.ab_item).actionBarSize());
        groupButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_group, R.color.black), null, null);
        joinButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_exchange, R.color.black), null, null);
        singleButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_user, R.color.black), null, null);
        facebookButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_trophy, R.color.ab_item), null, null);
        facebookButton.setTextColor(getResources().getColor(R.color.ab_item));
        // These dimensions are only logged and not applied to any view.
        int size = (int) getResources().getDimension(R.dimen.button_text_size);
        int h = (int) getResources().getDimension(R.dimen.button_size);
        Log.i("BTNTXTSIZE", String.valueOf(size));
        Log.i("BTNSIZE", String.valueOf(h));
        YoYo.with(Techniques.BounceInDown)
                .duration(1200L)
                .playOn(groupButton);
        YoYo.with(Techniques.BounceInDown)
                .duration(1200L)
                .playOn(joinButton);
        YoYo.with(Techniques.BounceInDown)
                .duration(1200L)
                .playOn(singleButton);
        // The watcher is registered before the saved name is put into the field. That setText call
        // fires it once, so a stored name shows the buttons as active right at startup.
        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String playerName = editTextName.getText().toString().trim();
                // For an empty trimmed name, this restores grey text, inactive backgrounds, black
                // icons and a neutral field. It replays StandUp on each such edit, for example
                // while deleting trailing spaces.
                if (playerName.equals("")) {
                    groupButton.setTextColor(Color.parseColor("#FF666666"));
                    joinButton.setTextColor(Color.parseColor("#FF666666"));
                    singleButton.setTextColor(Color.parseColor("#FF666666"));
                    groupButton.setBackgroundResource(R.drawable.cir_bak);
                    joinButton.setBackgroundResource(R.drawable.cir_bak);
                    singleButton.setBackgroundResource(R.drawable.cir_bak);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_group, R.color.black), null, null);
                    joinButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_exchange, R.color.black), null, null);
                    singleButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_user, R.color.black), null, null);
                    YoYo.with(Techniques.StandUp)
                            .duration(1200L)
                            .playOn(groupButton);
                    YoYo.with(Techniques.StandUp)
                            .duration(1200L)
                            .playOn(joinButton);
                    YoYo.with(Techniques.StandUp)
                            .duration(1200L)
                            .playOn(singleButton);
                    editTextName.setBackgroundResource(R.drawable.back);
                } else {
                    groupButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                    joinButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                    singleButton.setTextColor(Color.parseColor("#FFFFFFFF"));
                    groupButton.setBackgroundResource(R.drawable.cir_bak_active);
                    joinButton.setBackgroundResource(R.drawable.cir_bak_active);
                    singleButton.setBackgroundResource(R.drawable.cir_bak_active);
                    groupButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_group, R.color.ab_item), null, null);
                    joinButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_exchange, R.color.ab_item), null, null);
                    singleButton.setCompoundDrawablesWithIntrinsicBounds(null, buildIcon(Iconify.IconValue.fa_user, R.color.ab_item), null, null);
                    editTextName.setBackgroundResource(R.drawable.et_success);
                }
            }
        });
        // cGroup, jGroup and the login handlers use these helpers, so they must exist before any
        // button can be tapped.
        networkHelper = new GameDataStore(getApplicationContext());
        database = new BingoDatabase(getApplicationContext());
        database.open();
        // The database is emptied on every create, so no players from an earlier session survive a
        // return to this screen.
        database.clearAll();
        database.close();
        app_id = getString(R.string.app_id);
        // F_NAME is filled by onFbloginDup, which stores "player" there.
        editTextName.setText(preferences.getString("F_NAME", ""));
        wifiHelper = new HotspotManager(getApplicationContext());
        // The hotspot configuration is read once here. onResume reads its own copy each time.
        conf = wifiHelper.getWifiApConfiguration();
        // This runs once per screen, so a player who comes back from the settings screen without
        // granting is not sent there again. On API 23 and later it opens only while write access
        // is still missing.
        requestWriteSettings();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rate_share, menu);
        return true;
    }

    /**
     * Needs a network. When the F_ID boolean is true it opens the leaderboard; otherwise it calls
     * facebookLogin.
     */
    public void onFblogin(View v) {
        if (networkHelper.isNetworkAvailable()) {
            if (!(preferences.getBoolean("F_ID", false))) {
                facebookLogin();
            } else {
                startActivity(new Intent(Welcome.this, Leader.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toast only warns. Execution carries on to store the login values and open the
     * leaderboard even without a network.
     */
    public void onFbloginDup(View v) {
        if (!networkHelper.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
        editor.putString("F_ID", "545466");
        // Both puts use key F_ID in the same edit, and the later boolean replaces the string, so
        // F_ID is stored as true and onFblogin later goes straight to the leaderboard.
        editor.putBoolean("F_ID", true);
        editor.putString("F_NAME", "player");
        editor.commit();
        startActivity(new Intent(Welcome.this, Leader.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After share or rate is handled, the item still falls through to super, whose result is
        // returned.
        if (item.getItemId() == R.id.menu_share) {
            shareApp();
        } else if (item.getItemId() == (R.id.menu_rate)) {
            openPlayStore();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //permissions could be empty if the process was cancelled
        switch (requestCode) {
            // Fewer results than requested, such as the empty array from a cancelled dialog, skip
            // the checks so the indexing below stays in bounds.
            case 10: {
                if (grantResults.length < PERMISSIONS.length) {
                    break;
                }
                // Index 0 is READ_PHONE_STATE and index 2 is CHANGE_NETWORK_STATE, following the
                // PERMISSIONS order.
                boolean status1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean status2 = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                Log.e("status", " " + status1);
                if (status2) {
                }


                break;
            }
            default: {
                //for all other requests, finish the app
                finish();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YoYo.with(Techniques.DropOut)
                .duration(1200L)
                .playOn(tvHead);
        if (preferences.getBoolean("IS_SERVICE_RUNNING", false)) {
            stopService(new Intent(Welcome.this, Servbg.class));
        } else {
            HotspotManager hotspot = new HotspotManager(getApplicationContext());
            // The current hotspot configuration is passed back unchanged with false, so only the
            // on/off state changes.
            WifiConfiguration conf = hotspot.getWifiApConfiguration();
            if (hotspot.isWifiApEnabled()) {
                hotspot.setWifiApEnabled(conf, false);
            }
        }
        groupButton.setEnabled(true);
        joinButton.setEnabled(true);
        singleButton.setEnabled(true);

    }

    /**
     * Math.round turns the float picker values into ints, so 5.4 is saved as 5 and 5.5 as 6. Both
     * values are committed before either next screen starts.
     */
    public void setupNext(View v) {
        setupDialog.dismiss();
        editor.putInt("NO_OF_GRIDS", Math.round(cnpColumnCount.getValue()));
        editor.putInt("TIME_OUT", Math.round(cnpTimeOut.getValue()));
        editor.commit();
        // singlePlayer sets IS_SINGLE to true and cGroup sets it to false, so this flag decides
        // between Configr and the hosting screen.
        if (preferences.getBoolean("IS_SINGLE", false)) {
            startActivity(new Intent(Welcome.this, Configr.class));
        } else {
            String playerName = editTextName.getText().toString().trim();
            // The name is checked again before hosting, and nothing opens if it is empty.
            if (playerName.length() != 0) {
                openActivityAnimated(v, 1);
            }
        }
    }

    /**
     * Unlike the group paths, this needs no player name and leaves the database and stored name as
     * they are.
     */
    public void singlePlayer(View v) {
        editor.putBoolean("IS_SINGLE", true);
        editor.commit();
        showSetupDialog();
    }
}

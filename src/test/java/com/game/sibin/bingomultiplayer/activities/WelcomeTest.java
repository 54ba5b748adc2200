/*
 * Checks the Welcome screen: opening it from MainActivity with permissions granted, the
 * write-settings request, name checks and the button looks they drive, the setup dialog's number
 * pickers and the prefs they store, and the Create, Join, leaderboard and menu paths. HostTest
 * reuses welcome, type, picker and press to reach CreateG. Several paths open the next activity
 * only after a delay, so tests idle for 2000 ms before looking for it.
 */
package com.game.sibin.bingomultiplayer.activities;

import static com.game.sibin.bingomultiplayer.Phone.idle;
import static com.game.sibin.bingomultiplayer.Phone.next;
import static com.game.sibin.bingomultiplayer.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.IconButton;

import com.game.sibin.bingomultiplayer.MainActivity;
import com.game.sibin.bingomultiplayer.Phone;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.numberpicker.ClickNumberPickerView;
import com.game.sibin.bingomultiplayer.services.Servbg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Opens Welcome from the launcher, the player having granted what it asks for. */
    static Welcome welcome() {
        // These permissions are granted before MainActivity starts, so Welcome is reached without
        // a permission prompt.
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_SETTINGS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return next(main, Welcome.class);
    }

    static void type(Welcome w, String name) {
        ((EditText) w.findViewById(R.id.et_player_name)).setText(name);
    }

    static int background(android.view.View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void startOpensWelcome() {
        Welcome w = welcome();
        assertEquals(" BingoMultiPlayer", w.getActionBar().getTitle());
        assertEquals(1, prefs().getInt("CURRENT_POSITION", 0));
        assertEquals("com.game.example.bingomultiplayer", w.getPackageName());
        // With the write-settings app-op set to errored, requestWriteSettings opens a screen for
        // the package URI. A freshly started Welcome does the same, but pausing and resuming it
        // does not ask again.
        shadowOf(w.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), w.getPackageName(), AppOpsManager.MODE_ERRORED);
        w.requestWriteSettings();
        assertEquals("package:" + w.getPackageName(), shadowOf(w).getNextStartedActivity().getDataString());
        ActivityController<Welcome> again = Robolectric.buildActivity(Welcome.class).setup();
        assertEquals("package:" + w.getPackageName(), shadowOf(again.get()).getNextStartedActivity().getDataString());
        again.pause().resume();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrBlankNameGoesNowhereAndANameActivatesTheButtons() {
        Welcome w = welcome();
        // Both an empty name and one of spaces are refused by Create and Join alike. Neither a
        // dialog nor an activity follows, even after the delay.
        for (String name : new String[] {"", "   "}) {
            type(w, name);
            w.findViewById(R.id.button1).performClick();
            w.findViewById(R.id.button2).performClick();
            assertEquals("Enter player name to continue", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.et_error, background(w.findViewById(R.id.et_player_name)));
            idle(2000);
            assertNull(shadowOf(w).getNextStartedActivity());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        IconButton create = w.findViewById(R.id.button1);
        assertEquals(R.drawable.cir_bak, background(create));
        // Typing a name switches the Create button to its active background with white text, and
        // the name field to its success background.
        type(w, "Sam");
        assertEquals(R.drawable.cir_bak_active, background(create));
        assertEquals(0xFFFFFFFF, create.getCurrentTextColor());
        assertEquals(R.drawable.et_success, background(w.findViewById(R.id.et_player_name)));
    }

    static ClickNumberPickerView picker(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Presses a picker's minus (-1) or plus (+1) control. */
    static void press(ClickNumberPickerView picker, int step, int times) {
        // Child 0 of the picker is the minus control and child 2 the plus one.
        for (int i = 0; i < times; i++) picker.getChildAt(step < 0 ? 0 : 2).performClick();
    }

    @Test
    public void setupDialogStoresColumnsAndTimeOutAndGoesOn() {
        Welcome w = welcome();
        w.findViewById(R.id.button1_2).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ClickNumberPickerView columns = picker(dialog, R.id.cnpColumnCount);
        ClickNumberPickerView timeOut = picker(dialog, R.id.cnpTimeOut);
        // The defaults are 5 columns and a time out of 10.
        assertEquals(5f, columns.getValue(), 0);
        assertEquals(10f, timeOut.getValue(), 0);
        press(columns, -1, 5);
        // Five presses down stop at 3, the least number of columns, and nine presses up stop at 9.
        // Two more down leave the 7 that is stored.
        assertEquals(3f, columns.getValue(), 0);
        press(columns, +1, 9);
        assertEquals(9f, columns.getValue(), 0);
        press(columns, -1, 2);
        press(timeOut, +1, 60);
        // Sixty presses up from 10 stop at 60.
        assertEquals(60f, timeOut.getValue(), 0);
        dialog.findViewById(R.id.but_wel_setup).performClick();
        assertEquals(7, prefs().getInt("NO_OF_GRIDS", 0));
        assertEquals(60, prefs().getInt("TIME_OUT", 0));
        next(w, Configr.class);

        type(w, "Sam");
        w.findViewById(R.id.button1).performClick();
        // Create with a name sets sp_cbin_serv before its dialog opens. After the delay, the
        // dialog's button leads to CreateG.
        assertTrue(prefs().getBoolean("sp_cbin_serv", false));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_wel_setup).performClick();
        idle(2000);
        next(w, CreateG.class);
    }

    @Test
    public void joinSwingsThenOpensJoinGroup() {
        Welcome w = welcome();
        type(w, "Ann");
        w.findViewById(R.id.button2).performClick();
        // Join stores the typed name under bngo_plyr_nme_ at once, and JoinG opens after the
        // delay.
        assertEquals("Ann", prefs().getString("bngo_plyr_nme_", ""));
        idle(2000);
        next(w, JoinG.class);
    }

    @Test
    public void leaderboardOpensLeaderAndSaysWhenOffline() {
        Welcome w = welcome();
        ConnectivityManager cm = w.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        w.findViewById(R.id.button_fb).performClick();
        // With no active network a toast is shown, yet Leader still opens. It opens again when
        // onFblogin is called with a connected network.
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        next(w, Leader.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        w.onFblogin(null);
        next(w, Leader.class);
    }

    @Test
    public void menusShareRateAndComingBackStopsTheService() {
        Welcome w = welcome();
        shadowOf(w).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share opens a chooser whose text holds the store link for this package. Rate opens a
        // market URI.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + w.getPackageName()));
        shadowOf(w).clickMenuItem(R.id.menu_rate);
        assertTrue(shadowOf(w).getNextStartedActivity().getData().toString().startsWith("market://details?id="));

        Setup setup = Phone.start(Setup.class);
        // Leaving Setup through home finishes it and stops Servbg.
        shadowOf(setup).clickMenuItem(android.R.id.home);
        assertTrue(setup.isFinishing());
        assertEquals(Servbg.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());

        // A Welcome started while IS_SERVICE_RUNNING is true stops Servbg as well.
        prefs().edit().putBoolean("IS_SERVICE_RUNNING", true).commit();
        Robolectric.buildActivity(Welcome.class).setup();
        assertEquals(Servbg.class.getName(), shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }
}

package com.game.sibin.bingomultiplayer.activities;

import static com.game.sibin.bingomultiplayer.Phone.app;
import static com.game.sibin.bingomultiplayer.Phone.follow;
import static com.game.sibin.bingomultiplayer.Phone.idle;
import static com.game.sibin.bingomultiplayer.Phone.next;
import static com.game.sibin.bingomultiplayer.Phone.prefs;
import static com.game.sibin.bingomultiplayer.Phone.rows;
import static com.game.sibin.bingomultiplayer.Phone.text;
import static com.game.sibin.bingomultiplayer.Phone.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.game.sibin.bingomultiplayer.Peer;
import com.game.sibin.bingomultiplayer.Phone;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.Player;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** A joining phone, with a plain WebSocket peer on 127.0.0.1 standing for the host's phone. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    static final String PLAYERS = "+Sam,1,0,0,1+Ann,0,0,0,1";
    final Phone phone = new Phone();
    Peer host;

    @Before
    public void hostUp() throws Exception {
        // A static call that clears animations a previous test may have left running in the same
        // process.
        ValueAnimator.clearAllAnimations();
        // The host must be listening before the app dials it; the saved SERVER_HOST points the app
        // at it.
        host = Peer.host();
        prefs().edit().putString("SERVER_HOST", "127.0.0.1").commit();
    }

    @After
    public void hangUp() throws Exception {
        // moveTimer is reached through the class, so it outlives the MGame screen; it is cancelled
        // here before the service and the host go.
        MGame.moveTimer.cancel();
        phone.stop();
        host.close();
    }

    /** Welcome, Join as Ann: the radio finds two groups, Ann joins Sam's and Wi-Fi comes up. */
    JoinG joinGroup() throws Exception {
        Welcome w = WelcomeTest.welcome();
        WelcomeTest.type(w, "Ann");
        w.findViewById(R.id.button2).performClick();
        // Gives delayed work on Welcome time to start JoinG before next looks for it.
        idle(2000);
        JoinG j = next(w, JoinG.class);
        shadowOf(j.wifiManager).setScanResults(asList(
                ShadowScanResult.newInstance("BINGO!_Sam", "02:00:00:00:00:01", "", -50, 2412),
                ShadowScanResult.newInstance("BINGO!_Bob", "02:00:00:00:00:02", "", -60, 2437)));
        // The list shows each network name without its BINGO!_ part, in scan order, so row 0 is
        // Sam.
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(100);
        assertEquals(asList("Sam", "Bob"), rows(j.groupListView));
        j.groupListView.performItemClick(null, 0, 0);
        assertEquals("Joining Group 'Sam'", text(j.loadingLayout, R.id.tv_join_loading));
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Reporting a connected Wi-Fi network and broadcasting the change is what moves the header
        // from Joining to Joined.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(2000);
        assertEquals("Joined Group 'Sam'", j.headerText.getText().toString());
        // Delivering the screen's intent makes Servbg dial the host and announce Ann.
        phone.deliver();
        assertEquals("CB|NEWPLAYER|Ann:0|CLIENT|Ann", host.expect("CB|NEWPLAYER|"));
        // The host answers with its list and then a separate PLAYERCONNECTED; the wait ends once
        // both players are listed.
        host.send("CB|NEWPLAYER|Ann:0|SERVER|" + PLAYERS + "|Ann");
        host.send("CB|PLAYERCONNECTED|Ann:0|SERVER|" + PLAYERS + "|PLAYERCONNECTED");
        waitFor("the host's list", () -> j.players.size() == 2);
        return j;
    }

    @Test
    public void joinGroupShowsTheHostsListAndSelectionAndFollowsTheHostToSetup() throws Exception {
        JoinG j = joinGroup();
        assertEquals(asList("Sam(Admin)", "Ann (You)"), rows(j.playerListView));
        assertEquals(View.VISIBLE, j.mainLayout.getVisibility());
        // Ann's last field is 0 here, so she becomes unselected and isReady turns false.
        host.send("CB|PLAYERS_SELECTION|Sam:0|SERVER|+Sam,1,0,0,1+Ann,0,0,0,0|PLAYERS_SELECTION:");
        waitFor("Ann unselected", () -> !j.players.get(1).isReady());
        host.send("CB|MOVE_TO_SETUP:|Sam:0|SERVER|" + PLAYERS + "|POSITION4:");
        Setup s = follow(j, Setup.class);
        assertEquals(asList("Sam(Admin)", "Ann (You)"), rows(s.playerList));
        assertEquals(View.GONE, s.setupLayout.getVisibility());
    }

    @Test
    public void joinGroupClosesWhenTheHostStartsWithoutThisPlayer() throws Exception {
        JoinG j = joinGroup();
        // Bob replaces Ann in this list, so JoinG closes with the rejection toast and saves
        // position 1.
        host.send("CB|COLANDTIME|Sam:0|+Sam,1,0,0,1+Bob,0,0,0,1|5|10");
        waitFor("the rejection", j::isFinishing);
        assertEquals("Sorry\nYou were rejected by Admin", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("CURRENT_POSITION", 0));
    }

    @Test
    public void aJoinedPlayerFollowsTheHostFromTableToGameAndScoreBoard() throws Exception {
        JoinG j = joinGroup();
        // The third field from the end is the grid count: 3 here becomes NO_OF_GRIDS 3, a table of
        // nine cells.
        host.send("CB|COLANDTIME|Sam:0|" + PLAYERS + "|3|10");
        Configr t = follow(j, Configr.class);
        assertEquals(3, prefs().getInt("NO_OF_GRIDS", 0));
        SingleGameTest.tap(t.gridView, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        t.findViewById(R.id.ibut_config_next).performClick();
        phone.deliver();
        assertEquals("CB|PLAYERCONFIGURED:|Ann:0|SERVER|Ann|Ann", host.expect("CB|PLAYERCONFIGURED:|"));
        assertEquals(View.VISIBLE, t.waitingPanel.getVisibility());
        // Only Ann's configured field is 1 in this list, so Sam stays unconfigured.
        host.send("CB|PLAYERCONFIGURED:|Sam:0|SERVER|+Sam,1,0,0,1+Ann,0,1,0,1|CONFIGURED");
        waitFor("Ann configured", () -> t.clients.size() == 2 && t.clients.get(1).isConfigured());
        assertFalse(t.clients.get(0).isConfigured());

        host.send("CB|MOVE_TO_MGAME:|Sam:0|SERVER|+Sam,1,1,0,1+Ann,0,1,0,1|CONFIGURED");
        MGame g = follow(t, MGame.class);
        assertEquals("Sam's Move !", g.moveText.getText().toString());
        // Names value 5 as marked and Ann as the next player; cells are keyed by value, so
        // cells.get(5) is that cell.
        host.send("GCB|NXT_PLAYER:|Sam|+Sam,1,1,0,1+Ann,0,1,0,1|5|Ann");
        waitFor("Ann's turn", () -> g.moveText.getText().toString().startsWith("Your Move !"));
        assertEquals(1, g.cells.get(5).getMarked());
        g.tableGrid.performItemClick(null, 0, 0);
        phone.deliver();
        assertEquals("GCB|CURRENT_PLAYER:|Ann|SERVER|1|0", host.expect("GCB|CURRENT_PLAYER:|"));

        host.send("GCB|WON:|Sam|SERVER|+Sam,1,1,3,1+Ann,0,1,0,1|Sam");
        // The first WON opens Winner, and Ann's phone answers with its own WON. The second WON,
        // sent once the screen is up, is the one the wait below relies on for the list.
        Winner w = follow(g, Winner.class);
        phone.deliver();
        assertEquals("GCB|WON:|Ann|SERVER|SERVER|Ann", host.expect("GCB|WON:|"));
        host.send("GCB|WON:|Sam|SERVER|+Sam,1,1,3,1+Ann,0,1,0,1|Sam");
        waitFor("the stars", () -> w.players.size() == 2);
        assertEquals("You Lost !", text(w.playersList.getRootView(), R.id.tv_winner));
        // Sam's stars field of 3 shows beside his name. As the loser, Ann sees no play-again
        // button, and G_WON stays 0.
        assertEquals(asList("Sam(Admin) 3", "Ann (You) 0"), rows(w.playersList));
        assertEquals(View.GONE, w.findViewById(R.id.but_playagain).getVisibility());
        assertEquals(0, prefs().getInt("G_WON", 0));
    }
}

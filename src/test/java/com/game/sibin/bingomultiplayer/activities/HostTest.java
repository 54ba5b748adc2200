/*
 * Drives the host's side of a multiplayer game under Robolectric. The host's activities run on the
 * simulated phone, and Peer objects joined by name act as the other players, trading
 * pipe-separated messages with the host's service. The helpers build on each other: createGroup
 * goes from Welcome to CreateG, table adds Ann and starts Configr, game fills the table 1..9 and
 * has Ann report configured to reach MGame, and win plays that game to Sam's win. After each
 * action that should reach the service, the test calls phone.deliver(). A peer's expect returns a
 * message starting with the given prefix, and repeated calls return later ones.
 */
package com.game.sibin.bingomultiplayer.activities;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.Peer;
import com.game.sibin.bingomultiplayer.Phone;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.wifi.HotspotManager;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The host's phone, with plain WebSocket peers on 127.0.0.1 standing for the other phones. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    final Phone phone = new Phone();
    /**
     * Every peer that join creates is kept here so hangUp can close it, even when a test fails
     * partway through.
     */
    final List<Peer> peers = new ArrayList<>();

    @Before
    public void clearAnimations() {
        // Clears nineoldandroids animations left over from an earlier test so they cannot run into
        // this one.
        ValueAnimator.clearAllAnimations();
    }

    @After
    public void hangUp() throws Exception {
        // moveTimer is static on MGame, so a countdown from one test would keep running into the
        // next. It is cancelled before the peers are closed and the phone is stopped.
        MGame.moveTimer.cancel();
        for (Peer peer : peers) peer.close();
        phone.stop();
    }

    Peer join(String name) throws Exception {
        Peer peer = Peer.join(name);
        peers.add(peer);
        // Waiting for the host's NEWPLAYER broadcast means the host has registered the player
        // before the caller goes on.
        peer.expect("CB|NEWPLAYER|");
        return peer;
    }

    /** Welcome, Create as Sam with 3 columns: CreateG with the hotspot up and Servbg serving. */
    CreateG createGroup() {
        Welcome w = WelcomeTest.welcome();
        WelcomeTest.type(w, "Sam");
        w.findViewById(R.id.button1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two presses down from the picker's default of 5 columns, which WelcomeTest checks, give
        // the 3 columns this class plays on.
        WelcomeTest.press(WelcomeTest.picker(dialog, R.id.cnpColumnCount), -1, 2);
        dialog.findViewById(R.id.but_wel_setup).performClick();
        // Lets the two-second wait after the setup button pass so that CreateG is started.
        idle(2000);
        CreateG c = next(w, CreateG.class);
        idle(2000);
        // Run once CreateG is up, so the service it started is serving before any peer tries to
        // join.
        phone.deliver();
        return c;
    }

    void toggle(CreateG c, String name) {
        for (int i = 0; i < c.players.size(); i++) {
            // Clicks every row whose player has this name, so each call flips that player's
            // selection. The deliver afterwards passes the resulting selection message to the
            // peers.
            if (c.players.get(i).getName().equals(name)) c.playersList.performItemClick(null, i, i);
        }
        phone.deliver();
    }

    /** Create group with Ann joined, then start: the host's table. */
    Configr table(Peer[] ann) throws Exception {
        CreateG c = createGroup();
        ann[0] = join("Ann");
        waitFor("Ann listed", () -> c.players.size() == 2);
        // Starting with Sam and Ann selected sends COLANDTIME to every peer. Ann must receive it
        // before Configr is taken as started.
        shadowOf(c).clickMenuItem(R.id.menu_start);
        phone.deliver();
        ann[0].expect("CB|COLANDTIME|");
        return next(c, Configr.class);
    }

    /** Both tables configured: the host's game, on the table 1..9. */
    MGame game(Peer[] ann) throws Exception {
        Configr t = table(ann);
        // Tapping cells 0..8 in order numbers them 1..9, so cell i holds i+1; win's moves depend
        // on this layout.
        SingleGameTest.tap(t.gridView, 0, 1, 2, 3, 4, 5, 6, 7, 8);
        t.findViewById(R.id.ibut_config_next).performClick();
        phone.deliver();
        // Once Ann reports her table configured, both players are configured, and the host
        // broadcasts MOVE_TO_MGAME and moves Configr on.
        ann[0].send("CB|PLAYERCONFIGURED:|Ann:0|SERVER|Ann|Ann");
        ann[0].expect("CB|MOVE_TO_MGAME:|");
        return follow(t, MGame.class);
    }

    void tap(MGame g, int cell) {
        g.tableGrid.performItemClick(null, cell, cell);
        phone.deliver();
    }

    /** Ann moves when it is her turn; the host's turn comes back. */
    void annMoves(MGame g, Peer ann, int value) throws Exception {
        // Names Ann as the current player with value as the number she called. The host marks that
        // value and gives the turn back to Sam, which waitFor detects from the move text.
        ann.send("GCB|CURRENT_PLAYER:|Ann|SERVER|" + value + "|0");
        waitFor("the host's turn", () -> g.moveText.getText().toString().startsWith("Your Move !"));
    }

    /** However short it is set, no countdown sends anything more to Servbg. */
    static void assertNoCountdownLeft() throws InterruptedException {
        // With moveCountdown at 1, any countdown still scheduled would fire within the 2.5-second
        // sleep. idle(100) then runs its main-thread work, after which no service start may be
        // pending.
        MGame.moveCountdown = 1;
        Thread.sleep(2500);
        idle(100);
        assertNull(shadowOf(Phone.app()).getNextStartedService());
    }

    static boolean marked(MGame g, int value) {
        // The cells map is indexed by the number a cell shows, not by its position in the grid.
        return g.cells.get(value).getMarked() == 1;
    }

    /** Plays to the host's win on 1..9, with Ann's moves between and one turn that times out. */
    Activity win(MGame g, Peer ann) throws Exception {
        // Cell 0 holds 1. The NXT_PLAYER message Sam sends ends with the value just called and
        // then the next player, here |1|Ann.
        tap(g, 0);
        String nxt = ann.expect("GCB|NXT_PLAYER:|Sam|");
        assertTrue(nxt, nxt.endsWith("|1|Ann"));
        waitFor("Ann's turn", () -> g.moveText.getText().toString().equals("Ann's Move !"));
        tap(g, 1);
        // A tap during Ann's turn only shows a toast: 2 stays unmarked until Ann herself calls it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, wait for Ann"));
        assertFalse(marked(g, 2));
        annMoves(g, ann, 2);
        assertTrue(marked(g, 2));
        // A one-second countdown makes Sam's next turn time out. The turn still passes to Ann, but
        // with 0 in place of a called value.
        MGame.moveCountdown = 1;
        waitFor("the time out", () -> phone.deliver() != null && g.moveText.getText().toString().equals("Ann's Move !"));
        assertTrue(ann.expect("GCB|NXT_PLAYER:|Sam|").endsWith("|0|Ann"));
        annMoves(g, ann, 3);
        // Marked now are 1, 2 and 3, the whole top row of the 3×3 board, so Sam has one star.
        assertEquals("1", g.starsText.getText().toString());
        tap(g, 4);
        annMoves(g, ann, 9);
        // Sam's 5 (cell 4) and Ann's 9 complete the diagonal 1-5-9, which makes two stars.
        assertEquals("2", g.starsText.getText().toString());
        tap(g, 6);
        // Sam's 7 (cell 6) completes the diagonal 3-5-7, the third line. One STAR_UPDATE goes out
        // per completed line, so the loop reads on until the one carrying Sam's final entry.
        while (!ann.expect("GCB|STAR_UPDATE:|").contains("+Sam,1,1,3,1")) {
            // the stars of each line on the way
        }
        assertEquals("You won !, Congratulations", g.moveText.getText().toString());
        return g;
    }

    @Test
    public void createGroupBringsTheHotspotUpListsPlayersAndStartsWithTwoToFiveSelected() throws Exception {
        CreateG c = createGroup();
        HotspotManager hotspot = new HotspotManager(Phone.app());
        assertTrue(hotspot.isWifiApEnabled());
        assertEquals("BINGO!_Sam", hotspot.getWifiApConfiguration().SSID);
        assertEquals("Group 'Sam' Created", text(c.getWindow().getDecorView(), R.id.tv_group_created));
        assertEquals(View.VISIBLE, c.mainLayout.getVisibility());
        // Calling createGroup again while the hotspot is already up leaves it up.
        c.createGroup(null);
        assertTrue(hotspot.isWifiApEnabled());
        Peer ann = join("Ann");
        Peer bob = join("Bob");
        waitFor("three players listed", () -> c.players.size() == 3);
        assertTrue(rows(c.playersList).containsAll(asList("Sam(Admin) (You)", "Ann", "Bob")));

        // Deselecting Bob broadcasts the selection to the peers, and Bob's and Ann's entries then
        // differ in their last field.
        toggle(c, "Bob");
        String selection = ann.expect("CB|PLAYERS_SELECTION|");
        assertTrue(selection.contains("+Bob,0,0,0,0") && selection.contains("+Ann,0,0,0,1"));
        toggle(c, "Ann");
        shadowOf(c).clickMenuItem(R.id.menu_start);
        // With Ann deselected too, only Sam is left, and start opens nothing, since a game needs
        // two to five players.
        assertNull(shadowOf(c).getNextStartedActivity());

        // Reselecting Ann makes two players. COLANDTIME still reaches Bob, but leaves him out of
        // the list and ends with 3 columns and a time out of 10.
        toggle(c, "Ann");
        shadowOf(c).clickMenuItem(R.id.menu_start);
        phone.deliver();
        String start = bob.expect("CB|COLANDTIME|Sam:0|");
        assertTrue(start.contains("+Sam,1,0,0,1") && start.contains("+Ann,0,0,0,1") && start.endsWith("|3|10"));
        assertFalse(start.contains("Bob"));
        next(c, Configr.class);
    }

    @Test
    public void theArrowMovesEveryoneToSetupWhereTheHostsNextSendsColumnsAndTimeOut() throws Exception {
        CreateG c = createGroup();
        c.findViewById(R.id.ibut_next).performClick();
        // Alone in the group, the host's arrow does nothing.
        assertNull(shadowOf(c).getNextStartedActivity());
        Peer ann = join("Ann");
        waitFor("Ann listed", () -> c.players.size() == 2);
        c.findViewById(R.id.ibut_next).performClick();
        phone.deliver();
        assertTrue(ann.expect("CB|MOVE_TO_SETUP:|Sam:0|SERVER|").contains("+Ann,0,0,0,1"));
        Setup s = next(c, Setup.class);
        assertEquals(asList("Sam(Admin) (You)", "Ann"), rows(s.playerList));
        assertEquals(View.VISIBLE, s.setupLayout.getVisibility());
        // The first child of setupLayout sends COLANDTIME. It carries 5 columns here, not the 3
        // picked in createGroup.
        s.setupLayout.getChildAt(0).performClick();
        phone.deliver();
        assertTrue(ann.expect("CB|COLANDTIME|Sam:0|").endsWith("|5|10"));
        next(s, Configr.class);
    }

    @Test
    public void multiplayerTableWaitsUntilEveryoneIsConfiguredThenAllMoveToTheGame() throws Exception {
        Peer[] ann = new Peer[1];
        Configr t = table(ann);
        // Fills the table at random and confirms it. Sam becomes configured and waits, with the
        // table hidden, until Ann is configured as well.
        t.findViewById(R.id.ibut_config_rand).performClick();
        t.findViewById(R.id.ibut_config_next).performClick();
        phone.deliver();
        assertTrue(ann[0].expect("CB|PLAYERCONFIGURED:|").contains("+Sam,1,1,0,1"));
        waitFor("the waiting list", () -> t.clients.size() == 2 && t.waitingPanel.getVisibility() == View.VISIBLE);
        // Until Ann's message arrives, Sam is the only configured client.
        for (Player p : t.clients) assertEquals(p.getName().equals("Sam"), p.isConfigured());
        assertEquals(View.GONE, t.tablePanel.getVisibility());

        ann[0].send("CB|PLAYERCONFIGURED:|Ann:0|SERVER|Ann|Ann");
        assertTrue(ann[0].expect("CB|MOVE_TO_MGAME:|").contains("+Ann,0,1,0,1"));
        follow(t, MGame.class);
    }

    @Test
    public void turnsPassThroughTheHostOnAMoveAndWhenTheTimeRunsOutAndTheGoalWins() throws Exception {
        Peer[] ann = new Peer[1];
        MGame g = game(ann);
        assertEquals("Your Move !", g.moveText.getText().toString());
        win(g, ann[0]);
        assertTrue(prefs().getBoolean("IS_WINNER", false));
        assertEquals(asList("-", "\\"), SingleGameTest.lines(g.tableGrid.getAdapter().getView(0, null, g.tableGrid)));
        assertEquals(asList("-", "/"), SingleGameTest.lines(g.tableGrid.getAdapter().getView(2, null, g.tableGrid)));
        next(g, Winner.class);
    }

    @Test
    public void theHostsTurnOutlastsAStarUpdateAndARefusedTapButNotTheGame() throws Exception {
        Peer[] ann = new Peer[1];
        MGame g = game(ann);
        tap(g, 0);
        annMoves(g, ann[0], 2);
        // The host relays Ann's own star update to the peers, with Ann's entry changed
        // accordingly.
        ann[0].send("GCB|STAR_UPDATE:|Ann|SERVER|2|1");
        assertTrue(ann[0].expect("GCB|STAR_UPDATE:|Sam|").contains("+Ann,0,1,1,1"));
        tap(g, 4);
        // Tapping cell 4 calls 5, which is sent as |5|Ann.
        assertTrue(ann[0].expect("GCB|NXT_PLAYER:|Sam|").endsWith("|5|Ann"));
        annMoves(g, ann[0], 3);
        waitFor("the countdown", () -> g.moveText.getText().toString().startsWith("Your Move ! ("));
        // Cell 4 is already marked, so this tap is refused and the turn stays with Sam. Only the
        // time out that follows passes it to Ann.
        tap(g, 4);
        MGame.moveCountdown = 1;
        waitFor("the time out", () -> phone.deliver() != null && g.moveText.getText().toString().equals("Ann's Move !"));
        annMoves(g, ann[0], 6);
        // A WON message from Ann takes the host to Winner. After that, no countdown may still
        // reach the service.
        ann[0].send("GCB|WON:|Ann|SERVER|SERVER|Ann");
        follow(g, Winner.class);
        phone.deliver();
        assertNoCountdownLeft();
    }

    @Test
    public void exitDuringTheHostsCountdownStopsIt() throws Exception {
        Peer[] ann = new Peer[1];
        MGame g = game(ann);
        tap(g, 0);
        annMoves(g, ann[0], 2);
        waitFor("the countdown", () -> g.moveText.getText().toString().startsWith("Your Move ! ("));
        shadowOf(g).clickMenuItem(R.id.menu_exit);
        assertTrue(g.isFinishing());
        assertNoCountdownLeft();
    }

    @Test
    public void aSecondGroupInTheSameRunServesAgain() throws Exception {
        CreateG c = createGroup();
        join("Ann");
        waitFor("Ann listed", () -> c.players.size() == 2);
        // Leaving through home finishes CreateG and stops the service. phone.stop resets the
        // phone, so a second createGroup in the same run must serve and take a join again.
        shadowOf(c).clickMenuItem(android.R.id.home);
        assertTrue(c.isFinishing());
        assertNotNull(shadowOf(Phone.app()).getNextStoppedService());
        phone.stop();
        CreateG again = createGroup();
        join("Bob");
        waitFor("Bob listed", () -> again.players.size() == 2);
    }

    @Test
    public void scoreBoardCountsTheGameAndPlayAgainTakesEveryoneBackToTheTable() throws Exception {
        Peer[] ann = new Peer[1];
        // G_PLAYED is read first so the later check counts just this game, whatever earlier tests
        // left stored.
        int played = prefs().getInt("G_PLAYED", 0);
        MGame g = game(ann);
        win(g, ann[0]);
        phone.deliver();
        Winner w = next(g, Winner.class);
        phone.deliver();
        assertTrue(ann[0].expect("GCB|WON:|Sam|").contains("+Sam,1,1,3,1"));
        waitFor("the players' stars", () -> w.players.size() == 2);
        assertEquals("You Won !", text(w.getWindow().getDecorView(), R.id.tv_winner));
        assertTrue(rows(w.playersList).containsAll(asList("Sam(Admin) (You) 3", "Ann 0")));
        assertEquals(played + 1, prefs().getInt("G_PLAYED", 0));
        assertEquals(1, prefs().getInt("G_WON", 0));

        w.findViewById(R.id.but_playagain).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // One press up from the default 5 gives 6 columns, which the new COLANDTIME ends with,
        // followed by the time out of 10.
        WelcomeTest.press(WelcomeTest.picker(dialog, R.id.cnpColumnCount), +1, 1);
        dialog.findViewById(R.id.but_wel_setup).performClick();
        phone.deliver();
        String again = ann[0].expect("CB|COLANDTIME|Sam:0|");
        assertTrue(again.contains("+Ann,0,0,0,1") && again.endsWith("|6|10"));
        follow(w, Configr.class);
    }

    @Test
    public void playAgainBeforeTheScoresArriveKeepsTheStoredPlayersAndStartsTheTable() throws Exception {
        // Stores the name, the server flag and two players straight into the prefs and
        // TAB_PLAYERS, so Winner starts without any game having been played. Play again must keep
        // both players.
        prefs().edit().putString("bngo_plyr_nme_", "Sam").putBoolean("sp_cbin_serv", true).commit();
        BingoDatabase db = new BingoDatabase(Phone.app()).open();
        db.execute("INSERT INTO TAB_PLAYERS VALUES('Sam','1','0','0','1'),('Ann','0','0','0','1');");
        db.close();
        Winner w = Phone.start(Winner.class);
        w.findViewById(R.id.but_playagain).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.but_wel_setup).performClick();
        assertEquals(2, new GameDataStore(Phone.app()).loadPlayers(0, new ArrayList<>()).size());
        phone.deliver();
        next(w, Configr.class);
    }
}

/*
 * Tests Servbg's message handling. host starts the service as Sam in the create-group position
 * with MSG FIRSTTIME, takes the instance phone.deliver() returns, and joins peers. The tests then
 * call onStartCommand with MSG extras, as the host's activities would. The cases cover a duplicate
 * name being renamed, turns following the key order of players, the move to the game waiting until
 * everyone is configured, and on a client, saving a received player list and moving to setup.
 */
package com.game.sibin.bingomultiplayer.services;

import static com.game.sibin.bingomultiplayer.Phone.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.Peer;
import com.game.sibin.bingomultiplayer.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Servbg's protocol, the host's side over real WebSockets and the client's rules. */
@RunWith(RobolectricTestRunner.class)
public class ServbgTest {
    final Phone phone = new Phone();
    final List<Peer> peers = new ArrayList<>();

    @After
    public void hangUp() throws Exception {
        for (Peer peer : peers) peer.close();
        phone.stop();
    }

    /** Sam's server, in Create group, with the named players joined. */
    Servbg host(String... names) throws Exception {
        prefs().edit().putString("bngo_plyr_nme_", "Sam").putBoolean("sp_cbin_serv", true).putInt("CURRENT_POSITION", 2).commit();
        Phone.app().startService(new Intent(Phone.app(), Servbg.class).putExtra("MSG", "FIRSTTIME"));
        Servbg s = phone.deliver();
        for (String name : names) {
            Peer peer = Peer.join(name);
            peers.add(peer);
            // Waiting for each NEWPLAYER means every player is registered before the test begins.
            peer.expect("CB|NEWPLAYER|");
        }
        return s;
    }

    @Test
    public void aSecondPlayerOfTheSameNameIsRenamed() throws Exception {
        Servbg s = host("Ann");
        Peer twin = Peer.join("Ann");
        peers.add(twin);
        String reply = twin.expect("CB|NEWPLAYER|");
        // The new name is whatever follows the last '|' of NEWPLAYER. It must be Ann_ followed by
        // digits, and both names stay in players.
        String name = reply.substring(reply.lastIndexOf('|') + 1);
        assertTrue(reply, name.matches("Ann_\\d+"));
        assertTrue(s.players.containsKey("Ann") && s.players.containsKey(name));
        assertTrue(reply.contains("+" + name + ",0,0,0,1"));
    }

    @Test
    public void theTurnPassesToTheNextPlayerAndFromTheLastBackToTheFirst() throws Exception {
        Servbg s = host("Ann", "Bob");
        // Turn order is the iteration order of players, wrapping with (i + 1) % size. With three
        // players, i = 2 passes the turn to order.get(0).
        List<String> order = new ArrayList<>(s.players.keySet());
        for (int i = 0; i < order.size(); i++) {
            String current = order.get(i);
            // The called value 7 is relayed in NXT_PLAYER, and the last field, 2, is stored as the
            // current player's stars.
            s.onStartCommand(new Intent().putExtra("MSG", "GCB|CURRENT_PLAYER:|" + current + "|SERVER|7|2"), 0, 1);
            String next = peers.get(0).expect("GCB|NXT_PLAYER:|" + current + "|");
            assertTrue(next, next.endsWith("|7|" + order.get((i + 1) % order.size())));
            assertEquals(2, s.players.get(current).getStars());
        }
    }

    @Test
    public void everyoneMovesToTheGameOnlyWhenEveryPlayerIsConfigured() throws Exception {
        Servbg s = host("Ann", "Bob");
        // Position 5 is the one used here for the configuring step.
        prefs().edit().putInt("CURRENT_POSITION", 5).commit();
        Peer ann = peers.get(0);
        // Sam's own configured message goes to the peers with Sam's entry updated, while Ann
        // remains unconfigured.
        s.onStartCommand(new Intent().putExtra("MSG", "CB|PLAYERCONFIGURED:|Sam:0|SERVER|Sam|Sam"), 0, 1);
        assertTrue(ann.expect("CB|PLAYERCONFIGURED:|").contains("+Sam,1,1,0,1"));
        assertFalse(s.players.get("Ann").isConfigured());
        ann.send("CB|PLAYERCONFIGURED:|Ann:0|SERVER|Ann|Ann");
        assertTrue(ann.expect("CB|PLAYERCONFIGURED:|").contains("+Ann,0,1,0,1"));
        peers.get(1).send("CB|PLAYERCONFIGURED:|Bob:0|SERVER|Bob|Bob");
        // Bob's message makes every player configured, so the service sends MOVE_TO_MGAME instead
        // of another PLAYERCONFIGURED.
        assertTrue(ann.expect("CB|MOVE_TO_MGAME:|").contains("+Bob,0,1,0,1"));
    }

    @Test
    public void aReceivedListWithThisPlayerMovesOnAndOneWithoutRejects() throws Exception {
        // Opens and closes BingoDatabase once so it exists before the service uses it.
        new BingoDatabase(Phone.app()).open().close();
        // Peer.host stands as the server the client connects to. SERVER_HOST points the service at
        // it, and JOING_ACTIVE with position 3 puts it on the joining side.
        Peer host = Peer.host();
        peers.add(host);
        prefs().edit().putString("bngo_plyr_nme_", "Ann").putString("SERVER_HOST", "127.0.0.1")
                .putInt("CURRENT_POSITION", 3).putBoolean("JOING_ACTIVE", true).commit();
        Phone.app().startService(new Intent(Phone.app(), Servbg.class).putExtra("MSG", "FIRSTTIME"));
        Servbg s = phone.deliver();
        host.expect("CB|NEWPLAYER|Ann:0|CLIENT|Ann");
        // savePlayerList returns false for a list with the short entry +Bad,0, and afterwards the
        // database holds two players.
        assertFalse(s.savePlayerList("+Sam,1,0,0,1+Ann,0,0,0,1+Bad,0"));
        assertEquals(2, s.database.loadPlayers(0, new ArrayList<>()).size());
        // A list that includes this player, Ann, moves to position 4 and stores all three names in
        // the order received, including the name with a quote.
        s.moveToSetup("+Sam,1,0,0,1+O'Neil,0,0,0,1+Ann,0,0,0,1");
        assertEquals(4, prefs().getInt("CURRENT_POSITION", 0));
        assertEquals("O'Neil", s.database.loadPlayers(0, new ArrayList<>()).get(2).getName());
        prefs().edit().putInt("CURRENT_POSITION", 3).commit();
        s.moveToSetup("+Sam,1,0,0,1+Bob,0,0,0,1");
        // A list without Ann sets position 1. The last broadcast says POSITION:1, and the one
        // before it does not, so the message is sent only once.
        assertEquals(1, prefs().getInt("CURRENT_POSITION", 0));
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        assertEquals("POSITION:1", sent.get(sent.size() - 1).getStringExtra("MSG"));
        assertNotEquals("POSITION:1", sent.get(sent.size() - 2).getStringExtra("MSG"));
    }
}

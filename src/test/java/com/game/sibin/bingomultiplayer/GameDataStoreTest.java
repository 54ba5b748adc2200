/*
 * Checks two conversions through the real classes under Robolectric. GameDataStore writes each
 * player as +name,server,configured,stars,active and parses that text back. BingoDatabase reads
 * TAB_MOVES rows back into a position-to-value map and into cells keyed by value.
 */
package com.game.sibin.bingomultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.sibin.bingomultiplayer.add.CellInfo;
import com.game.sibin.bingomultiplayer.add.Player;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameDataStoreTest {

    static Player player(String name, boolean server, int stars) {
        Player p = new Player();
        p.setName(name);
        p.setServer(server);
        p.setStars(stars);
        return p;
    }

    @Test
    public void thePlayerStringGoesBothWaysDroppingShortEntriesAndEmptyNames() {
        GameDataStore store = new GameDataStore(Phone.app());
        HashMap<String, Player> players = new HashMap<>();
        players.put("Sam", player("Sam", true, 2));
        players.put("", player("", false, 0));
        String text = store.serializePlayers(players);
        // Only Sam is written: the empty-named entry is left out. Sam's flags give server 1,
        // configured 0, stars 2, and active 1 from the default.
        assertEquals("+Sam,1,0,2,1", text);

        // Of the added entries only Ann is kept; Bob, with an empty server field, and Cy, with
        // three fields, are not. The one blank player in the list passed in is not in the result
        // either.
        List<Player> back = store.parsePlayers(text + "+Ann,0,1,0,0+Bob,,0,2,1+Cy,0,0", new ArrayList<>(List.of(new Player())));
        assertEquals(2, back.size());
        assertEquals("Sam", back.get(0).getName());
        assertTrue(back.get(0).isServer() && back.get(0).isActive());
        assertEquals(2, back.get(0).getStars());
        assertTrue(back.get(1).isConfigured());
        assertFalse(back.get(1).isActive() || back.get(1).isServer());
        assertEquals(0, store.parsePlayers("", back).size());
    }

    @Test
    public void aStoredTableIsReadBackByPositionAndValue() {
        BingoDatabase db = new BingoDatabase(Phone.app()).open();
        db.execute("INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB,PAR_DB) VALUES ('1', '7', '0', 'NIL', '1');");
        db.execute("INSERT INTO TAB_MOVES (POS_DB,VALUE_DB,STATUS_DB,PLAYER_DB) VALUES ('2', '3', '0', '0');");
        DualHashBidiMap<Integer, Integer> positions = new DualHashBidiMap<>();
        HashMap<Integer, CellInfo> cells = new HashMap<>();
        // A stale entry; the size of 2 below shows that loading removes it.
        positions.put(9, 9);
        db.loadMoves(positions, cells);
        db.close();
        // Position 1 maps to value 7, and value 3 maps back to position 2. Cells are keyed by
        // value, so cells.get(7) is the first row's cell.
        assertEquals(Integer.valueOf(7), positions.get(1));
        assertEquals(Integer.valueOf(2), positions.getKey(3));
        assertEquals(2, positions.size());
        assertEquals("7", cells.get(7).getValue());
        assertTrue(cells.get(7).isRow());
        assertFalse(cells.get(3).isRow());
        assertEquals(0, cells.get(3).getMarked());
    }
}

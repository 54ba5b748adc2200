/*
 * Runs the game's network relay as an Android service. It acts either as a WebSocket server on
 * port 3001 or as a client of one, chosen by a boolean stored in shared preferences. Local screens
 * send commands as the "MSG" extra of start intents, which onStartCommand routes. Remote text
 * arrives through the socket callbacks, which pass "CB" and "GCB" messages to handleMessage; both
 * routes end in sendToServer, sendToClients or a DISPLAY_MESSAGE broadcast to the UI. Messages are
 * '|'-separated with the purpose as the second field. The server keeps the roster in players and
 * serializes it through GameDataStore on every change, while clients copy it into TAB_PLAYERS;
 * most handlers act only at one stored CURRENT_POSITION value.
 */
package com.game.sibin.bingomultiplayer.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.add.CurrentPlayer;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.base.MainThreadBus;
import com.game.sibin.bingomultiplayer.wifi.HotspotManager;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * One object holds both roles; isServer decides whether server or client is the live socket, and
 * every handler checks it before acting.
 */
public class Servbg extends Service {
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Vibrator vibrator;

    public static MainThreadBus bus;
    /**
     * Read from "sp_cbin_serv" in onCreate, read again on every onStartCommand, and set true when
     * the server accepts a connection; nearly every branch in the router depends on it.
     */
    boolean isServer = false;
    private BroadcastReceiver receiver;
    WebSocketServer server;
    WebSocketClient client;
    /**
     * Server-side roster keyed by player name, holding the local player (null socket, isLocal
     * true) and one entry per connected socket; its iteration order decides both broadcast order
     * and turn order in findNextPlayer.
     */
    final HashMap<String, Player> players = new HashMap<String, Player>();
    String playerName = "";
    GameDataStore database = null;
    int counter = 0;
    public WifiConfiguration wifiConfig = null;
    /**
     * Holds the purpose token (second '|' field) of the last message passed to handleMessage.
     */
    String currentPurpose = "";

    @Override
    public IBinder onBind(Intent intent) {
        Log.w("LCYCLE", "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("LCYCLE", "onCreate()");
        // Role and player name come from preferences that the screens write before starting the
        // service.
        prefs = getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        isServer = prefs.getBoolean("sp_cbin_serv", false);
        playerName = prefs.getString("bngo_plyr_nme_", "NULL");
        Log.w("IS_SERVER", String.valueOf(isServer));
        // Marks the service as running; onDestroy writes false under the same key.
        prefsEditor.putBoolean("IS_SERVICE_RUNNING", true);
        prefsEditor.commit();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        database = new GameDataStore(getApplicationContext());
        bus = new MainThreadBus();

        // A fresh instance has an empty roster, so a stored server role always starts the server
        // here; startServer then adds the local player, which keeps this check from passing again
        // on the same instance.
        if (isServer && players.size() <= 0) {
            startServer();
        } else if (!isServer && client == null) {
            try {
                startClient();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context contxt, Intent intnt) {
                String msgTosend = intnt.getExtras().getString("MSG");

                try {
                    sendTestMessage();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isServer) {
                    sendToServer(msgTosend);
                } else {
                    sendToClients(msgTosend);
                }

            }
        };

    }

    /**
     * Each command is the "MSG" extra of the start intent. START_STICKY asks the system to
     * recreate the service after it is killed. Prefixes are tested in order and the first match
     * wins, so a "CB" text containing "PLAYERCONFIGURED:" takes the first branch and never reaches
     * the generic "CB" relay.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String commandReceived = (intent != null && intent.getExtras() != null)
                ? intent.getExtras().getString("MSG") : null;
        // Re-read on every command because a screen may change the role preference after onCreate
        // has run.
        isServer = prefs.getBoolean("sp_cbin_serv", false);
        if (commandReceived == null) {
            return START_STICKY;
        } else {
            Log.w("LCYCLE", "onStartCommand()");
            Log.w("onStartCommand()", commandReceived);
        }

        // STOP closes the sockets but does not return; a STOP text matches none of the later
        // prefixes, so it ends at the final return.
        if (commandReceived.startsWith("STOP")) {
            closeSockets();
        }

        if (isServer && commandReceived.startsWith("FIRSTTIME")) {
            return START_STICKY;
        }

        // The server marks its own local player configured; a client forwards the text so the
        // server's handleMessage can call onConfigured with field index 4.
        if (commandReceived.startsWith("CB") && commandReceived.contains("PLAYERCONFIGURED:")) {
            if (isServer) {
                onServerConfigured(commandReceived);
            } else {
                sendToServer(commandReceived);
            }
        } else if (isServer && commandReceived.startsWith("CB")) {
            //Servers purpose is to send everything to all clients
            Log.w("SERVERMODE", commandReceived);
            // The server relays every other "CB" command unchanged to all remote players, but not
            // to its own UI.
            sendToClients(commandReceived);
        } else if (commandReceived.startsWith("CB")) {
            // Client forwards the message to the server
            Log.w("CLIENTMODE", commandReceived);
            sendToServer(commandReceived);
        } else if (commandReceived.startsWith("GCB|CURRENT_PLAYER:|")) {
            if (isServer) {
                // StringTokenizer skips empty fields, so an empty field shifts every later index.
                // Example "GCB|CURRENT_PLAYER:|Ann|x|17|3": tokens[2] = "Ann" (the mover),
                // tokens[4] = "17" (the move), tokens[5] = "3". These indexes need at least six
                // non-empty fields.
                StringTokenizer textTokenizer = new StringTokenizer(commandReceived, "|");
                String[] tokens = new String[textTokenizer.countTokens()];
                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = textTokenizer.nextToken();
                }
                // CurrentPlayer.name is static state that findNextPlayer reads to locate the mover
                // and update their stars.
                CurrentPlayer.name = tokens[2];
                String move = tokens[4];
                Log.w("SRVRCPLAYER", "PLAYER:" + CurrentPlayer.name + ", MOVE: " + move);
                // The sixth field is passed as timer, which findNextPlayer parses and stores as
                // the mover's star count.
                findNextPlayer(commandReceived, move, tokens[5]);
            } else {
                //Client
                sendToServer(commandReceived);
            }
        } else if (commandReceived.startsWith("GCB|GETPLAYERSINFO:|")) {
            if (isServer) {
                // The server answers its own UI directly, formatted like the reply a client gets,
                // with the server's name as both the sender and the last field.
                String serializedData = database.serializePlayers(players);
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "GCB|GETPLAYERSINFO:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + "SERVER" + "|"
                        + serializedData + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
                sendBroadcast(intentt);
            } else {
                //Client
                sendToServer(commandReceived);
            }

        } else if (commandReceived.startsWith("GCB|STAR_UPDATE:|")) {
            if (isServer) {
                updateStars(commandReceived);
            } else {
                //Client
                sendToServer(commandReceived);
            }

        } else if (commandReceived.startsWith("GCB|WON:|")) {
            if (isServer) {
                // The WON text is built once, then sent to the local UI and, unchanged, to every
                // remote player.
                String serializedData = database.serializePlayers(players);
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "GCB|WON:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + "SERVER" + "|"
                        + serializedData + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
                sendBroadcast(intentt);
                sendToClients(intentt.getStringExtra("MSG"));
            } else {
                //Client
                sendToServer(commandReceived);
            }

        } else if (commandReceived.startsWith("GCB|COLANDTIME") && isServer) {

            // Clears stars and configured flags for every entry, the local player included.
            // allConfigured then stays false until each player reports again in the new round.
            for (Map.Entry<String, Player> entry : players.entrySet()) {

                // Same object as entry.getValue(); the lookup by key returns the entry's own
                // player.
                Player player = players.get(entry.getKey());
                player.setStars(0);
                player.setConfigured(false);
            }

            StringTokenizer textTokenizer = new StringTokenizer(commandReceived, "|");
            String[] tokens = new String[textTokenizer.countTokens()];
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = textTokenizer.nextToken();
            }
            // Serialized after the reset, so clients receive zeroed stars. Example: with tokens
            // ending "...|5|30", clients get "CB|COLANDTIME|Ann:0|<roster>|5|30". Their
            // handleMessage reads 5 as columns (index 4), 30 as time (index 5) and the roster from
            // index 3.
            String serializedData = database.serializePlayers(players);
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "POSITION:5");
            sendBroadcast(intentt);

            // Columns and time out are the last two fields; an empty player field leaves no token
            sendToClients("CB|COLANDTIME|" + prefs.getString("bngo_plyr_nme_", "NULL") + ":0|" + serializedData + "|"
                    + tokens[tokens.length - 2] + "|" + tokens[tokens.length - 1]);
        }
        return START_STICKY;
    }

    /**
     * In the client role, connectBlocking holds the calling thread until the connection attempt
     * ends; the server role goes straight to the fixed broadcast.
     */
    public void sendTestMessage() throws InterruptedException {

        if (!isServer) {

            if (!client.connectBlocking()) {
                String message = "";
                message += "CLIENT SOCKEt IS OPEN";
            } else {
                String message = "";
                message += "CLIENT SOCKEt IS CLOSED";
            }
        }

        Intent intent = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
        intent.putExtra("MSG", "Hello From Service :)");
        sendBroadcast(intent);
    }

    /**
     * Client-side path to the server; any exception from send, including a missing client, is
     * logged and the message is dropped without retry or queueing.
     */
    public void sendToServer(String playerMove) {
        Log.w("SENDTOSERVER", "---");
        try {
            client.send(playerMove);
        } catch (Exception e) {
            Log.w("CLIENTERROR", e.getMessage());
        }

    }

    /**
     * Picks the roster entry after the current player in HashMap iteration order, wrapping to the
     * first entry. Example with order [A, B, C]: current B gives A first (count2 == 0), then B
     * sets count, so C is chosen. Current C gives A, because the loop ends before count can be
     * used. A current name not in the roster also gives the first entry.
     */
    public void findNextPlayer(String commandReceived, String chosenNumber, String timer) { // SERVER SIDE !!!!!!!!!

        String nextPlayer = "";
        Log.w("FINDNXTPLAYER", "---");

        // Set currentplayer stars
        if (players.containsKey(CurrentPlayer.name)) {
            Player player = players.get(CurrentPlayer.name);
            // timer must be numeric; this parse sits outside the try below, so a
            // NumberFormatException reaches the caller.
            player.setStars(Integer.parseInt(timer));
            Log.i("CURRENT_PLAYER", CurrentPlayer.name + "--Stars: " + timer);
        }

        try {
            int count = 0;
            int count2 = 0;

            for (Map.Entry<String, Player> entry : players.entrySet()) {
                // To assign first player in list
                if (count2 == 0) {
                    nextPlayer = entry.getKey();
                }

                if (count == 1) {
                    nextPlayer = entry.getKey();
                    break;
                }

                // if curr player is equal to current entry set int to 1
                if (CurrentPlayer.name.equalsIgnoreCase(entry.getKey())) {
                    count = 1;
                }

                count2++;
            }

            Log.i("NXTPLAYER", nextPlayer);

            // The same text goes to remote players and to the local UI, because sendToClients
            // skips the server's own local player.
            String localSerializedData = database.serializePlayers(players);
            //Sending back to all clients
            sendToClients("GCB|NXT_PLAYER:|" + CurrentPlayer.name + "|" + localSerializedData + "|" + chosenNumber + "|" + nextPlayer);

            // Notify Server
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "GCB|NXT_PLAYER:|" + CurrentPlayer.name + "|" + localSerializedData + "|" + chosenNumber + "|" + nextPlayer);
            sendBroadcast(intentt);

        } catch (Exception e) {
            Log.w("SERVRERROR", e.getMessage());
        }

    }

    /*  Dispatches a 'CB' or 'GCB' message by its purpose token (second '|' field). */
    public void handleMessage(String message, WebSocket conn) {
        Log.i("MessageHandler", message);

        // Example "CB|NEWPLAYER|Ann:0|CLIENT|Ann" gives tokens[1] = "NEWPLAYER" and tokens[4] =
        // "Ann". Empty fields are dropped, so every index check below counts only non-empty
        // fields.
        StringTokenizer textTokenizer = new StringTokenizer(message, "|");
        String[] tokens = new String[textTokenizer.countTokens()];

        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = textTokenizer.nextToken();
        }

        // With fewer than two fields there is no purpose token to dispatch on.
        if (tokens.length < 2) {
            return;
        }

        currentPurpose = tokens[1];
        Log.i("PURPOSE", currentPurpose);

        //Messages from client
        if (currentPurpose.equals("NEWPLAYER") && isServer) {
            // A client's join text, sent from startClient's onMessage, carries its name at index
            // 4.
            if (tokens.length > 4)
                addNewPlayer(tokens[4], conn);
        }
        // From server
        else if (currentPurpose.equals("NEWPLAYER") && !isServer) {
            // The server's reply from addNewPlayer ends with the final, possibly suffixed name at
            // index 5, e.g. "CB|NEWPLAYER|Ann_42:0|SERVER|<roster>|Ann_42".
            if (tokens.length > 5)
                savePlayerName(tokens[5]);
        }
        //sent by server
        else if (currentPurpose.equals("PLAYERCONNECTED") && !isServer) {
            if (tokens.length > 4)
                showConnected(tokens[4]);
        }
        //sent by server
        else if (currentPurpose.equals("PLAYERS_SELECTION") && !isServer) {
            if (tokens.length > 4)
                showPlayers(tokens[4]);
        }
        // Sent by server
        else if (currentPurpose.equals("DISCONNECTED")) {
            // Handled in both roles, but showDisconnected acts only at position 3.
            if (tokens.length > 4)
                showDisconnected(tokens[4]);
        } else if (currentPurpose.equals("MOVE_TO_SETUP:") && !isServer) {
            if (tokens.length > 4)
                moveToSetup(tokens[4]);
        } else if (currentPurpose.equals("COLANDTIME")) {
            // Dispatched in both roles; applyGameSettings does nothing unless this is a client at
            // position 3, 4 or 7.
            if (tokens.length > 5)
                applyGameSettings(tokens[4], tokens[5], tokens[3]);
        } else if (currentPurpose.equals("CONFIGURED:")) {
            //Server retrieves message from client
            if (tokens.length > 4)
                onConfigured(tokens[4]);
        } else if (currentPurpose.equals("PLAYERCONFIGURED:")) {
            // The server reads the sender's name at index 4; a client reads index 4 of the
            // server's "CB|PLAYERCONFIGURED:|name:0|SERVER|<roster>|CONFIGURED", which is the
            // roster.
            if (tokens.length <= 4) {
                return;
            }
            if (isServer) {
                onConfigured(tokens[4]);
            } else {
                //Client recieves message from server
                showPlayerConfigured(tokens[4]);
            }

        } else if (currentPurpose.equals("MOVE_TO_MGAME:") && !isServer) {
            if (tokens.length > 4)
                moveToGame(tokens[4]);
        } else if (currentPurpose.equals("CURRENT_PLAYER:") && isServer) {
            // Same turn handling as the "GCB|CURRENT_PLAYER:|" route in onStartCommand, but with a
            // length check before the index reads.
            if (tokens.length > 5) {
                CurrentPlayer.name = tokens[2];
                findNextPlayer(message, tokens[4], tokens[5]);
            }
        } else if (currentPurpose.equals("NXT_PLAYER:") && !isServer) {
            // Clients pass the whole turn text to the UI without parsing it.
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", message);
            sendBroadcast(intentt);
        } else if (currentPurpose.equals("GETPLAYERSINFO:") && isServer) {
            if (tokens.length <= 5) {
                return;
            }
            // Index 5 names the asking player; the reply goes only to that player's socket, and
            // unknown names get no reply.
            String connectedPlayerName = tokens[5];
            if (players.containsKey(connectedPlayerName)) {
                String serializedData = database.serializePlayers(players);
                players.get(connectedPlayerName).getSocket().send("GCB|GETPLAYERSINFO:|" +
                        prefs.getString("bngo_plyr_nme_", "NULL") + "|SERVER|" + serializedData + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
            }
        } else if (currentPurpose.equals("GETPLAYERSINFO:") && !isServer) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", message);
            sendBroadcast(intentt);
        } else if (currentPurpose.equals("STAR_UPDATE:") && !isServer) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", message);
            sendBroadcast(intentt);
        } else if (currentPurpose.equals("STAR_UPDATE:") && isServer) {
            updateStars(message);
        } else if (currentPurpose.equals("WON:") && isServer) {
            // The server replaces the received text with its own roster and names, so every
            // player, local and remote, receives the same result.
            String serializedData = database.serializePlayers(players);
            sendToClients("GCB|WON:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|SERVER|" + serializedData + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "GCB|WON:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|SERVER|" + serializedData + "|" + prefs.getString("bngo_plyr_nme_", "NULL"));
            sendBroadcast(intentt);
        } else if (currentPurpose.equals("WON:") && !isServer) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", message);
            sendBroadcast(intentt);
        }

    }

    /**
     * Closes only the object for the current role and ignores any exception, so it is usable from
     * both STOP and onDestroy; the fields are not cleared.
     */
    public void closeSockets() {
        Log.i("CLOSINGSOCKETS", "CLOSINGSOCKETS");
        try {
            if (isServer) {
                if (server != null) {
                    server.stop();
                }
            } else {
                if (client != null)
                    client.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sends only to non-local entries, which skips the server's own player and its null socket.
     * The inner try lets one failed send leave the remaining players unaffected.
     */
    public void sendToClients(String message) { //SERVER SIDE !!!!!!!!!
        Log.w("SENDTOCLIENTS", "---");
        try {
            for (Map.Entry<String, Player> entry : players.entrySet()) {
                try {
                    Player player = entry.getValue();  //return value for given key
                    if (!player.isLocal()) {
                        entry.getValue().getSocket().send(message);
                    }
                } catch (Exception ex) {
                }
            }

        } catch (Exception e) {
            Log.w("SERVRERROR", e.getMessage());
        }
    }

    /**
     * Applies the server's column count and time-out on a client at position 3, 4 or 7. The
     * parameter players is the serialized roster text and shadows the roster field.
     */
    public void applyGameSettings(String columns, String time, String players) {

        int position = prefs.getInt("CURRENT_POSITION", 1);

        if (!isServer && (position == 4 || position == 3 || position == 7)) // From server
        {
            int noOfGrids;
            int timeOut;
            try {
                // Both numbers are parsed before any preference is written, so a bad value leaves
                // the stored settings and position unchanged.
                noOfGrids = Integer.parseInt(columns);
                timeOut = Integer.parseInt(time);
            } catch (NumberFormatException e) {
                Log.w("SETTINGSERROR", e.getMessage());
                return;
            }
            prefsEditor.putInt("NO_OF_GRIDS", noOfGrids);
            prefsEditor.putInt("TIME_OUT", timeOut);
            // Position 5 is stored before the roster check; the rejected branch below overwrites
            // it with 1.
            prefsEditor.putInt("CURRENT_POSITION", 5);
            prefsEditor.commit();

            // Store the received player list; false means this player is in it
            boolean savePlayerResult = savePlayerList(players);

            // Accepted: the UI is moved to 5 when one of the listed screens is active, otherwise
            // notifyUser is called with the old position.
            if (!savePlayerResult) {
                if (prefs.getBoolean("SETUP_ACTIVE", false) || prefs.getBoolean("JOING_ACTIVE", false) || prefs.getBoolean("WINNER_ACTIVE", false)) {
                    Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                    intentt.putExtra("MSG", "POSITION:5");
                    sendBroadcast(intentt);
                } else {
                    if (position == 4)
                        notifyUser(getApplicationContext(), "Go back to game", 4);
                    else
                        notifyUser(getApplicationContext(), "Go back to game", 3);
                }


            } else {
                // This player is missing from the received roster, so the position goes back to 1.
                prefsEditor.putInt("CURRENT_POSITION", 1);
                prefsEditor.commit();

                if (prefs.getBoolean("JOING_ACTIVE", false)) {
                    Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                    intentt.putExtra("MSG", "POSITION:1");
                    sendBroadcast(intentt);
                } else {
                    if (position == 4)
                        notifyUser(getApplicationContext(), "Sorry Admin rejected you", 4);
                    else
                        notifyUser(getApplicationContext(), "Sorry Admin rejected you", 3);
                }
            }
        }
    }

    /**
     * Accepts a join only on the server at position 2. A taken name gets "_" plus 0-999, and one
     * more digit if that is taken too. Example: "Ann" taken gives "Ann_417"; if "Ann_417" also
     * exists it becomes e.g. "Ann_4173", with no further check.
     */
    public void addNewPlayer(String playerName, WebSocket conn) {
        if (prefs.getInt("CURRENT_POSITION", 1) != 2 || !isServer) return;

        if (players.containsKey(playerName)) {
            playerName += "_" + String.valueOf(new Random().nextInt(1000));
            if (players.containsKey(playerName))
                playerName += String.valueOf(new Random().nextInt(10));
        }

        Log.w(playerName, playerName);
        Player newPlayer = new Player();
        newPlayer.setName(playerName);
        newPlayer.setServer(false);
        newPlayer.setLocal(false);
        newPlayer.setConfigured(false);
        newPlayer.setStars(0);
        newPlayer.setSocket(conn);

        // put replaces any entry under the same key, so the suffixing above is what keeps two
        // joins from sharing one roster slot.
        players.put(playerName, newPlayer); //Attaching playerName, to player object (newPlayer);

        String serializedData = database.serializePlayers(players);
        // The joining socket is answered first with its final name as the last field, which the
        // client stores through savePlayerName. The announcement below reaches every remote
        // player, the new one included.
        conn.send("CB|NEWPLAYER|" + playerName + ":0|SERVER|" + serializedData + "|" + playerName); //Sending player data to Client
        sendToClients("CB|PLAYERCONNECTED|" + playerName + ":0|SERVER|" + serializedData + "|PLAYERCONNECTED");
        if (prefs.getBoolean("CREATEG_ACTIVE", false)) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "CONNECTED:" + serializedData);
            sendBroadcast(intentt);
        } else {
            notifyUser(getApplicationContext(), "New Player Connected !", 2);
        }
        // Vibrates for 500 milliseconds on every accepted join.
        vibrator.vibrate(500);
    }

    /**
     * Needs six fields: index 2 names the star owner and index 5 holds the count. An unknown owner
     * changes nothing but the roster is still rebroadcast; a non-numeric count returns before any
     * broadcast.
     */
    public void updateStars(String commandReceived) { //SERVER SIDE  !!!!!!!!!!!!!!
        StringTokenizer textTokenizer = new StringTokenizer(commandReceived, "|");
        String[] tokens = new String[textTokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = textTokenizer.nextToken();
        }
        if (tokens.length < 6) {
            return;
        }
        String starOwner = tokens[2];
        String timer = tokens[5];

        // Set the star owner's stars
        if (players.containsKey(starOwner)) {
            Player player = players.get(starOwner);
            try {
                player.setStars(Integer.parseInt(timer));
            } catch (NumberFormatException e) {
                Log.w("SERVRERROR", e.getMessage());
                return;
            }
            Log.i("CURRENT_PLAYER", starOwner + "--Stars: " + timer);
        }

        // The server's UI and all remote players get the same roster, sent under the server's
        // name.
        String localSerializedData = database.serializePlayers(players);

        Intent localIntent = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
        localIntent.putExtra("MSG", "GCB|STAR_UPDATE:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + "SERVER"
                + "|" + localSerializedData + "|" + "SERVER"); //Who sent | sent information to whom.
        sendBroadcast(localIntent);

        //Send to clients
        sendToClients("GCB|STAR_UPDATE:|" + prefs.getString("bngo_plyr_nme_", "NULL") + "|" + "SERVER"
                + "|" + localSerializedData + "|" + "SERVER"); //Who sent | sent information to whom.
    }

    /**
     * True only when every entry, the local player included, is configured; an empty roster also
     * gives true.
     */
    public boolean allConfigured() {
        boolean oneConfigured = true;

        for (Map.Entry<String, Player> entry : players.entrySet()) {
            Player player = entry.getValue();  //return value for given key

            if (!player.isConfigured())
                oneConfigured = false;
        }

        return oneConfigured;
    }

    /**
     * Creates and starts the listener, then adds the local player under the stored name (default
     * "ADMIN"), so the roster never lacks the server's own entry. start() runs the listener on its
     * own thread, so this method returns without waiting for the port to be bound.
     */
    public void startServer() {
        server = new WebSocketServer(new InetSocketAddress(3001), 1) { // one decoder thread: players' messages are handled one at a time
            @Override
            public void onClose(WebSocket webSocket, int code, String reason, boolean remote) {
                Log.i("SERVER", "SOCKET CLOSE");
                String playerName2 = "";

                // The player is found by socket identity; the break right after remove stops the
                // loop before the iterator moves on over the changed map.
                for (Map.Entry<String, Player> entry : players.entrySet()) {
                    Player player = entry.getValue();  //return value for given key
                    if (player.getSocket() == webSocket) {
                        playerName2 = entry.getKey();
                        Log.i("DISCONPLYR", playerName2);
                        players.remove(playerName2);
                        break;
                    }
                }

                // Serialized after the removal, so the remaining players and the UI see the roster
                // without the player who left.
                String serializedData = database.serializePlayers(players);

                Log.i("SOCKTSIZE", String.valueOf(players.size()));
                if (players.size() > 0) { //Tells active players that someone has left.
                    sendToClients("CB|DISCONNECTED|" + playerName + ":0|SERVER|" + serializedData + "|" + playerName2);
                }


                // With CREATEG_ACTIVE set the UI gets the new roster; otherwise notifyUser is
                // called with the stored position.
                if (prefs.getBoolean("CREATEG_ACTIVE", false)) {
                    Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                    intentt.putExtra("MSG", "DISCONNECTED:" + serializedData);
                    sendBroadcast(intentt);
                } else {
                    notifyUser(getApplicationContext(), "Player '" + playerName2 + "' Disconnected!", prefs.getInt("CURRENT_POSITION", 1));
                }
            }

            @Override
            public void onError(WebSocket webSocket, Exception ex) {
                Log.i("SERVER", "ERROR");

            }

            @Override
            public void onMessage(WebSocket webSocket, String s) {
                Log.i("SERVER", "MSG RECEIVED");
                Log.i("CLIENTS", String.valueOf(server.connections().size()));

                if (s.startsWith("")) {

                }
                // Only "CB" and "GCB" texts are dispatched; any other text from a client is
                // ignored.
                if (s.startsWith("CB") || s.startsWith("GCB")) {
                    handleMessage(s, webSocket);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onOpen(WebSocket webSocket, ClientHandshake clientHandshake) {
                Log.i("SERVER", "OPENED");

                // First frame after the handshake; the client answers it with its NEWPLAYER text
                // (see startClient), which leads to addNewPlayer.
                webSocket.send("CONNECTED_TO_SERVER:");
                isServer = true;
                // Records in preferences that a client socket has opened on this server.
                prefsEditor.putBoolean("bngo_skt_status", true);
                prefsEditor.commit();

            }

        };
        // Rebinds port 3001 while connections of a group served before linger in TIME_WAIT
        server.setReuseAddr(true);
        // The local player is added only after start, but before any client can complete the
        // handshake, because the listener is still starting.
        server.start();

        /* ********* Add Local Player to players List *********** */

        Player newPlayer = new Player();
        // The stored name is read twice with the same default, so the entry's name and its map key
        // always match.
        newPlayer.setName(prefs.getString("bngo_plyr_nme_", "ADMIN"));
        newPlayer.setServer(true);
        newPlayer.setLocal(true);
        newPlayer.setConfigured(false);
        newPlayer.setStars(0);
        newPlayer.setSocket(null);

        players.put(prefs.getString("bngo_plyr_nme_", "ADMIN"), newPlayer);

        Intent localIntent = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
        localIntent.putExtra("MSG", "Server Running...");
        sendBroadcast(localIntent);
    }

    /**
     * Client-only and only at position 3; stores the name the server assigned, which may carry the
     * suffix added by addNewPlayer.
     */
    public void savePlayerName(String playerName) { // FROM SERVER !!!!!!
        if (prefs.getInt("CURRENT_POSITION", 1) != 3 || isServer) return;

        prefsEditor.putString("bngo_plyr_nme_", playerName);
        prefsEditor.commit();

    }

    /**
     * Connects to the host in the SERVER_HOST preference on port 3001, the same port startServer
     * binds, using the RFC 6455 handshake. connect() returns at once and the handshake finishes on
     * the library's thread; the field is set afterwards.
     */
    public void startClient() throws URISyntaxException
    {
        // Create web socket client
        WebSocketClient localClient = new WebSocketClient(new URI("ws://" + prefs.getString("SERVER_HOST", "192.168.43.1") + ":3001"), new Draft_6455()) {

		@Override
		public void onClose(int code, String reason,
			boolean remote) {
		    Log.i("CLIENT", "CLOSE: " + reason);
		    // Any close, remote or local, resets the stored position to 1 and sends the UI a
		    // matching command.
		    prefsEditor.putInt("CURRENT_POSITION", 1);
		    prefsEditor.commit();
		    Intent intent = new Intent(
			    "com.bingowifi.cbn.DISPLAY_MESSAGE");
		    intent.putExtra("MSG", "POSITION:1");
		    sendBroadcast(intent);


		}

		@Override
		public void onError(Exception ex) {
		    Log.i("CLIENT", "ERROR: " + ex);

		}

		@Override
		public void onMessage(String message) {
		    Log.i("CLIENT", "MSG RECEIVED: " + message);

		    // The server's greeting triggers the join text, with this player's name at index 4 as
		    // handleMessage expects.
		    if (message.startsWith("CONNECTED_TO_SERVER:")) {
			sendToServer("CB|NEWPLAYER|" + playerName + ":0|CLIENT|" + playerName); // Notifying Server that new Player Joined.
		    }
		    if (message.startsWith("CB") || message.startsWith("GCB")) {
			handleMessage(message, null);
		    }
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		    Log.i("CLIENT", "OPENED");
		}
	    };

	    localClient.connect();

	    this.client = localClient;
        Intent localIntent = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
        localIntent.putExtra("MSG", "Client Running...");
        sendBroadcast(localIntent);
    }

    public void showConnected(String serializedData) {
        // All three show methods act only at position 3; JOING_ACTIVE decides between updating the
        // UI and calling notifyUser.
        if (prefs.getInt("CURRENT_POSITION", 1) != 3) return;

        if (prefs.getBoolean("JOING_ACTIVE", false)) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "CONNECTED:" + serializedData);
            sendBroadcast(intentt);
        } else {
            notifyUser(getApplicationContext(), "Go back to game", 3);
        }
    }

    public void showPlayers(String serializedData) {
        if (prefs.getInt("CURRENT_POSITION", 1) != 3) return;

        if (prefs.getBoolean("JOING_ACTIVE", false)) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "PLAYERS:" + serializedData);
            sendBroadcast(intentt);
        } else {
            notifyUser(getApplicationContext(), "Go back to game", 3);
        }
    }

    public void showDisconnected(String serializedData) {
        if (prefs.getInt("CURRENT_POSITION", 1) != 3) return;

        if (prefs.getBoolean("JOING_ACTIVE", false)) {
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "DISCONNECTED:" + serializedData);
            sendBroadcast(intentt);
        } else {
            notifyUser(getApplicationContext(), "Go back to game", 3);
        }
    }

    /* Replaces TAB_PLAYERS with the received list; returns false if this player's name is in it. */
    public boolean savePlayerList(String data) {
        // The table is emptied first, so afterwards it holds only the rows from the received list.
        database.execute("DELETE FROM TAB_PLAYERS;");
        String finalQuery = "INSERT INTO TAB_PLAYERS ";


        // A local counter, separate from the field; only the first entry gets the column aliases.
        int counter = 1;
        boolean localReturn = true;

        StringTokenizer textTokenizer = new StringTokenizer(data, "+");
        String[] tokens = new String[textTokenizer.countTokens()];

        // Entries are '+'-separated, each with five ','-separated fields, joined with SELECT ... UNION SELECT ...
        for (int i = 0; i < tokens.length; i++) {

            // The entry is consumed here, before the field-count check, so skipping a bad entry
            // still keeps the outer tokenizer in step.
            StringTokenizer textTokenizer2 = new StringTokenizer(textTokenizer.nextToken(), ",");
            String[] tokens2 = new String[textTokenizer2.countTokens()];

            // Entries without exactly five ','-separated fields are skipped. Example:
            // "Ann,1,0,2,1+Bob,0,0,0,1" builds "SELECT 'Ann' AS 'PLAYER_DB',... UNION SELECT
            // 'Bob',...".
            if (tokens2.length != 5)
                continue;

            for (int j = 0; j < tokens2.length; j++) {
                tokens2[j] = textTokenizer2.nextToken();
            }

            // The default "NULL:" is compared when no name is stored; finding this player's own
            // name makes the method return false.
            if (prefs.getString("bngo_plyr_nme_", "NULL:").equals(tokens2[0])) {
                localReturn = false;
            }


            Log.i("TOKENS", tokens2[0] + tokens2[1] + tokens2[2] + tokens2[3] + tokens2[4]);
            // Escape quotes so received values cannot break out of the SQL literals
            for (int j = 0; j < tokens2.length; j++) {
                tokens2[j] = tokens2[j].replace("'", "''");
            }
            // UNION also merges identical rows, so duplicate entries are stored once.
            if (counter == 1)
                finalQuery += "SELECT '" + tokens2[0] + "' AS 'PLAYER_DB','" + tokens2[1] + "' AS 'sp_cbin_serv','" + tokens2[2] + "' AS 'CONFIGURED','" + tokens2[3] + "' AS 'STARS','" + tokens2[4] + "' AS 'ACTIVE' ";
            else
                finalQuery += " UNION SELECT '" + tokens2[0] + "','" + tokens2[1] + "','" + tokens2[2] + "','" + tokens2[3] + "','" + tokens2[4] + "'";

            counter++;
        }

        finalQuery += ";";
        database.execute(finalQuery);

        return localReturn;
    }

    /**
     * Client-only at position 3: moves to 4 when this player is in the received roster, otherwise
     * back to 1.
     */
    public void moveToSetup(String serializedData) {
        //The admin has moved to setup
        if (prefs.getInt("CURRENT_POSITION", 1) != 3)
            return;


        boolean savePlayerResult = savePlayerList(serializedData);
        if (!savePlayerResult) {
            prefsEditor.putInt("CURRENT_POSITION", 4);
            prefsEditor.commit();

            if (prefs.getBoolean("JOING_ACTIVE", false)) {
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "POSITION:4");
                sendBroadcast(intentt);
            } else {
                notifyUser(getApplicationContext(), "Go Back to game", 3);
            }

        } else {
            prefsEditor.putInt("CURRENT_POSITION", 1);
            prefsEditor.commit();

            if (prefs.getBoolean("JOING_ACTIVE", false)) {

                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "POSITION:1");
                sendBroadcast(intentt);
            } else {
                notifyUser(getApplicationContext(), "Sorry Admin rejected you", 3);
            }
        }
    }

    /**
     * Returns at once unless the service is the server and the stored position is 5.
     */
    public void onConfigured(String playerName) {
        /**
         * On Server (ADMIN): marks the player as configured, then either moves
         * everyone to the game or tells the clients who is configured.
         */

        if (!isServer) return;

        String serializedData;
        Log.i("PLAYERNAME", playerName);

        if (prefs.getInt("CURRENT_POSITION", 1) != 5) return;

        // The name must match a key exactly; an unknown name changes nothing, but the roster is
        // still sent below.
        for (Map.Entry<String, Player> entry : players.entrySet()) {
            //Gets Players name

            if (entry.getKey().equals(playerName)) {
                Player tempPlayer = players.get(playerName);
                tempPlayer.setConfigured(true);
                players.put(entry.getKey(), tempPlayer);
                break;
            }
        }

        // Serialized after marking, so clients and the UI see the new flag. When this player was
        // the last one needed, everyone is moved on instead.
        serializedData = database.serializePlayers(players);

        /* IMPORTANT */
        if (allConfigured()) { // Now moving to Game as every players are configured.

            Log.i("EVRYCONF", "EVRYCONGIRD:TRUE");

            // Clients at position 5 handle this in moveToGame; the local UI is moved with
            // POSITION:6 below.
            sendToClients("CB|MOVE_TO_MGAME:|" + this.playerName + ":0|SERVER|" + serializedData + "|CONFIGURED");

            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "POSITION:6");
            sendBroadcast(intentt);
            return;
        } else { // Still not all players are there
            Log.i("EVRYCONF", "EVRYCONGIRD:FALSE");
            // Tell clients who is configured so that at CLIENT SIDE they can display them on the grid
            sendToClients("CB|PLAYERCONFIGURED:|" + this.playerName + ":0|SERVER|" + serializedData + "|CONFIGURED");
            if (prefs.getBoolean("CONFIGR_ACTIVE", false)) {
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "PLAYERS:" + serializedData);
                sendBroadcast(intentt);
            } else {
                notifyUser(getApplicationContext(), "Configured", 5);
            }


        }
    }

    /**
     * Marks the server's own player configured. Unlike onConfigured there is no position check,
     * and the UI always gets the roster, whatever CONFIGR_ACTIVE holds.
     */
    public void onServerConfigured(String message) { /// ONLY SERVER MESSAGES AND FROM LOCAL
        // Find the local player and set it to configured
        for (Map.Entry<String, Player> entry : players.entrySet()) {
            //Gets Players name
            Player tempPlayer = entry.getValue();  //return value for given key
            // Only the first local entry is marked, and startServer adds exactly one.
            if (tempPlayer.isLocal()) {
                Player player = entry.getValue();
                player.setConfigured(true);
                players.put(entry.getKey(), player);
                break;
            }
        }
        // Now Intimate Other players that who else has been
        // configured
        String serializedData = database.serializePlayers(players);

        if (allConfigured()) {
            Log.i("EVRYCONF", "EVRYCONGIRD:TRUE");
            sendToClients("CB|MOVE_TO_MGAME:|" + playerName + ":0|SERVER|" + serializedData + "|CONFIGURED");

            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "POSITION:6");
            sendBroadcast(intentt);
        } else {
            Log.i("EVRYCONF", "EVRYCONGIRD:FALSE");

            sendToClients("CB|PLAYERCONFIGURED:|" + playerName + ":0|SERVER|" + serializedData + "|CONFIGURED");
            Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
            intentt.putExtra("MSG", "PLAYERS:" + serializedData);
            sendBroadcast(intentt);
        }
    }

    /**
     * Client display of the roster sent by onConfigured; it only acts at position 5.
     */
    public void showPlayerConfigured(String data) {
        if (prefs.getInt("CURRENT_POSITION", 1) != 5) return;

        Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
        intentt.putExtra("MSG", "PLAYERS:" + data);
        sendBroadcast(intentt);
    }

    public void moveToGame(String serializedData) {
        /**
         On Client (ALL PLAYERS)
         This is a message from Server (ADMIN) sent once every player is configured.
         */
        if (prefs.getInt("CURRENT_POSITION", 1) != 5) return;


        // Stays in the game (position 6) only if this player's name is in the roster the server
        // sent; otherwise it falls back to 1.
        boolean savePlayerResult = savePlayerList(serializedData);
        if (!savePlayerResult) {
            prefsEditor.putInt("CURRENT_POSITION", 6);
            prefsEditor.commit();

            if (prefs.getBoolean("CONFIGR_ACTIVE", false)) {
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "POSITION:6");
                sendBroadcast(intentt);
            } else {
                notifyUser(getApplicationContext(), "Go Back to game", 5);
            }

        } else {
            prefsEditor.putInt("CURRENT_POSITION", 1);
            prefsEditor.commit();

            if (prefs.getBoolean("CONFIGR_ACTIVE", false)) {
                Intent intentt = new Intent("com.bingowifi.cbn.DISPLAY_MESSAGE");
                intentt.putExtra("MSG", "POSITION:1");
                sendBroadcast(intentt);
            } else {
                notifyUser(getApplicationContext(), "Sorry Admin rejected you", 5);
            }
        }
    }


    /**
     * Closes the sockets, then turns off the hotspot through HotspotManager and Wi-Fi when each is
     * on, and finally clears IS_SERVICE_RUNNING.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("LCYCLE", "onDestroy()");
        closeSockets();
        HotspotManager hotspot = new HotspotManager(getApplicationContext());

        // The SSID is set on the configuration object that is passed when the hotspot is disabled
        // below.
        WifiConfiguration wc = hotspot.getWifiApConfiguration();
        wc.SSID = "BINGO!";


        if (hotspot.isWifiApEnabled()) {
            hotspot.setWifiApEnabled(wc, false);
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        prefsEditor.putBoolean("IS_SERVICE_RUNNING", false);
        prefsEditor.commit();
    }



    private static void notifyUser(Context context, String text, int position) {

    }
}

/*
 * Runs the host side of a group: on creation it restarts the device's Wi-Fi hotspot and shows a
 * loading animation, and once a hotspot-state broadcast reports the access point enabled it
 * switches to the player list and starts the Servbg service once. Player lists arrive as text
 * broadcasts from that service, are parsed by GameDataStore into the shared players list and drawn
 * by PlayersAdapter. Tapping a row toggles a non-admin player's selection and sends the whole
 * selection back to Servbg. A start action with two to five selected players rewrites TAB_PLAYERS
 * in BingoDatabase, messages Servbg and opens Configr or Setup. Receivers are registered in
 * onResume and unregistered in onPause, so they only run while the activity is in the foreground.
 */
package com.game.sibin.bingomultiplayer.activities;

import static com.joanzapata.android.iconify.Iconify.IconValue.fa_arrow_circle_right;
import static com.joanzapata.android.iconify.Iconify.IconValue.fa_arrow_left;
import static com.joanzapata.android.iconify.Iconify.IconValue.fa_check;
import static com.joanzapata.android.iconify.Iconify.IconValue.fa_times;
import static com.joanzapata.android.iconify.Iconify.IconValue.fa_user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.IconButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.BingoDatabase;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.services.Servbg;
import com.game.sibin.bingomultiplayer.wifi.HotspotManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class CreateG extends AppCompatActivity {

	
	AnimationDrawable topAnimation;
	AnimationDrawable bottomAnimation;

	ImageView topImage;
	ImageView bottomImage;
	
	LinearLayout mainLayout;
	RelativeLayout frameLayout;

	IconButton closeButton;
	IconButton nextButton;
	
	ListView playersList;

	// Receiver to monitor hotspot changes..
	class HotspotStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any AP state broadcast reaches this receiver, but only the enabled state switches
			// screens; each such broadcast replays the take-off animation, while
			// startBackgroundService below only starts the service the first time.
			if (hotspot.isWifiApEnabled()) {
				YoYo.with(Techniques.TakingOff).duration(500L).interpolate(new AccelerateDecelerateInterpolator())
	    		.withListener(new AnimatorListenerAdapter(){
						@Override
						public void onAnimationStart(Animator animator) {
						}
						@Override
						public void onAnimationEnd(Animator animator) {

			    			// The swap happens at animation end so the loading frame finishes
			    			// flying off before it is hidden and the main layout is shown.
			    			topAnimation.stop();
			        		
			        		// Set The Bottom ImageView Animation..
			    			bottomImage.setBackgroundResource(R.drawable.join_anim);
			        		// The AnimationDrawable can only be read after setBackgroundResource
			        		// has installed join_anim as the background.
			        		bottomAnimation = (AnimationDrawable) bottomImage.getBackground();
			        		
			        		bottomAnimation.start();
			    			
			        		// Replace Layout
			    			frameLayout.setVisibility(View.GONE);
			    			mainLayout.setVisibility(View.VISIBLE);
			    			
			    			
			    			CreateG.this.getSupportActionBar().setTitle("Group Created");
			    			// With a stored name "sam" this reads "Group 'sam' Created"; without
			    			// one, the default "NULL" is shown.
			    			groupCreatedText.setText("Group '"+prefs.getString(PREF_PLAYER_NAME, "NULL")+"' Created");
						}
						@Override
						public void onAnimationCancel(Animator animator) {
						}
	    		})
	    		.playOn(frameLayout);
			
				// Start the Background Service..
				startBackgroundService();
			}
		}
		

	}

	

	/**
	 * Both receivers are built in onCreate and paired with the hotspot receiver in onResume and
	 * onPause.
	 */
	private BroadcastReceiver clientMessageReceiver;
	private BroadcastReceiver connectionReceiver;


	
	// Other Stuffs..
	WifiManager wifiManager;
	/**
	 * Created in onCreate before the first onResume registers it.
	 */
	CreateG.HotspotStateReceiver hotspotReceiver;
	
	EditText gridsInput;
	
	TextView groupCreatedText;
	TextView loadingText;
	
	// Hotspot..
	HotspotManager hotspot;
	
	LinearLayout messageLayout;
	
	
	
	// Player List...
	ArrayList<String> playerNames = new ArrayList<String>();
	
	/**
	 * The adapter holds no data of its own; it reads the players field on every call, so that list
	 * must be replaced or mutated in place, followed by notifyDataSetChanged.
	 */
	PlayersAdapter playersAdapter;
	List<Player> players;
	
	
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	
	/**
	 * onCreate stores 2 here and onResume finishes the activity if it finds 1.
	 */
	private static final String PREF_POSITION = "CURRENT_POSITION";
	private static final String PREF_TIME_OUT = "TIME_OUT";
	private static final String PREF_NO_OF_GRIDS = "NO_OF_GRIDS";
	private static final String PREF_PLAYER_NAME = "bngo_plyr_nme_";
	
	
	GameDataStore playerListHelper;
	BingoDatabase database;
	
	final HashMap<String, Object> extras = new HashMap<String, Object>();
	
	/**
	 * Empties TAB_PLAYERS, then inserts one row per selected player in a single statement, and
	 * returns those same players as "+name,admin,0,0,1" groups for the Servbg messages. Callers
	 * only reach it with two to five selected players; with none, the statement would be just
	 * "INSERT INTO TAB_PLAYERS ;".
	 */
	public String buildPlayerSelection(List<Player> players) {
		String playerInfo = "";
		
		// The delete runs in its own open/close cycle before the insert is built, so the table is
		// cleared even if the insert later fails.
		database.open();
    	database.execute("DELETE FROM TAB_PLAYERS;");
    	database.close();
    	
    	// Example with selected admin "ann" and player "bob": INSERT INTO TAB_PLAYERS SELECT 'ann'
    	// AS 'PLAYER_DB','1' AS ...,'1' AS 'ACTIVE' UNION SELECT 'bob','0','0','0','1'; giving two
    	// rows.
    	String SQL_STATEMENT = "INSERT INTO TAB_PLAYERS ";
    	int count = 1;
		for(Player player : players) {
			if(player.isSelected()) {
				String isAdmin = "0";
				if(player.isAdmin()) {
					isAdmin = "1";
				}
				
				// The two zero fields and the trailing active flag match the literal columns
				// written to the table below.
				playerInfo += "+" + player.getName() + "," + isAdmin + "," + "0" + "," + "0" + "," + "1";
				
				// Quotes in a name are doubled so they stay inside the SQL literal..
				String safeName = player.getName().replace("'", "''");
				
				// Only the first SELECT carries column aliases; later UNION branches take their
				// column order from it.
				if(count == 1) {
    				SQL_STATEMENT += "SELECT '" + safeName + "' AS 'PLAYER_DB','" + isAdmin + "' AS 'sp_cbin_serv','0' AS 'CONFIGURED','0' AS 'STARS','1' AS 'ACTIVE' ";
    			} else {
    				// UNION drops duplicate rows, so two selected players with the same name and
    				// admin flag end up as one row.
    				SQL_STATEMENT += " UNION SELECT '" + safeName + "','" + isAdmin + "','0','0','1'";
    			}
				
				count += 1;
			}
		}
		SQL_STATEMENT += ";";
		
		database.open();
		database.execute(SQL_STATEMENT);
		database.close();
		
		return playerInfo;
	}
	
	/**
	 * The list is filled by GameDataStore.parsePlayers from the text form, then the adapter is
	 * told to redraw.
	 */
	public void loadClients(String playerAsString, List<Player> players) {
		
		Log.i("LOADCLIENTS", playerAsString);
		// Load Clients To The LVIEW..
		playerListHelper.parsePlayers(playerAsString, players);
		
		// Refresh Adapter..
		playersAdapter.notifyDataSetChanged();

		
		
	}
	
	public class PlayersAdapter extends BaseAdapter {

		/**
		 * Read once when the adapter is built, through the outer activity's resources, and reused
		 * as the pixel size of every row icon.
		 */
		final int iconSize = (int) getResources().getDimension(R.dimen.icon_size);
		Context context;
	    
		public PlayersAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return players.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the Player; callers needing the player index the
			// players list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached in the row tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView iconView;
			ImageView optionView;
			TextView nameView;
			
			public ViewHolder(View view) {
				iconView = (ImageView) view.findViewById(R.id.iv_icon);
				optionView = (ImageView) view.findViewById(R.id.iv_option);
				nameView = (TextView) view.findViewById(R.id.tv_singlerow);
			}
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) {

			ViewHolder viewHolder;
			
			// A null row means no recycled view is available, so one is inflated and its holder
			// attached; otherwise the holder is read back from the tag.
			if(row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.single_row, null);
				
				viewHolder = new ViewHolder(row);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}
    		
			
			// Fails if position is out of range, so the list must not shrink without a
			// notifyDataSetChanged before the next layout pass.
			final Player playerInfo = players.get(position);
			
			
			String playerName = playerInfo.getName();
			
			// If player is admin..
			if(playerInfo.isAdmin()) {
				// Both labels can stack: admin "sam" who is also the stored local player shows as
				// "sam(Admin) (You)".
				playerName = playerInfo.getName() + "(Admin)";
				
			}
			
			// If player is you..
			if(playerInfo.getName().equals(prefs.getString(PREF_PLAYER_NAME, ""))) {
				playerName = playerName + " (You)";
			}
			

			viewHolder.nameView.setText(playerName);
			
			
			
			// Recycled rows may carry a previous player's look, so background, icon and text
			// colour are set on every call.
			row.setBackgroundResource(R.drawable.lv_back);
			viewHolder.iconView.setImageDrawable(iconDrawable(fa_user, R.color.text, iconSize));
			viewHolder.nameView.setTextColor(Color.parseColor("#FF666666"));
			
			
			// The check or cross mirrors the selected flag that the click listener in onCreate
			// toggles.
			if(playerInfo.isSelected()) {
				
				viewHolder.optionView.setImageDrawable(iconDrawable(fa_check, R.color.green_1, iconSize));

			} else {
				
				viewHolder.optionView.setImageDrawable(iconDrawable(fa_times, R.color.red_1, iconSize));

			}
    		
			return row;
		}
	}
	
	public void closeGroup(View view) {
		finish();
	}
	
	/**
	 * Reuses the hotspot's existing configuration with only SSID and key replaced, and turns the
	 * AP off first if it is on so the new settings take effect.
	 */
	public void createGroup(View view) {

        WifiConfiguration preConfig = hotspot.getWifiApConfiguration();
        preConfig.SSID = "BINGO!";
        preConfig.preSharedKey = "12345678";
        if(hotspot.isWifiApEnabled()) {
        	hotspot.setWifiApEnabled(preConfig, false);
        }
        hotspot.setWifiApEnabled(preConfig, true);

        // The message layout is shown immediately, before any AP state broadcast arrives.
        messageLayout.setVisibility(View.VISIBLE);
        
	}
	
	/**
	 * Builds an open network with no key management, named after the stored player; name "sam"
	 * gives SSID "BINGO!_sam".
	 */
	public WifiConfiguration createHotspotConfig() {
		WifiConfiguration myConfig = new WifiConfiguration();
		myConfig.SSID = "BINGO!" + "_" + prefs.getString(PREF_PLAYER_NAME, "NULL");
		myConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN); 
		myConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);  
		
		return myConfig;
	}
	
	/**
	 * Players are loaded only while the AP is on; otherwise the list stays as it is.
	 */
	public void refreshPlayers() {
		if(hotspot.isWifiApEnabled()) {
			playerListHelper.loadPlayers(0, players);
			playersAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Guards against starting Servbg with the FIRSTTIME message more than once for this activity
	 * instance.
	 */
	boolean serviceStarted = false;
	public void startBackgroundService() {
		if(!serviceStarted) {
			serviceStarted = true;
			Intent intent = new Intent(CreateG.this, Servbg.class);
			intent.putExtra("MSG", "FIRSTTIME");
			startService(intent);
		}

	}
	
	
	/**
	 * Ends by restarting the hotspot and loading players, so the hotspot receiver registered later
	 * in onResume completes the switch to the player list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createg);
		
		prefs  = getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		// Reset the active position..
		prefsEditor.putInt(PREF_POSITION, 2);
		// commit writes synchronously, so onResume reads 2 right after this.
		prefsEditor.commit();
		
		getSupportActionBar().setTitle(" Creating Group '"+prefs.getString(PREF_PLAYER_NAME, "NULL")+"'...");
		
		
		Drawable backArrow = new IconDrawable(this, fa_arrow_left).colorRes(R.color.ab_item).actionBarSize();
		getSupportActionBar().setHomeAsUpIndicator(backArrow);
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		topImage = (ImageView) findViewById(R.id.imageView1);
		bottomImage = (ImageView) findViewById(R.id.imageView2);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		frameLayout = (RelativeLayout) findViewById(R.id.rl_frame);
		
		
		playersList = (ListView) findViewById(R.id.lv_create_group);
		messageLayout = (LinearLayout) findViewById(R.id.ll_cgroup_msg);
		gridsInput = (EditText) findViewById(R.id.et_nogrids);
		
		closeButton = (IconButton) findViewById(R.id.ibut_close_group);
		nextButton = (IconButton) findViewById(R.id.ibut_next);
		
		groupCreatedText = (TextView) findViewById(R.id.tv_group_created);
		loadingText = (TextView) findViewById(R.id.tv_group_loading_create);
		
		loadingText.setText("Creating Group '"+prefs.getString(PREF_PLAYER_NAME, "NULL")+"'...");
		
		
		
		
		
		// Set the icon..
		closeButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable(fa_times, R.color.text, (int) getResources().getDimension(R.dimen.icon_size)), null, null);
		nextButton.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable(fa_arrow_circle_right, R.color.text, (int) getResources().getDimension(R.dimen.icon_size)), null, null);
		
		// Hotspot..
		hotspot = new HotspotManager(getApplicationContext());
		
		
		
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		hotspotReceiver = new HotspotStateReceiver();
		// The result of this scan is not read here.
		wifiManager.startScan();
		
		
		playerListHelper = new GameDataStore(getApplicationContext());
		database = new BingoDatabase(getApplicationContext());
		
		
		playersAdapter = new PlayersAdapter(getApplicationContext());
		// Assigned after the adapter is built but before any row is drawn, which is safe because
		// the adapter reads the field only when asked for rows.
		players = new ArrayList<>();
		
		playersList.setAdapter(playersAdapter);
		
		
		// Register for messages from clients..
		clientMessageReceiver = new BroadcastReceiver()  {
			// Dispatches on the message prefix; each branch passes only the player-list part to
			// loadClients.
			public void onReceive(Context context,Intent intent) 
			{  

		        Bundle bundle = intent.getExtras();
		        // Throws if the broadcast has no extras or no "MSG" string.
		        String clientMessage = bundle.getString("MSG");
		        
		        
		        // Position messages are ignored here..
		        if(clientMessage.startsWith("POSITION:")) {
		        	
		        }
		        
		        // "PLAYERS:+a,1,0,0,1" passes "+a,1,0,0,1" to the parser.
		        if(clientMessage.startsWith("PLAYERS:")) {
		        	
		        	// Load Clients To The LVIEW..
		        	loadClients(clientMessage.replace("PLAYERS:", ""), players);
		        	
		        }
		        
		        // StringTokenizer skips empty fields, so
		        // "GCB|GETPLAYERSINFO:|host|SERVER|+a,1,0,0,1" splits into five tokens and index 4
		        // is the player list; fewer than five tokens throws
		        // ArrayIndexOutOfBoundsException.
		        if(clientMessage.startsWith("GCB|GETPLAYERSINFO:")) {
		        	
		        	// Tokenize and return the players..
		        	StringTokenizer stk = new StringTokenizer(clientMessage, "|");
		    		// countTokens is read before any nextToken call, so the array fits every
		    		// token.
		    		String[] dividedMessage = new String[stk.countTokens()];
		    		
		    		for(int i = 0; i < dividedMessage.length; i++) {
		    			dividedMessage[i] = stk.nextToken();
		    		}
		        	
		        	
		        	loadClients(dividedMessage[4], players);
		        	
		        	
		        }
		        
		        // The shake on the message layout gives a visible cue whenever a client joins or
		        // leaves.
		        if((clientMessage.startsWith("CONNECTED:")) || (clientMessage.startsWith("DISCONNECTED:"))) {

		        	
		        	YoYo.with(Techniques.Shake).duration(1000L).interpolate(new AccelerateDecelerateInterpolator())
    		    	.withListener(new AnimatorListenerAdapter(){
    						@Override
    						public void onAnimationStart(Animator animator) {
    						}
    						@Override
    						public void onAnimationEnd(Animator animator) {
    						}
    						@Override
    						public void onAnimationCancel(Animator animator) {
    						}
    		    	}).playOn(messageLayout);
		        	
		        	// "DISCONNECTED:" contains "CONNECTED:", so this replace would leave a leading
		        	// "DIS"; the next check strips the right prefix from the original message
		        	// instead.
		        	String msg = clientMessage.replace("CONNECTED:", "");
		        	
		        	if(clientMessage.startsWith("DISCONNECTED:")) {
		        		msg = clientMessage.replace("DISCONNECTED:", "");
		        	}
		        	
		        	Log.i("FF", msg);
		        	
		        	// Both join and leave messages carry the full current player list, which
		        	// replaces what is shown.
		        	loadClients(msg, players);
		        	

		        	
		        }
		        
		         
			}

		};
		
		
		// Receiver for client connections...
		// Monitors when any clients are trying to connect..
		connectionReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
		
				// The filter in onResume lets only this action through; the check guards against
				// any other intent.
				String action = intent.getAction();
				 
				if(action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					
					 // A missing "connected" extra counts as false, so no toast is shown.
					 if(intent.getBooleanExtra("connected", false)) {
						 Toast.makeText(getApplicationContext(), "HOTSPOT CLIENT CONNECTED!", Toast.LENGTH_SHORT).show();
					 }
					 
				}
			}
		};
		
		
		// Shown while waiting for the AP; stopped by the hotspot receiver once it is enabled.
		topImage.setBackgroundResource(R.drawable.join_anim);
		topAnimation = (AnimationDrawable) topImage.getBackground();
		
		topAnimation.start();

    	messageLayout.setVisibility(View.VISIBLE);
		// Turning the AP off first so the new open configuration is applied on restart.
		if(hotspot.isWifiApEnabled()) {
			hotspot.setWifiApEnabled(createHotspotConfig(), false);
		}
		hotspot.setWifiApEnabled(createHotspotConfig(), true);
		
		
		// Admin rows cannot be toggled, so the host always stays in the group.
		playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Select/Unselect Player...
				final Player playerInfo = players.get(position);
				if(!playerInfo.isAdmin()) {
					if(playerInfo.isSelected()) {
						players.get(position).setSelected(false);
					} else {
						players.get(position).setSelected(true);
					}

					// Refresh...
					playersAdapter.notifyDataSetChanged();

					// Unlike buildPlayerSelection, every player is listed here, with the last
					// field 1 if selected and 0 if not, so Servbg gets the full state.
					String selectionFromClient = "";

					// Broadcast selection..
					for(Player player : players) {
						String isAdmin = "0";
						if(player.isAdmin()) {
							isAdmin = "1";
						}

						if(player.isSelected()) {
							selectionFromClient += "+" + player.getName() + "," + isAdmin + "," + 0 + "," + 0 + ","+1;
						} else {
							selectionFromClient += "+" + player.getName() + "," + isAdmin + "," + 0 + "," + 0 + ","+0;
						}
					}

					Intent intent = new Intent(CreateG.this, Servbg.class);
					// With host "sam" and players "+sam,1,0,0,1+bob,0,0,0,0" the message is
					// "CB|PLAYERS_SELECTION|sam:0|SERVER|+sam,1,0,0,1+bob,0,0,0,0|PLAYERS_SELECTION:".
					String msgFrmAct = "CB|PLAYERS_SELECTION|"+prefs.getString(PREF_PLAYER_NAME, "NULL")+":0"+"|SERVER|" + selectionFromClient + "|PLAYERS_SELECTION:";
					intent.putExtra("MSG", msgFrmAct);
					startService(intent);
				}
				


			}
			
		});

		refreshPlayers();
		
	}
	
	
	
	/**
	 * The inflated menu supplies the menu_start item that onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.menu_add, menu);

	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow stops the service as well as closing, unlike closeGroup, which only
		// finishes.
		if(item.getItemId() == android.R.id.home) {
			
			// Stop the background service...
			Intent intent = new Intent(getApplicationContext(), Servbg.class);
			intent.putExtra("MSG", "GCB|STOP:|" + prefs.getString(PREF_PLAYER_NAME, "NULL") + ":0" + "|STOP|STOP|STOP");
			
			stopService(intent);
			finish();
		} else if(item.getItemId() == R.id.menu_start) {
			
			// Open Game Configurations...
			startGame();
		}
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {

		if(hotspot.isWifiApEnabled()) {
		}
		
		// These three calls undo onResume's registrations; each receiver must be registered
		// exactly once before this runs.
		unregisterReceiver(hotspotReceiver);
		unregisterReceiver(clientMessageReceiver);
		unregisterReceiver(connectionReceiver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		// The default 1 applies when nothing has been stored; a stored 1 closes the activity,
		// while 2 or any other value keeps it open.
		int prevPosition = prefs.getInt(PREF_POSITION, 1);
		if(prevPosition == 2) {
		} else {
			if(prevPosition == 1) {
				finish();
			}
		}
		
		// Register the Receiver..
		registerReceiver(hotspotReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
		// clientMessageReceiver only hears broadcasts on this action string.
		registerReceiver(clientMessageReceiver, new IntentFilter("com.bingowifi.cbn.DISPLAY_MESSAGE"));
		registerReceiver(connectionReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		
		super.onResume();
		
		// Set true here and false in onStop, so it shows whether this screen is between those two
		// calls.
		prefsEditor.putBoolean("CREATEG_ACTIVE", true);
		prefsEditor.commit();
		
		// Send a request to receiving service to update client configurations..
		Intent intent = new Intent(getApplicationContext(), Servbg.class);
		// Asks Servbg for the current players each time the screen comes back, so the list catches
		// up on changes missed while paused.
		intent.putExtra("MSG", "GCB|GETPLAYERSINFO:|"+prefs.getString(PREF_PLAYER_NAME, "NULL")+"|"+"SERVER|"+"0|0");
		startService(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		prefsEditor.putBoolean("CREATEG_ACTIVE", false);
		prefsEditor.commit();
	}
	
	
	
	// Move to Game Configurations..
	public void startGame() {

		// Only start with two to five selected players..
		int maxSelect = 0;
		// Nothing happens unless two to five players are selected; there is no message when
		// outside that range.
		for(Player player:players) {
				if(player.isSelected()) maxSelect+=1;
		}
		if(maxSelect <= 5 && maxSelect > 1) {
			String playerInfo1 = "";
			
			// Get from SharedPreferences
			String gridsFinal = String.valueOf(prefs.getInt(PREF_NO_OF_GRIDS, 5));
			// Falls back to 5 grids and a timeout of 15 when nothing is stored.
			String timeOutFinal = String.valueOf(prefs.getInt(PREF_TIME_OUT, 15));
			
			
			// Build the player selections..
			playerInfo1 = buildPlayerSelection(players);
			
			// Move to configurations..
			Intent intent = new Intent(CreateG.this, Servbg.class);
			// Example: host "sam", players "+sam,1,0,0,1+bob,0,0,0,1", defaults:
			// "CB|COLANDTIME|sam:0|+sam,1,0,0,1+bob,0,0,0,1|5|15".
			String msgFrmAct = "CB|COLANDTIME|"+prefs.getString(PREF_PLAYER_NAME, "NULL")+":0"+"|"+playerInfo1+"|"+gridsFinal+"|"+timeOutFinal;
			intent.putExtra("MSG", msgFrmAct);
			startService(intent);
			
			// This activity finishes after launching Configr, so its onStop writes CREATEG_ACTIVE
			// false.
			startActivity(new Intent(CreateG.this, Configr.class));
			finish();
			
		}

	}
	
	// Move to Setup for admin itself..
	public void startGame(View view) {
		// Same selection count and table rewrite as startGame(), but it sends MOVE_TO_SETUP and
		// opens Setup instead of Configr.
		String playerInfo1 = "";

		// Count selected..
		int selectedCount = 0;
		for(Player player:players) {
				if(player.isSelected()) selectedCount+=1;
		}
		// As in startGame(), only two to five selected players move on.
		if(selectedCount <= 5 && selectedCount > 1) {

			// Build the player selections..
			playerInfo1 = buildPlayerSelection(players);

			// Move to setup..
			Intent intent = new Intent(CreateG.this, Servbg.class);
			// The player list sits between the SERVER field and the POSITION4: marker.
			String msgFrmAct = "CB|MOVE_TO_SETUP:|"+prefs.getString(PREF_PLAYER_NAME, "NULL")+":0"+"|SERVER|"+playerInfo1+"|POSITION4:";
			intent.putExtra("MSG", msgFrmAct);
			startService(intent);

			startActivity(new Intent(CreateG.this, Setup.class));
			finish();
		}

	}
	


	/**
	 * color is a colour resource id and size is in pixels.
	 */
	private Drawable iconDrawable(Iconify.IconValue icon, int color, int size) {
	    return new IconDrawable(CreateG.this, icon).colorRes(color).sizePx(size);
	}

}

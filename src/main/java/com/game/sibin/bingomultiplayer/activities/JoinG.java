/*
 * Lets the player pick a Wi-Fi group from scan results, join its open network, and then follow the
 * group's player list until broadcast messages move the screen on. ScanReceiver refills
 * scanResults, and GroupAdapter shows them. Tapping a row adds an open WifiConfiguration for that
 * SSID and reconnects. Once Wi-Fi becomes the active network during a join, connectivityReceiver
 * animates the loading panel away and sends FIRSTTIME to Servbg. DISPLAY_MESSAGE broadcasts then
 * refresh players through GameDataStore or hand over to Setup or Configr. The CURRENT_POSITION
 * preference is set to 3 here and checked on every resume to decide whether this screen stays.
 */
package com.game.sibin.bingomultiplayer.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.game.sibin.bingomultiplayer.GameDataStore;
import com.game.sibin.bingomultiplayer.R;
import com.game.sibin.bingomultiplayer.add.Player;
import com.game.sibin.bingomultiplayer.add.RippleBackground;
import com.game.sibin.bingomultiplayer.base.ContextHolder;
import com.game.sibin.bingomultiplayer.wifi.HotspotManager;
import com.game.sibin.bingomultiplayer.services.Servbg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class JoinG extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	WifiManager wifiManager;
	ScanReceiver scanReceiver;
	ArrayList<String> foundNames = new ArrayList<String>();
    private BroadcastReceiver messageReceiver;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Replaced wholesale on every scan broadcast; GroupAdapter rows and the item click listener
     * both index into this same list, so a row position is always a scan result position.
     */
    List<ScanResult> scanResults = new ArrayList<ScanResult>();	
	ListView groupListView,playerListView;       
    String playerName = "";
    String lastMessage = "";
    /**
     * Holds the id from the latest addNetwork call: first the BINGO! entry added in onCreate, then
     * the group the user taps.
     */
    int networkId = 0;
    /**
     * Counts taps made while no join is in progress; only the first such tap starts a connection,
     * and later ones send STOP to Servbg instead.
     */
    int joinAttempts=0;
    /**
     * True from the tap that starts a join until the exit animation ends; it gates both further
     * taps and the connectivity handling.
     */
    boolean joining = false;
    HotspotManager hotspot;
    ContextHolder contextHolder;
    GameDataStore playerListManager;
    List<Player> players = new ArrayList<Player>();
    PlayerAdapter playerAdapter;
    RelativeLayout loadingLayout;
    TextView loadingText,headerText;
    ImageView loadingImage;
    LinearLayout mainLayout,mainLayout1;
	AnimationDrawable loadingAnimation;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    String groupName  = "";
    ImageView deviceIcon1;
    ImageView deviceIcon2;
    ImageView deviceIcon3;
    ImageView deviceIcon4;
    ImageView deviceIcon5;
    ImageView deviceIcon6;
    HashMap<ImageView,ScanResult> deviceByIcon = new HashMap<ImageView,ScanResult>();
    RippleBackground rippleBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_group);
// Setting 3 keeps onResume from finishing or redirecting, since it only acts on 1, 4 or 5; commit
// writes it synchronously before onResume reads it.
preferences=getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        preferencesEditor=preferences.edit();
        preferencesEditor.putInt("CURRENT_POSITION", 3);
        preferencesEditor.commit();
		getSupportActionBar().setTitle(" JoinGroup");
		getSupportActionBar().setHomeAsUpIndicator(
				new IconDrawable(this, Iconify.IconValue.fa_arrow_left).colorRes(
						R.color.ab_item).actionBarSize());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		groupListView = (ListView) findViewById(R.id.lv_join_group_1);
		playerListView = (ListView) findViewById(R.id.lv_create_group);
		
		mainLayout1 = (LinearLayout) findViewById(R.id.ll_main_1);
		 mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		 loadingLayout = (RelativeLayout) findViewById(R.id.rl_frame);
		 loadingImage = (ImageView) findViewById(R.id.imageView1);
		 loadingText = (TextView) findViewById(R.id.tv_join_loading);
		 headerText = (TextView) findViewById(R.id.tv_join_header_2);

		 deviceIcon1 = (ImageView) findViewById(R.id.foundDevice1);
		 deviceIcon2 = (ImageView) findViewById(R.id.foundDevice2);
		 deviceIcon3 = (ImageView) findViewById(R.id.foundDevice3);
		 deviceIcon4 = (ImageView) findViewById(R.id.foundDevice4);
		 deviceIcon5 = (ImageView) findViewById(R.id.foundDevice5);
		 deviceIcon6 = (ImageView) findViewById(R.id.foundDevice6);		 
		 /* Loading Animator */
		 loadingImage.setBackgroundResource(R.drawable.join_anim);
		 // The cast only holds while join_anim inflates to an AnimationDrawable; any other
		 // drawable type throws ClassCastException here.
		 loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		 loadingAnimation.start();
		 /* Loading Animator Ends */
		hotspot = new HotspotManager(getApplicationContext());
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);		
        preferences=getSharedPreferences("binfo_game_sp_cbin", MODE_PRIVATE);
        preferencesEditor=preferences.edit();
        playerName = preferences.getString("bngo_plyr_nme_", "NULL");
		// Scanning needs Wi-Fi, so it is switched on before startScan is requested.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		scanReceiver = new ScanReceiver();
		// Results come back later as SCAN_RESULTS_AVAILABLE_ACTION, which scanReceiver only
		// receives once onResume has registered it.
		wifiManager.startScan();
		
		contextHolder = new ContextHolder(getApplicationContext());
		/*Special Networks*/
		WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects the SSID wrapped in double quotes, and KeyMgmt.NONE describes
        // an open network with no password.
        conf.SSID = "\"" +"BINGO!"+ "\"";   
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        networkId=wifiManager.addNetwork(conf);
		/*Special Networks Ends*/

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Tapping the third row reads scanResults.get(2), the same entry GroupAdapter drew
				// in that row.
				ScanResult group = scanResults.get(position);
		  		if (!joining) {
		  			if (joinAttempts == 0) {				
		  				loadingText.setText("Joining Group '"+ group.SSID.replace("BINGO!_", "") + "'");	  				
		  				// Stripping the prefix turns an SSID of "BINGO!_Team1" into "Team1"; the
		  				// header shows that name after connecting.
		  				groupName = group.SSID.replace("BINGO!_", "");
						loadingLayout.setVisibility(View.VISIBLE);
						mainLayout1.setVisibility(View.GONE);
					 		  // Start the animation
	  			  		loadingImage.setBackgroundResource(R.drawable.join_anim);
	  				  loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
	  			  		loadingAnimation.start();
		 		joining = true;
	  			WifiConfiguration conf = new WifiConfiguration();
	            conf.SSID = "\"" + group.SSID + "\"";   
	            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	            networkId=wifiManager.addNetwork(conf);
	            // Disconnect, enable with disableOthers set to true, then reconnect moves the
	            // device onto the chosen network; success is seen later by connectivityReceiver,
	            // not here.
	            wifiManager.disconnect();
	            wifiManager.enableNetwork(networkId, true);
	            wifiManager.reconnect();
	  			}else{
	  // Reached when a join has already finished (joining false, joinAttempts above 0), so a
	  // further tap stops the service instead of joining again.
	  Intent intent = new Intent(JoinG.this, Servbg.class);
      intent.putExtra("MSG", "STOP");
      startService(intent);
	  			}
		// Taps made while joining is true skip this increment and do nothing at all.
		joinAttempts=joinAttempts+1;
	  		}		
			}
		});
		messageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                final String action = intent.getAction();

                if (action.equals("com.bingowifi.cbn.DISPLAY_MESSAGE")) {
                    String newMessage = intent
                            .getExtras()
                            .getString(
                                    "MSG");

                    // Handles POSITION:1 by stopping the service and closing, POSITION:4 by
                    // opening Setup and POSITION:5 by opening Configr; any other position value is
                    // ignored.
                    if (newMessage.startsWith("POSITION:")) {

                        String position = newMessage.replace("POSITION:",
                                "").trim();
                        if (position.equals("1")) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Sorry\nYou were rejected by Admin",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent2 = new Intent(JoinG.this,
                                    Servbg.class);
                            intent2.putExtra("MSG", "STOP");
                            startService(intent2);
                            finish();
                        } else if (position.equals("4")) {
                            Intent setupIntent = new Intent(JoinG.this,
                                    Setup.class);
                            startActivity(setupIntent);
                            finish();
                        } else if (position.equals("5")) {
                            Intent setupIntent = new Intent(JoinG.this,
                                    Configr.class);
                            startActivity(setupIntent);
                            finish();
                        }
                    } else if (newMessage.startsWith("CONNECTED:")) {
                        // CONNECTED, PLAYERS and DISCONNECTED all send the text after the prefix
                        // to updatePlayers, which reparses it into the shared players list.
                        String playersInfo = newMessage.replace("CONNECTED:",
                                "");
                        Log.i("FF", playersInfo);
                        updatePlayers(playersInfo, players);
                    } else if (newMessage.startsWith("PLAYERS:")) {
                        String playersInfo = newMessage.replace("PLAYERS:",
                                "");
                        updatePlayers(playersInfo, players);
                    } else if (newMessage.startsWith("DISCONNECTED:")) {
                        String playersInfo = newMessage.replace(
                                "DISCONNECTED:", "");
                        updatePlayers(playersInfo, players);
                    } else if (newMessage.startsWith("COLOUMNS:")) {
                        // Unlike the POSITION:5 branch, this opens Configr without finish(), so
                        // this activity stays on the back stack.
                        Intent setupIntent = new Intent(JoinG.this,
                                Configr.class);
                        startActivity(setupIntent);
                    }
                }
            }
        };
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                NetworkInfo activeNetwork = connectivityManager
                        .getActiveNetworkInfo();
                // Only an active Wi-Fi network counts. While it is up, every connectivity
                // broadcast rewrites the header, even when no join is in progress.
                boolean isConnected = activeNetwork != null
                        && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                if (isConnected) {
                    headerText.setText("Joined Group '"+ groupName + "'");
                    // Limits the exit animation and the FIRSTTIME message to connections that
                    // follow a tap.
                    if (joining) {
                    YoYo.with(Techniques.TakingOff)
										.duration(500L)
										.interpolate(
												new AccelerateDecelerateInterpolator())
										.withListener(new AnimatorListenerAdapter() {

											@Override
											public void onAnimationStart(
													Animator animator) {


											}

											@Override
											public void onAnimationEnd(
													Animator animator) {
												// Cleared only after the animation ends; then the
												// service is started and the loading panel is
												// swapped for the player list.
												joining = false;
												startFirstTimeService();
												loadingLayout
														.setVisibility(View.GONE);
												mainLayout
														.setVisibility(View.VISIBLE);											
                }

											@Override
											public void onAnimationCancel(
													Animator animator) {

											}
										})
										.playOn(loadingLayout);
					}
				}
			}
		};
        playerListManager = new GameDataStore(getApplicationContext());
        // The adapter reads the players field directly, and updatePlayers changes that list in
        // place, so notifyDataSetChanged is enough to refresh the view.
        playerAdapter = new PlayerAdapter(getApplicationContext());
        playerListView.setAdapter(playerAdapter);
        rippleBackground=(RippleBackground)findViewById(R.id.content);
        ImageView imageView=(ImageView)findViewById(R.id.centerImage);
        imageView.setImageDrawable(
                new IconDrawable(this, Iconify.IconValue.fa_mobile)
                .colorRes(R.color.black)
                .actionBarSize());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.foundDevice1) {         
		}
		else if (view.getId() == R.id.foundDevice1) {
			
		}else if (view.getId() == R.id.foundDevice2) {
			         
		}else if (view.getId() == R.id.foundDevice3) {
			         
		}else if (view.getId() == R.id.foundDevice4) {
			        
		}else if (view.getId() == R.id.foundDevice5) {
			        
		}else if (view.getId() == R.id.foundDevice6) {
			        
		}

	}	
		/**
		 * Builds a font icon tinted with a colour resource at a given pixel size; both adapters
		 * use it for row icons.
		 */
		private Drawable iconDrawable(Iconify.IconValue icon, int color, int size) {
			return new IconDrawable(this, icon).colorRes(color).sizePx(size);
		}
		
	public void closeGroup(View view) {
		finish();
	}
	  /**
	   * Expects the payload after the message prefix; parsePlayers fills players2, which callers
	   * here always pass as the players field behind playerAdapter.
	   */
	  public void updatePlayers(String playersInfo, List<Player> players2) {
         playerListManager.parsePlayers(playersInfo, players2);
         playerAdapter.notifyDataSetChanged();

     }
	  public void startFirstTimeService() {
			Intent intent = new Intent(JoinG.this, Servbg.class);
          // Records FIRSTTIME as the last command sent to Servbg.
          lastMessage = "FIRSTTIME";
          intent.putExtra("MSG", lastMessage);          
          startService(intent);
		}

      @Override
      public void onBackPressed() {
            Intent intent2 = new Intent(getApplicationContext(), Servbg.class);
         // Builds a GCB stop message that carries the player name read from bngo_plyr_nme_
         // followed by ":0"; the up arrow in onOptionsItemSelected does the same.
         intent2.putExtra("MSG", "GCB|STOP:|" +
        		 preferences.getString("bngo_plyr_nme_", "NULL") + ":0|STOP|STOP|STOP");
            stopService(intent2);
            finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	class ScanReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			// getScanResults returns every visible network, so the list shows all SSIDs, with the
			// BINGO!_ prefix removed only where it appears.
			scanResults = wifiManager.getScanResults();			
			for (ScanResult s : scanResults) {
				if (!foundNames.contains(s.SSID.toString())) {
					foundNames.add(s.SSID.toString().replace("\"", ""));
				}
			}		
			// A fresh adapter is set on every scan broadcast instead of notifying the current one.
			groupListView.setAdapter(new GroupAdapter(getApplicationContext()));
		}
	}
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
             // The action-bar home arrow takes the same path as the back button.
             if (item.getItemId() == android.R.id.home) {
                 Intent intent2 = new Intent(getApplicationContext(),
                         Servbg.class);
                 intent2.putExtra("MSG", "GCB|STOP:|" +                    		 
                		 preferences.getString("bngo_plyr_nme_", "NULL") + ":0|STOP|STOP|STOP");
                 stopService(intent2);
                 finish();
             }
             return super.onOptionsItemSelected(item);
     }
     @Override
     protected void onPause() {
         // The three receivers registered in onResume are unregistered here, so each pause
         // balances the resume before it.
         unregisterReceiver(scanReceiver);
         unregisterReceiver(messageReceiver);
         unregisterReceiver(connectivityReceiver);
         super.onPause();
     }
     @Override
     protected void onResume() {
    	 // A missing key defaults to 1 and closes the screen. Code after finish() still runs, so
    	 // the receivers are registered even then, and the following onPause unregisters them.
    	 int curr = preferences.getInt("CURRENT_POSITION", 1);

         if (curr == 1) {
             finish();
         } else if (curr == 4) {
             Intent setupIntent = new Intent(JoinG.this, Setup.class);
             startActivity(

                     setupIntent);

             finish();
         } else if (curr == 5) {
             Intent setupIntent = new Intent(JoinG.this, Configr.class);
             startActivity(setupIntent);
             finish();
         }
         registerReceiver(scanReceiver, new IntentFilter(
                 WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
         registerReceiver(messageReceiver, new IntentFilter(
                 "com.bingowifi.cbn.DISPLAY_MESSAGE"));
         registerReceiver(connectivityReceiver, new IntentFilter(
                 ConnectivityManager.CONNECTIVITY_ACTION));
         super.onResume();
         // Marks this screen as shown; onStop sets it back to false.
         preferencesEditor.putBoolean("JOING_ACTIVE", true);
         preferencesEditor.commit();
     }
     @Override
     protected void onStop() {
         super.onStop();
         preferencesEditor.putBoolean("JOING_ACTIVE", false);
         preferencesEditor.commit();
     }
	/**
	 * Draws one row per scan result with the BINGO!_ prefix removed; getItem returns only the
	 * position, so callers read scanResults themselves.
	 */
	public class GroupAdapter extends BaseAdapter {
		Context context;
		int iconSize;

		public GroupAdapter(Context context) {
			this.context = context;
			iconSize = (int) getResources().getDimension(R.dimen.icon_size);
		}

		public int getCount() {
			return scanResults.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			GroupViewHolder holder;
			// Recycled rows keep their GroupViewHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.single_row, null);

				holder = new GroupViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (GroupViewHolder) view.getTag();
			}

			ScanResult group = scanResults.get(position);
			
				holder.labelView.setText(group.SSID
						.replace("BINGO!_", ""));

			// Every bind sets the background, icons and colour again, because a recycled row may
			// still hold the previous row's state.
			view.setBackgroundResource(R.drawable.lv_back);
			holder.iconView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_group,
					R.color.text, iconSize));
			holder.labelView.setTextColor(Color.parseColor("#FF666666"));
			holder.optionView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_gamepad,
					R.color.red_1, iconSize));

			return view;
		}

		class GroupViewHolder {
			ImageView iconView;
			ImageView optionView;
			TextView labelView;

			public GroupViewHolder(View vie) {
				iconView = (ImageView) vie.findViewById(R.id.iv_icon);
				optionView = (ImageView) vie.findViewById(R.id.iv_option);
				labelView = (TextView) vie.findViewById(R.id.tv_singlerow);

			}
        }
	}
	/**
	 * Shows the players list: the name, an "(Admin)" tag, a "(You)" tag for this device's player,
	 * and a ready or not-ready icon.
	 */
	public class PlayerAdapter extends BaseAdapter {
		Context context;
		int iconSize;

		public PlayerAdapter(Context context) {
			this.context = context;
			iconSize = (int) getResources().getDimension(R.dimen.icon_size);
		}

		@Override
		public int getCount() {
			return players.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			PlayerViewHolder holder;
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.single_row, null);

				holder = new PlayerViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (PlayerViewHolder) view.getTag();
			}

			Player player = players
					.get(position);
			String btnName = "";
			if (player.isAdmin()) {
				btnName = player.getName() + "(Admin)";
			}else{
				btnName = player.getName();
			}		
			// Matches on the stored name with "" as default. For example, an admin named "Sam" who
			// is also this device's player shows as "Sam(Admin) (You)".
			if (player.getName().equals(
					preferences.getString("bngo_plyr_nme_",
                            ""))) {
				btnName = btnName + " (You)";
			}
			holder.labelView.setText(btnName);

			view.setBackgroundResource(R.drawable.lv_back);
			holder.iconView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_user,
					R.color.text, iconSize));
			holder.labelView.setTextColor(Color.parseColor("#FF666666"));
			// Ready players get a green check and all others a red cross; both branches set the
			// icon, so recycled rows never keep a stale one.
			if (player.isReady()) {
				holder.optionView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_check,
						R.color.green_1, iconSize));
			} else {
				holder.optionView.setImageDrawable(iconDrawable(Iconify.IconValue.fa_times,
						R.color.red_1, iconSize));

			}

			return view;
		}

		class PlayerViewHolder {

			TextView labelView;
			ImageView iconView, optionView;

			public PlayerViewHolder(View vie) {
				iconView = (ImageView) vie.findViewById(R.id.iv_icon);
				optionView = (ImageView) vie.findViewById(R.id.iv_option);
				labelView = (TextView) vie.findViewById(R.id.tv_singlerow);
			}
		}

}
}

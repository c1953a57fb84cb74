/*
 * Hosts the signed-in user's main screen. It copies the offer wall list, reward list and user info
 * from its launch intent into static fields, fills the drawer header from them, and lets the
 * nested NavigationController swap fragments into the content frame or launch profile, password
 * and logout screens for a result. While it lives, it listens for local point-update broadcasts,
 * stores the new balance in default shared preferences, refreshes the toolbar points label through
 * the options menu, and posts a notification. Screens launched for a result report back through
 * onActivityResult, which returns to the pre-login screen, updates the header, or passes the
 * result on to resultHandler.
 */
package com.gartazo.appoffers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.gartazo.appoffers.api.FacebookLoginManager;
import com.gartazo.appoffers.api.GoogleLoginManager;
import com.gartazo.appoffers.api.LoginProvider;
import com.gartazo.appoffers.database.UserDbHelper;
import com.gartazo.appoffers.fragment.BackPressListener;
import com.gartazo.appoffers.fragment.ChildStackFragment;
import com.gartazo.appoffers.fragment.EarnMoreFragment;
import com.gartazo.appoffers.fragment.HistoryFragment;
import com.gartazo.appoffers.fragment.OfferWallFragment;
import com.gartazo.appoffers.fragment.RewardFragment;
import com.gartazo.appoffers.widgets.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("ResourceType")
public class MainActivity extends AppCompatActivity {
	/**
	 * Request code for the change-password and logout screens; a RESULT_OK reply sends the user
	 * back to PreLoginActivity.
	 */
	public static int requestCodeLogin = 999;
	/**
	 * Request code for ProfileActivity; a RESULT_OK reply carries the edited names and invite
	 * code.
	 */
	public static int requestCodeProfile = 998;
	/**
	 * PreLoginActivity passes this code to a social provider's startLogin.
	 */
	public static int requestCodeSignIn = 111;
	/**
	 * These are static so that NavigationController, a static nested class, can put them into
	 * fragment arguments and activity extras; onCreate overwrites them from each new launch
	 * intent.
	 */
	private static ArrayList<Map<String,String>> offerwallList;
	private static ArrayList<Map<String,String>> rewardList;
	/**
	 * The keys read here are fname, lname, email, inviteCode and userId; onActivityResult rewrites
	 * fname, lname and inviteCode in place.
	 */
	private static HashMap<String, String> userInfo;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Receives every activity result whose request code is neither requestCodeLogin nor
	 * requestCodeProfile; while it is null, those results are dropped.
	 */
	public LoginProvider resultHandler = null;
	private DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
	private NavigationView navigationView;
	private BroadcastReceiver notificationReceiver;
	/**
	 * True for two seconds after a back press that no fragment handled; a second press in that
	 * window leaves the activity.
	 */
	private boolean exitPending;
	/**
	 * Shows the selected drawer item's title, because onCreate turns off the action bar's own
	 * title.
	 */
	private TextView toolbarTitle;
	
	/**
	 * Process-wide singleton that tracks the selected drawer item and its fragment. It outlives
	 * any one MainActivity, so reset() runs when the activity is left for good, and again when a
	 * new one is launched, so that it never sees a stale selection.
	 */
	public static class NavigationController
	{
		private static NavigationController instance = new NavigationController();
		public static synchronized NavigationController getInstance()
		{
			return instance;
		}
		
		private NavigationController() { instance = this; }
		
		private final int wallItemId = R.id.nav_wall;
		private final int earnMoreItemId = R.id.nav_earnmore;
		private final int rewardsItemId = R.id.nav_rewards;
		private final int historyItemId = R.id.nav_history;
		private final int profileItemId = R.id.nav_profile;
		private final int changePassItemId = R.id.nav_changepass;
		private final int logoutItemId = R.id.nav_logout;
		/**
		 * Read by getNavItemId, so the order here is the index order; index 0, the offer wall, is
		 * the default screen onCreate picks.
		 */
		private int[] navItemIds = new int[] {
			wallItemId,
			earnMoreItemId,
			rewardsItemId,
			historyItemId,
			profileItemId,
			changePassItemId,
			logoutItemId
		};
		
		public int getNavItemId(int typeOfItem)
		{
			// Valid indexes run from 0 to 6; any other value throws
			// ArrayIndexOutOfBoundsException.
			return navItemIds[typeOfItem];
		}
		
		/**
		 * Maps a drawer item id to the fragment last shown for it; handleBackPressed reads only
		 * the entry for currentItemId.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		/**
		 * -1 means no fragment screen is selected; choosing an item that opens an activity never
		 * changes it.
		 */
		private int currentItemId = -1;
		/**
		 * Every fragment screen uses the same tag, so a lookup by tag finds whichever one sits in
		 * flContent, which restoreFragment relies on.
		 */
		private String fragmentTag = "CURRENT_FRAGMENT";
		
		public void restoreFragment(Context targetContext)
		{
			// targetContext must be a MainActivity or this cast throws ClassCastException;
			// navigateTo has the same requirement.
			FragmentManager fManager = ((MainActivity) targetContext).getSupportFragmentManager();
			Fragment target = fManager.findFragmentByTag(fragmentTag);
			// After re-creation the FragmentManager has re-instantiated the shown fragment, so the
			// stored reference points at the old instance; swapping it lets back presses reach the
			// live one. When nothing carries the tag, the map is left as it is.
			if (target != null)
			{
				this.fragments.remove(currentItemId);
				this.fragments.put(currentItemId, target);
			}
		}
		
		public boolean navigateTo(Context targetContext, int itemId)
		{			
			// Returns true only when a fragment was shown, and the drawer listener uses that to
			// check the item and set the title; activity items and a repeat of the current item
			// return false.
			boolean changed = false;
			if (itemId != currentItemId)
			{
				ChildStackFragment target = null;
				Intent targetIntent = null;
				int requestCode = 1;
				// An id not listed here leaves both target and targetIntent null, so nothing
				// happens and false is returned.
				switch (itemId)
				{
					case R.id.nav_wall:
						target = new OfferWallFragment();
						break;
					case R.id.nav_earnmore:
						target = new EarnMoreFragment();
						break;
					case R.id.nav_rewards:
						target = new RewardFragment();
						break;
					case R.id.nav_history:
						target = new HistoryFragment();
						break;
					case R.id.nav_profile:
						targetIntent = new Intent(targetContext, ProfileActivity.class);
						// The profile screen reads the names and invite code from this map and
						// returns edits under requestCodeProfile.
						targetIntent.putExtra("userInfo", userInfo);
						requestCode = requestCodeProfile;
						break;
					case R.id.nav_changepass:
						targetIntent = new Intent(targetContext, ChangePassActivity.class);
						requestCode = requestCodeLogin;
						break;
					case R.id.nav_logout:
						targetIntent = new Intent(targetContext, LogoutActivity.class);
						requestCode = requestCodeLogin;
						break;
				}
				if (target != null)
				{
					// Each fragment gets only the data it needs, and HistoryFragment gets no
					// arguments; for example, choosing rewards stores rewardList under the key
					// rewardList.
					if (itemId == R.id.nav_wall)
					{
						Bundle arg = new Bundle();
						arg.putSerializable("offerwallList", offerwallList);
						target.setArguments(arg);											
					}
					if (itemId == R.id.nav_rewards)
					{
						Bundle arg = new Bundle();
						arg.putSerializable("rewardList", rewardList);
						target.setArguments(arg);											
					}					
					if (itemId == R.id.nav_earnmore)
					{
						Bundle arg = new Bundle();
						arg.putSerializable("userInfo", userInfo);
						target.setArguments(arg);											
					}
					FragmentManager fManager = ((MainActivity) targetContext).getSupportFragmentManager();
					// replace removes whatever fragment is in flContent before adding the new one
					// under the shared tag.
					fManager.beginTransaction()
							.replace(R.id.flContent, target, fragmentTag)
							.commit();
					
					this.fragments.put(itemId, target);
					this.currentItemId = itemId;
					changed = true;
				}
				else if (targetIntent != null)
				{
					((MainActivity) targetContext).startActivityForResult(targetIntent, requestCode);
				}
			}
			return changed;
		}
		public int getCurrentItemId()
		{
			return currentItemId;
		}
		public boolean handleBackPressed()
		{
			// Each stored fragment must implement BackPressListener or this cast throws; with no
			// stored fragment the press counts as unhandled and false is returned.
			BackPressListener currentFragment = (BackPressListener) this.fragments.get(currentItemId);
			return currentFragment != null && currentFragment.onBackPressed();
		}
		public boolean hasNoSelection()
        {
        	return (currentItemId == -1);
        }
		/**
		 * Drops the selection and every fragment reference. It is called when the activity is left
		 * for good, and before the default screen is chosen on a fresh start.
		 */
		public void reset()
		{
			this.fragments.clear();
			this.currentItemId = -1;
		}
	}
	
	/**
	 * Fills the drawer header once, then sends every drawer tap through NavigationController; the
	 * drawer closes even when the tap opened another activity or re-selected the current item.
	 */
	private void setupNavigation(NavigationView navigationView) {
		updateHeader(userInfo.get("fname"), userInfo.get("lname"));
		final MainActivity activity = this;
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
							@Override
							public boolean onNavigationItemSelected(MenuItem menuItem) {
								boolean changed = NavigationController.getInstance().
										navigateTo(activity, menuItem.getItemId());
								if (changed)
								{
									menuItem.setChecked(true);
									toolbarTitle.setText(menuItem.getTitle());					
								}
								drawerLayout.closeDrawers();
								return true;
							}
						});

	}
	
	/**
	 * Each name must have at least one character, since substring(0, 1) throws on an empty string;
	 * for example, anna and smith are shown as Anna Smith.
	 */
	private void updateHeader(String firstName, String lastName) {
		TextView textName = (TextView) navigationView.findViewById(R.id.name);
		TextView textEmail = (TextView) navigationView.findViewById(R.id.email);
		TextView textAccountType = (TextView) navigationView.findViewById(R.id.type_account);
        RoundedImageView profileImage = (RoundedImageView) navigationView.findViewById(R.id.profile_image);
		String normalFirstName = firstName.substring(0, 1).toUpperCase()
				+ firstName.substring(1);
		String normalLastName = lastName.substring(0, 1).toUpperCase()
				+ lastName.substring(1);
		textName.setText(normalFirstName + " " + normalLastName);
		textEmail.setText(userInfo.get("email"));
        if (imageLoader == null)
        {
            imageLoader = AppController.getInstance().getImageLoader();
        }

        // The account type comes from the local user table; the cursor and helper are closed right
        // after that single read.
        UserDbHelper helper = new UserDbHelper(this); 
        Cursor result = helper.queryUser();
        int userType = result.getInt(result.getColumnIndex("userType"));
        UserDbHelper.UserType eUserType = UserDbHelper.UserType.fromCode(userType);
        result.close();
        helper.close();

		// A normal account keeps this default icon and the change-password item, while Google and
		// Facebook accounts hide that item and use the provider's photo URL.
		int accountDrawable = R.drawable.ic_nav_irongift;
		MenuItem changePassItem = navigationView.getMenu().findItem(R.id.nav_changepass);
        String imageUrl = null;
		switch (eUserType) {
			case GOOGLE:
				accountDrawable = R.drawable.ic_nav_google_plus;
                imageUrl = GoogleLoginManager.getInstance().getPhotoUrl();
                changePassItem.setVisible(false);
				break;
			case FACEBOOK:
				accountDrawable = R.drawable.ic_nav_facebook;
                imageUrl = FacebookLoginManager.getInstance().getPhotoUrl();
                changePassItem.setVisible(false);
				break;
			case NORMAL:
                changePassItem.setVisible(true);
                break;
		}

        Drawable typeDrawable = getResources().getDrawable(accountDrawable);
        textAccountType.setCompoundDrawablesWithIntrinsicBounds(typeDrawable, null, null, null);
        // Without a photo URL, the rounded image falls back to the default user icon.
        if (imageUrl != null)
        {
            profileImage.setImageUrl(imageUrl, imageLoader);
        }
        else
        {
            profileImage.setDefaultImageResId(R.drawable.ic_user_black);
        }
	}

	/**
	 * Runs from onPrepareOptionsMenu, so calling invalidateOptionsMenu refreshes this label; an
	 * unset balance shows as empty text, and each refresh fades the number in.
	 */
	private void updatePoints() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String points = sharedPref.getString("userPoints", "");
		TextView pointTextView = (TextView) findViewById(R.id.userPoint);
		pointTextView.setText(points);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in);
		pointTextView.startAnimation(fadeInAnimation);
	}
	
	/**
	 * Each broadcast carries the offerwall name, its image URL, the offer name and the new balance
	 * as strings. The notification is built only after the image has loaded, so a failed load
	 * posts nothing.
	 */
	private void registerNotificationReceiver() {
		final MainActivity activity = this;
		notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ImageLoader iLoader = AppController.getInstance().getImageLoader();
				final String offerwallName = intent.getStringExtra("offerwall_name");
				final String offerwallImage = intent.getStringExtra("offerwall_image");
				final String offerName = intent.getStringExtra("offer_name");
				final String newPoints = intent.getStringExtra("new_points");
				iLoader.get(offerwallImage, new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Don't do anything
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						Bitmap bitmap = response.getBitmap();
						// Volley's ImageLoader can call onResponse first with no bitmap when the
						// image is not cached, and again once it arrives; this check waits for the
						// call that has the bitmap.
						if (bitmap != null)
						{
							Intent appIntent = new Intent(MainActivity.this.getIntent());
							appIntent.putExtra("fromNotification", true);
							// Tapping the notification sends a copy of this activity's intent with
							// "fromNotification" set; onCreate finishes any new instance that
							// carries that flag.
							appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
							String currentPoints = prefs.getString("userPoints", "0");
							// An unchanged balance is ignored, so repeated broadcasts post
							// nothing. When no balance is stored yet, 0 is compared, so a new
							// balance of 0 also posts nothing.
							if (!currentPoints.equals(newPoints))
							{
								SharedPreferences.Editor editPref = prefs.edit();
								editPref.putString("userPoints", newPoints);
								editPref.commit();
								
								// Triggers onPrepareOptionsMenu, which redraws the points label
								// from the value just committed.
								MainActivity.this.invalidateOptionsMenu();
								
								NotificationManager manager = (NotificationManager) MainActivity.this
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// Request code 0 with FLAG_UPDATE_CURRENT makes these
								// notifications share one PendingIntent, whose extras the latest
								// one replaces.
								PendingIntent targetIntent = PendingIntent
										.getActivity(activity, 0, appIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
										.setSmallIcon(R.mipmap.ic_launcher)
										.setContentTitle(offerwallName)
										.setContentText(offerName)
										.setLargeIcon(bitmap);
								builder.setContentIntent(targetIntent);
								builder.setAutoCancel(true);
								// nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998 and
								// a new notification usually gets its own slot instead of
								// replacing the previous one.
								manager.notify(new Random().nextInt(8999) + 1000, builder.build());
							}
						}
					}					
				});
			}
		};
		// Only local broadcasts sent in this process with this action reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
				new IntentFilter("client_notifications_broadcast"));
	}
	
	/**
	 * Besides unregistering, this clears every notification and resets the navigation singleton
	 * because the activity is being left for good; the reset runs even when no receiver was
	 * registered.
	 */
	private void unregisterNotificationReceiver() {
		if (notificationReceiver != null)
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		}
		NavigationController.getInstance().reset();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == requestCodeLogin)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			// Logout or the password change succeeded, so this session's state is dropped, the
    			// pre-login screen opens and this one closes.
    			unregisterNotificationReceiver();
    			Intent preLogin = new Intent(this, PreLoginActivity.class);
    			startActivity(preLogin);
    			finish();
    		}
    	}
    	else if (requestCode == requestCodeProfile)
    	{
    		if (resultCode == RESULT_OK)
    		{
    			// ProfileActivity returns RESULT_OK only together with these three extras;
    			// updating the shared userInfo map means later navigation passes the new values.
    			String fName = data.getStringExtra("fname");
    			String lName = data.getStringExtra("lname");
    			String inviteCode = data.getStringExtra("inviteCode");
    			
    			userInfo.put("fname", fName);
    			userInfo.put("lname", lName);
    			userInfo.put("inviteCode", inviteCode);
    			updateHeader(fName, lName);
    		}
    	}
    	else
    	{
    		if (this.resultHandler != null)
    		{
    			this.resultHandler.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }

	@Override
	public void onBackPressed() {
		// Example: a back press at 0 ms that no fragment handles sets exitPending and shows the
		// toast. Another press before 2000 ms unregisters and exits, while a press after that
		// starts the cycle over.
		if (exitPending)
		{
			unregisterNotificationReceiver();
			super.onBackPressed();
		}
		else
		{
			boolean handled = NavigationController.getInstance().handleBackPressed();
			if (!handled)
			{
				exitPending = true;
				Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000L);
			}
		}
	}
    
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(configuration);
    }

	@SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Intent targetIntent = getIntent();
		// Re-read on every creation, replacing the static values that NavigationController uses.
		offerwallList = (ArrayList<Map<String,String>>) targetIntent.getSerializableExtra("offerwallList");
		rewardList = (ArrayList<Map<String,String>>) targetIntent.getSerializableExtra("rewardList");
		userInfo = (HashMap<String, String>) targetIntent.getSerializableExtra("userInfo");
		// finish() only schedules closing, so the rest of onCreate still runs for a copy started
		// from a notification, though that copy registers no receiver.
		if (!targetIntent.getBooleanExtra("fromNotification", false))
		{
			registerNotificationReceiver();			
		}
		else
		{
			finish();
		}
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		this.drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        this.drawerToggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer
        );
        // The toggle listens to drawer slides so that its icon follows the drawer's state.
        this.drawerLayout.setDrawerListener(this.drawerToggle);

		navigationView = (NavigationView) findViewById(R.id.nvView);
		setupNavigation(navigationView);
		
        // Starts as index 0 and is then turned into a menu item id: either the offer wall's id or
        // the restored selection.
        int currentItem = 0;
		// A default screen is chosen on a new launch, and after a new process whose singleton
		// lost the selection. After re-creation in the same process the singleton still holds the
		// previous selection, and that fragment is restored instead.
		if (savedInstanceState == null || NavigationController.getInstance().hasNoSelection())
		{
			NavigationController.getInstance().reset();
			currentItem = NavigationController.getInstance().getNavItemId(currentItem);
			NavigationController.getInstance().navigateTo(this, currentItem);			
		}
        else
        {
            currentItem = NavigationController.getInstance().getCurrentItemId();
            NavigationController.getInstance().restoreFragment(this);
        }
		// Both branches leave a real drawer id here, because the restore branch runs only when a
		// selection exists, so the matching item is checked and its title shown.
		MenuItem item = navigationView.getMenu().findItem(currentItem);
		item.setChecked(true);
		this.toolbarTitle.setText(item.getTitle());
	}	
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu call from the receiver, which keeps the
		// points label in step with preferences.
		updatePoints();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reports the Main screen and passes the user id to trackSignIn, then clears
		// point notifications because the app is now in front.
		AppController.getInstance().trackScreen("Main");
		AppController.getInstance().trackSignIn(userInfo.get("userId"));
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also when the system ends this activity: the next one registers its own receiver.
		if (notificationReceiver != null)
		{
			// Unregistering here as well keeps a destroyed instance from handling broadcasts meant
			// for its successor.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		}
	}
}

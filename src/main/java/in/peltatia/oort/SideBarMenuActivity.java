/*
 * Hosts the main screen, with a left-sliding ResideMenu that lists the groups from GroupStore
 * followed by a beacon-list row and an add-group row. onCreate picks a full layout with the action
 * bar when groups exist, or an empty layout with an add button otherwise. It then builds the menu
 * through reloadMenu, wires the menu buttons to helper listener classes, and shows
 * GroupsListFragment when a group exists. While resumed, the activity is DeviceManager's listener
 * and passes each beacon and scan event to the fragment's refreshList. onResume also opens a
 * pending group edit after a restore and shows a one-time help tip.
 */
package in.peltatia.oort;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import in.peltatia.c.SideMenuAdapter;
import in.peltatia.c.SideMenuRow;
import in.peltatia.ble.BeaconListener;
import in.peltatia.ble.DeviceManager;
import in.peltatia.b.AppPrefs;
import in.peltatia.b.AppState;
import in.peltatia.b.GroupItem;
import in.peltatia.b.ResultCode;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.Tooltip;
import in.peltatia.specialmenu.ResideMenu;
import in.peltatia.specialmenu.ResideMenuCallback;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.tasks.CheckUpdateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SideBarMenuActivity extends CommonActivity implements BeaconListener {

	private static final String TAG = SideBarMenuActivity.class.getSimpleName();

	/**
	 * Set when the activity is recreated from saved state while AppState reports the camera is not
	 * off; onResume then opens EditGroupActivity once and clears it, and it also skips the update
	 * check in onCreate.
	 */
	private Boolean needsGroupEdit = false;
	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (null != savedInstanceState) {
			
			if (!AppState.getInstance(this).isCameraOff()) {
				needsGroupEdit = true;
			}
			
			// Debug logging and the update check only run when the HOCKEYAPP_ID string resource
			// equals the debug package id.
			if (this.getString(R.string.HOCKEYAPP_ID).equals("in.peltatia.oort.debug")) {
				Log.i(TAG, "RESTORE !!!!!!!!! SIDE BAR MENU onCreate");
			}
		}
		
		GroupStore ss = GroupStore.getInstance(this);
		deviceManager = DeviceManager.getInstance();
		// Assigned here and again on each resume, because onPause clears it.
		deviceManager.listener = this;
		
		// With groups the full layout and action bar are used; with none, only the add-group
		// button is shown.
		if (ss.items.size() > 0) {
			setContentView(R.layout.main);
			getSupportActionBar().show();
		} else {
			setContentView(R.layout.main_activity);
			getSupportActionBar().hide();
			addButton = (ImageButton) findViewById(R.id.mainAddButton);
			addButton.setOnClickListener(new SideBarAddGroupClickListener(this));
		}

        // The adapter holds this same list, so reloadMenu can clear and refill it and then notify
        // the adapter.
        menuItems = new ArrayList<SideMenuRow>();
        
    	menuAdapter = new SideMenuAdapter(this, R.layout.row_side_menu, menuItems);
        
        resideMenu = new ResideMenu(this);
        resideMenu.setBackgroundImage();
        resideMenu.attachToActivity(this);
        resideMenu.setCloseListener(menuListener);
        resideMenu.setOpenScale();
        // Only the left menu can be swiped open.
        resideMenu.addDisabledDirection(ResideMenu.DIRECTION_RIGHT);

        reloadMenu();
        
        setActionButtonListener(new SideBarAddBeaconClickListener(this));
		resideMenu.groupButton.setOnTouchListener(new SideBarEditTouchListener(this));
		resideMenu.removeButton.setOnTouchListener(new SideBarRemoveTouchListener(this));
		
		resideMenu.removeButton.setOnClickListener(new SideBarRemoveClickListener(this));
		
		// Set up the touch delegate once the parent view is laid out
		View parent = ((View) resideMenu.removeButton.getParent());
		parent.post(new TouchDelegateRunnable(this, parent));
		
			// The menu is rebuilt out of edit mode, so a trailing "add new group" row is
			// appended.
			editMode = false;
			reloadMenu();
	    	
	        
		resideMenu.groupsList.setAdapter(menuAdapter);
        
		resideMenu.guideButton.setOnClickListener(new SideBarGuideButtonClickListener(this));
        resideMenu.guideLayout.setOnClickListener(new SideBarGuideLayoutClickListener(this));
        
        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        resideMenu.groupsList.setOnItemClickListener(new SideBarItemClickListener(this));
        
		if (!needsGroupEdit) {
			if (this.getString(R.string.HOCKEYAPP_ID).equals("in.peltatia.oort.debug")) {
				// A task returned by getLastNonConfigurationInstance is attached to this activity
				// instead of starting a second check.
				hockeyAppTask = (CheckUpdateTask) getLastNonConfigurationInstance();
				if (hockeyAppTask != null) {
					hockeyAppTask.attach(new WeakReference<Context>(this));
				} else{
					hockeyAppTask = new CheckUpdateTask(new WeakReference<Context>(this), "http://crash-reports.example/", getString(R.string.HOCKEYAPP_ID));
					hockeyAppTask.execute();
				}
			}
		}
		
		// A size above 2 means at least one group exists beside the beacons row and the trailing add row.
		if (menuItems.size() > 2) {
			groupsFragment = new GroupsListFragment();
			showFragment(groupsFragment);
		}
		
		// The menu starts hidden; when groups exist this also hides the main container and the
		// action bar.
		this.setMenuVisible(false);
    
    }
    
    protected void onResume() {
    	
		GroupStore ss = GroupStore.getInstance(this);    	
		AppPrefs ap = AppPrefs.getInstance();
		// With exactly one group and AppPrefs.enabled set, the flag is cleared first so the
		// relaunched activity does not restart again, and onCreate then picks its layout from the
		// current group count.
		if (ss.items.size() == 1 && ap.enabled == true) {
			ap.enabled = false;
			startActivity(new Intent(this, SideBarMenuActivity.class));
			finish();
		}
    	
        this.reloadMenu();
		
		SettingsStore appSettingsStore = SettingsStore.getInstance(getBaseContext());
		String root_view_help = appSettingsStore.get("root_view");
		
		// The tip is shown once, marked by storing "YES" under "root_view".
		if (root_view_help == null || root_view_help.isEmpty()) {
			String help_tip_frmt = getString(R.string.help_txt_sider_bar_4);
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Tooltip.showTip(help_tip_frmt, getWindow().getDecorView().getRootView(), inflater);
            appSettingsStore.put("root_view", "YES");
		}

		CrashManager.register(this, "http://crash-reports.example/", this.getString(R.string.HOCKEYAPP_ID), null);
		
		if (ss.items.size() > 0) {
			
			// The fragment is created if missing; any exception from reloading it is caught and
			// ignored.
			try {
				if (groupsFragment == null) {
					groupsFragment = new GroupsListFragment();
				}
				groupsFragment.reloadGroup();
				groupsFragment.loadGroupPicture();
				
				
			} catch (Exception e){
				
			}
		}
		
		super.onResume();
		deviceManager.listener = this;

		if (needsGroupEdit) {

			// The last group's name goes into AppPrefs and the edit screen opens with view type 1;
			// without a last group it opens with view type 0. The flag is cleared so this happens
			// only once.
			if (AppState.getInstance(this).hasLastGroupName()) {
				AppPrefs prefs = AppPrefs.getInstance();
				String groupName = AppState.getInstance(this).getLastGroupName();
				prefs.setName(groupName);
				Intent intent = new Intent(this, EditGroupActivity.class);
				intent.putExtra("edit_group_view_type", 1);
	    		startActivity(intent);
			} else {
				Intent intent = new Intent(this, EditGroupActivity.class);
				intent.putExtra("edit_group_view_type", 0);
	    		startActivity(intent);
			}
			needsGroupEdit = false;
		}

    }

    
    protected void onPause() {
    	deviceManager.listener = null;
    	super.onPause();
    }
    
    @Override
    protected final String getTitleText() {
        return " ";
    }
    
	/**
	 * Adds one row per group, using the group's bitmap or the small logo when it has none. Outside
	 * edit mode it also appends the beacon-list row and the add-group row, so N groups give N + 2
	 * rows, or N rows in edit mode. The adapter is notified and set again on every call.
	 */
	protected final void reloadMenu() {
		
		this.menuItems.clear();
		
		GroupStore groups = GroupStore.getInstance(this);
		for (int j = 0; j < groups.items.size(); j++) {
			
			GroupItem group = (GroupItem) groups.items.get(j);
			Bitmap background = group.getBitmap();
			if (background == null) {
				background = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_small);
			}
			this.menuItems.add(new SideMenuRow(background, group.getName(), this.editMode));
		}
		
		if (!this.editMode) {
			this.menuItems.add(new SideMenuRow(BitmapFactory.decodeResource(this.getResources(), R.drawable.element_beacon_black), this.getString(R.string.activity_title_beacon_list), false));
			Bitmap back = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_big_add_white);
			this.menuItems.add(new SideMenuRow(back, this.getString(R.string.main_menu_add_new_group_txt), false));
		}
		
        this.menuAdapter.notifyDataSetChanged();
        this.resideMenu.groupsList.setAdapter(this.menuAdapter);		
	}
	
	/**
	 * Menu buttons are enabled only while the menu is hidden. With no groups, the only change is
	 * disabling the left direction. Otherwise the main container and action bar are shown for true
	 * and hidden for false.
	 */
	public final void setMenuVisible(boolean state) {
		
		this.resideMenu.setButtonsEnabled(!state);
		
		GroupStore beaconsStore = GroupStore.getInstance(this);
		
		// With no groups, the left direction is disabled whatever the requested visibility.
		if (beaconsStore.items.size() == 0) {
			if (this.resideMenu != null) {
				this.resideMenu.addDisabledDirection(ResideMenu.DIRECTION_LEFT);
			}
		} else {
		
			if (this.resideMenu != null) {
				
				LinearLayout mainContainer = (LinearLayout) this.findViewById(R.id.main_activity_layout);
				if (mainContainer != null) {
					mainContainer.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
				}
				if (state) {
					ActionBar actionBar = this.getActionBar();
					if (actionBar != null) {
						actionBar.show();
					}
				} else {
					ActionBar actionBar = this.getActionBar();
					if (actionBar != null) {
						actionBar.hide();
					}
				}
				this.resideMenu.setMenuVisible(state);
			}
		}
	}
	
    protected GroupsListFragment groupsFragment;
	/**
	 * Replaces whatever is in main_fragment, under the tag "fragment".
	 */
	void showFragment(Fragment fragment) {
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.main_fragment, fragment, "fragment")
			.setTransitionStyle(4099)
			.commit();
	}

	/**
	 * Removes the first group whose name matches and saves the store under "Groups"; a null or
	 * empty name does nothing. clearTag is called for the name even when no group matched.
	 */
	void removeGroup(String name) {
		DeviceManager manager = DeviceManager.getInstance();
		GroupStore groups = GroupStore.getInstance(this);
		if (name != null && !name.isEmpty()) {
			int status = ResultCode.NOT_FOUND;
			int i = 0;
			while (i < groups.items.size()) {
				if (!((GroupItem) groups.items.get(i)).getName().equals(name)) {
					i++;
					continue;
				}
				groups.items.remove(i);
				if (!groups.save("Groups")) {
					status = ResultCode.SAVE_FAILED;
				} else {
					status = ResultCode.REMOVED;
					DeviceManager.getInstance().clearTag(name);
				}
				break;
			}
			manager.clearTag(name);
			return;
		}
	}
    
	
	/**
	 * This and the other beacon and scan callbacks only refresh the fragment's list, and do
	 * nothing before a fragment exists.
	 */
	@Override
	public final void onBeaconFound() {
		if (groupsFragment != null) {
			groupsFragment.refreshList();
		}
	}

	@Override
	public final void onBeaconLost() {
		if (groupsFragment != null) {
			groupsFragment.refreshList();
		}
	}

	@Override
	public final void onBeaconUpdated() {
		if (groupsFragment != null) {
			groupsFragment.refreshList();
		}
	}
	
	ResideMenu resideMenu;
	
	SettingsStore sessionStore;
	
	/**
	 * Side Menu Bar items
	 */
	public ArrayList<SideMenuRow> menuItems;
	public SideMenuAdapter menuAdapter;

	private ImageButton addButton;
	
	private in.peltatia.ble.DeviceManager deviceManager;
	
	/**
	 * When true, reloadMenu builds rows in edit form and leaves out the beacon-list and add-group
	 * rows.
	 */
	Boolean editMode = false;
	
	private CheckUpdateTask hockeyAppTask;
	
	
	/**
	 * Side menu callback
	 */
	private ResideMenuCallback menuListener = new SideBarHelpTipListener(this); 
	
	@Override
	public final void onScanStarted() {
		if (groupsFragment != null) {
			groupsFragment.refreshList();
		}
	}

	@Override
	public final void onScanStopped() {
		if (groupsFragment != null) {
			groupsFragment.refreshList();
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item opens the left menu if it is closed and enables its buttons, then
        // the item goes on to the superclass.
        if (!this.resideMenu.isMenuOpened()) {
            this.resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            this.resideMenu.setButtonsEnabled(true);
        }
        return super.onOptionsItemSelected(item);
    }
    
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // No items are inflated; true still lets the menu be shown.
	    return true;
    }

    public void onBackPressed() {
		GroupStore ss = GroupStore.getInstance(this);		
    	// Back opens the menu when it is closed and groups exist; otherwise the activity's default
    	// back handling runs.
    	if (!resideMenu.isMenuOpened() && ss.items.size() > 0)  {
    		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    	} else {
    		super.onBackPressed();
    	}
    }

	public final ResideMenu getResideMenu(){
		return this.resideMenu;
	}
}

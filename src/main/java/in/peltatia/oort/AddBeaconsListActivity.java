/*
 * Lists the BLE devices held by GroupStore, grouped by type, so the user can pick one to add.
 * onCreate makes this activity the DeviceManager listener, binds listAdapter to listItems and lays
 * a progress indicator over the window, sized from the action bar height. The found, updated and
 * scan-started callbacks each call refreshList. refreshList rebuilds listItems with the name
 * filter read from AppPrefs, puts a header row before each type's entries and keeps the scroll
 * position. Connecting is enabled from onResume to onPause, and a help tip appears on the first
 * resume.
 */
package in.peltatia.oort;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import in.peltatia.b.AppPrefs;
import in.peltatia.b.GroupStore;
import in.peltatia.b.SettingsStore;
import in.peltatia.b.ThemeColors;
import in.peltatia.b.Tooltip;
import in.peltatia.ble.BeaconListener;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.PresenceState;
import in.peltatia.c.BeaconGroupRow;
import in.peltatia.c.HeaderTextRow;
import in.peltatia.c.SideMenuAdapter;
import in.peltatia.ui.custom.MyProgressBar;

import java.util.ArrayList;

public class AddBeaconsListActivity extends DeviceActivityBle implements BeaconListener {
    private static final String logTag = AddBeaconsListActivity.class.getSimpleName();
    /**
     * Read from AppPrefs in onResume and passed to rebuildIndex; it is still null during the
     * refreshList call in onCreate, which runs before the first onResume.
     */
    private String deviceFilter;
    DeviceManager bleManager;
    private ListView listView ;
    /**
     * Holds HeaderTextRow and BeaconGroupRow objects in display order. It is the list that
     * listAdapter shows, so refreshList edits it in place and then notifies the adapter.
     */
    public ArrayList listItems;

    public SideMenuAdapter listAdapter;

    @Override
    protected final String getTitleText() {
        return getString(R.string.title_bar_add_device2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bleManager=DeviceManager.getInstance();
        // Assigning the shared manager's listener field makes this activity the receiver of beacon
        // callbacks.
        bleManager.listener=this;
        listItems = new ArrayList();
        listAdapter=new SideMenuAdapter(this, R.layout.row_beacon_group, listItems);

        setContentView(R.layout.add_beacons_list_activity);
        final MyProgressBar progressBar = new MyProgressBar(getApplicationContext());

        int abHeight = 0;
        TypedValue tv = new TypedValue();
        // abHeight stays 0 if the theme has no action bar size, and then no progress indicator is
        // added.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            abHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        if(abHeight != 0)
        {
            // Example: a 56 px action bar gives a bar 28 px wide and 56 px tall, with 14 px of
            // padding above and below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(abHeight/2, abHeight);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setPadding(0, (abHeight/4), 0, (abHeight/4));
            // The indicator goes into the window's decor view, so it sits over the whole window
            // rather than inside the content layout.
            FrameLayout rootLayout = (FrameLayout)getWindow().getDecorView();
            rootLayout.addView(progressBar);
            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                    new BeaconsListLayoutListener(this, rootLayout, progressBar, abHeight));
            progressBar.start();
        }


        listView=(ListView)findViewById(R.id.add_device_list_view);
        listView.setAdapter(listAdapter);

        ColorDrawable divider=new ColorDrawable(ThemeColors.dividerColor);
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new BeaconItemClickListener(this));

        hideActionButton();
        refreshList();


    }


    @Override
    public final void onBeaconFound() {
        refreshList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean status = false;
        switch(id){
            case android.R.id.home:
                finish();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
        }
        return status;
    }




    private void refreshList() {

        listItems.clear();

        // The first visible row and its pixel offset are saved before the rebuild and restored at
        // the end, so a refresh does not move the list.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();


        GroupStore store = GroupStore.getInstance(this);
        store.rebuildIndex(deviceFilter);

        ArrayList sortedTypes = store.sortedTypes();

        DeviceType lastType=null;
        if(sortedTypes!=null){
            for(int i=0;i<sortedTypes.size();i++){
                // Entries are fetched per type by index, from 0 to countOfType - 1, in the order
                // given by sortedTypes.
                for(int k=0;k<store.countOfType((DeviceType)sortedTypes.get(i));k++ ){
                    boolean isNewType=false;
                    // Only the first entry of each type gets a header row; a type with no entries
                    // adds nothing.
                    if(lastType!=sortedTypes.get(i)){
                        lastType =(DeviceType) sortedTypes.get(i);
                        isNewType=true;
                    }
                    BleDevice beacon = store.entryAt(k, lastType);
                    Boolean showButton= true;
                    int backgroundColor= ThemeColors.defaultBackgroundColor;
                    int fontColor= ThemeColors.addBeaconFontColor;
                    if(beacon.presence== PresenceState.ABSENT){
                        showButton=false;
                        fontColor=ThemeColors.absentFontColor;
                    }

                    if(isNewType){
                        // The header text comes from the string resource named by summarize(), and
                        // the icon from the drawable named by describe(); both are looked up by
                        // name at runtime.
                        int summaryCode = getResources().getIdentifier(beacon.summarize(), "string", getPackageName());
                        HeaderTextRow grpRow = new HeaderTextRow(getResources().getString(summaryCode));
                        listItems.add(grpRow);
                    }
                    int drawableCode = getResources().getIdentifier(beacon.describe(), "drawable", getPackageName());
                    BeaconGroupRow beaconRow;
                    // GENERIC devices always get no button and light gray text, which overrides
                    // the absent styling.
                    if (lastType == DeviceType.GENERIC) {
                        showButton = false;
                        fontColor = Color.LTGRAY;
                    }
                    beaconRow = new BeaconGroupRow(beacon, BitmapFactory.decodeResource(getResources(), drawableCode), beacon.getLabel(), backgroundColor, fontColor, showButton);
                    listItems.add(beaconRow);
                }
            }
        }

        listAdapter.notifyDataSetChanged();
        // Setting the adapter again resets the scroll, which is why setSelectionFromTop follows
        // it.
        listView.setAdapter(listAdapter);
        listView.setSelectionFromTop(index, top);

    }



    @Override
    protected void onResume() {

        AppPrefs prefs=AppPrefs.getInstance();
        deviceFilter = prefs.getName();


        // Connecting to found devices is enabled while this screen is shown.
        bleManager.enableConnect();

        SettingsStore store = SettingsStore.getInstance(getBaseContext());
        String tipName=store.get("add_device");
        // The tip shows only once, because any non-empty value stored under add_device suppresses
        // it.
        if(tipName==null || tipName.isEmpty()){
            View v = getWindow().getDecorView().getRootView();
            Tooltip.showTip(getString(R.string.help_txt_add_beacons), v, (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            store.put("add_device", "YES");
        }
        super.onResume();
        // A positive level is reset to 0 and closes this screen instead of refreshing it.
        if(prefs.getLevel()>0){
            prefs.setLevel(0);

            finish();
        }else{

            refreshList();
        }
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause so the manager stops connecting while this activity is still
        // the listener.
        bleManager.disableConnect();
        super.onPause();
    }

    @Override
    public final void onBeaconUpdated() {
        refreshList();
    }

    /**
     * Lost devices and stopped scans trigger no refresh, so their rows stay until the next found,
     * updated or scan-started event.
     */
    @Override
    public final void onBeaconLost() {

    }

    @Override
    public final void onScanStarted() {
        refreshList();
    }

    @Override
    public final void onScanStopped() {

    }
}

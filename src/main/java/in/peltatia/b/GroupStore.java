package in.peltatia.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import in.peltatia.ble.DeviceManager;
import in.peltatia.ble.DeviceType;
import in.peltatia.ble.BleDevice;
import in.peltatia.ble.PresenceState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Represents and stores the configured groups for the application.
 * Provides special support for handling the device index and for saving
 * state in the form of a serializable object.
 */
public class GroupStore implements Serializable {
	// singleton pattern
	private static GroupStore instance = null;
	/**
	 * Held statically so load and save can reach the files directory; only the Context passed on
	 * the first getInstance call is kept.
	 */
	private static Context appContext = null;
	
	public ArrayList items;
	private HashMap typeIndex;
	
	private static final String logTag = GroupStore.class.getSimpleName();
	
	// static 'factory' method
	public static synchronized GroupStore getInstance(Context c) {
		// Later calls ignore their Context argument and return the first instance, even when its
		// load failed.
		if (instance == null) {
			appContext = c;
			instance = new GroupStore();
			// load always fills items, with an empty list when the file is missing or unreadable,
			// so callers never see a null list.
			instance.load("Groups");
		}
		return instance;
	}

	/**
	 * Loads group items from persistent storage
	 * 
	 * @param state_file
	 * @return loaded object or null
	 */
	private GroupStore load(String state_file) {
		GroupStore object = null;
		// Reset before the read so a failed read still leaves an empty, usable list.
		items = new ArrayList();
		try{
			String path = appContext.getFilesDir().getPath() + "/" + state_file; 
			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The stored object is a whole GroupStore; only its items are copied over, so a saved
			// typeIndex is not restored.
			object = (GroupStore)ois.readObject();
			items = object.items;
			ois.close();
			Log.e(GroupStore.logTag, "Loaded group object from" + state_file);
		}catch(Exception e){
			Log.e(GroupStore.logTag, "Failed to load group object from" + state_file);
			// start groups from scratch
			object = null;
		}
		// Returns null on failure, but getInstance ignores the result and relies on items alone.
		return object;
	}
	
	/**
	 * Saves the group item collection to persistent storage
	 * 
	 * @param state_file
	 * @return true if save successful
	 */
	public final Boolean save(String state_file){
		try{
			File file = new File(appContext.getFilesDir().getPath() + "/" + state_file);
			// Passing false truncates the file, so each save replaces the whole previous state.
			FileOutputStream fos = new FileOutputStream(file,false);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Writes the whole store, typeIndex included, so every item and index entry must be
			// serializable or the save fails.
			oos.writeObject(this);
			oos.close();
			Log.e(GroupStore.logTag, "Saved group object from" + state_file);	
		}catch(Exception e){
			Log.e(GroupStore.logTag, "Failed to save group object from" + state_file);
			return false;
		}
		return true;
	}
	
	/**
	 * Adds a new group using the specified name and bitmap image
	 * 
	 * @param name
	 * @param image
	 * @return result code from ResultCode
	 */
	public final int addItem(String name, Bitmap image) {
		int outcome = ResultCode.SUCCESS;
		// Names are unique; a name already present is rejected instead of added twice.
		GroupItem item = findItem(name);
		// if item exists already, don't add it again
		if (item == null) {
			item = new GroupItem();
			item.setup(name, image);
			items.add(item);
			// Saved to the same "Groups" file that getInstance loads from; on failure the item
			// stays in memory and only the code reports it.
			if (!save("Groups")) outcome = ResultCode.SAVE_FAILED;
		} else {
			outcome = ResultCode.ALREADY_EXISTS;
		}
		return outcome;
	}
	
	/**
	 * Search groups by name
	 * 
	 * @param name
	 * @return matching group or null
	 */
	public final GroupItem findItem(String name) {
		GroupItem item = null;
		GroupItem itemFound = null;
		// linear search on name
		for (int i = 0; i < items.size(); ++i) {
			item = (GroupItem)items.get(i);
			// A null name matches nothing, but an item whose own name is null throws here.
			if (item.getName().equals(name)) {
				itemFound = item;
				break;
			}
		}
		return itemFound;
	}
	
	/**
	 * Search groups by name
	 * 
	 * @param name
	 * @return matching group or null
	 */
	public final GroupItem findItemByName(String name) {
		GroupItem item = null;
		GroupItem itemFound = null;
		// linear search on name
		for (int i = 0; i < items.size(); ++i) {
			item = (GroupItem)items.get(i);
			if (item.getName().equals(name)) {
				itemFound = item;
				break;
			}
		}
		return itemFound;
	}
	
	/**
	 * Returns a list of device types that have at least one device
	 *
	 * @return list of present device types
	 */
	private static ArrayList presentTypes() {
		ArrayList present = new ArrayList();
		DeviceManager mgr = DeviceManager.getInstance();
		for (DeviceType type : DeviceType.values()) {
			// Lists only types with a nonzero count, so rebuildIndex never makes an empty list for
			// a type.
			int count = mgr.countByType(type).intValue();
			if (count > 0) {
				present.add(type);
			}
		}
		return present;
	}
	
	/**
	 * Given a group tag, returns a list of device types that are
	 * members of the tagged group
	 *
	 * @param tag
	 * @return list of matching device types
	 */
	public static ArrayList presentTypesFor(String tag) {
		ArrayList present = new ArrayList();
		DeviceManager mgr = DeviceManager.getInstance();
		for (DeviceType type : DeviceType.values()) {
			int count = mgr.countByTypeAndTag(type, tag).intValue();
			if (count > 0) {
				present.add(type);
			}
		}
		return present;
	}
	
	/**
	 * Builds the device type index for the specified group name.  This
	 * collection is used directly to feed the UI. 
	 * 
	 * @param tag
	 */
	public final void rebuildIndex(String tag) {
		DeviceManager mgr = DeviceManager.getInstance();
		// Created lazily, so countOfType, sortedTypes and entryAt throw until rebuildIndex has run
		// once.
		if (typeIndex == null) {
			typeIndex = new HashMap();
		} else {
			typeIndex.clear();
		}
		
		ArrayList presentTypes = presentTypes();
		int numTypes = presentTypes.size();
		
		for (int i = 0; i < numTypes; ++i) {
			DeviceType type = (DeviceType)presentTypes.get(i);
			// The count is read again and devices are fetched by position, assuming the manager's
			// contents stay fixed during the rebuild.
			int count = mgr.countByType(type).intValue();
			ArrayList devices = new ArrayList();
			for (int j = 0; j < count; ++j) {
				BleDevice dev = mgr.getDeviceAt(j, type);
				// scales are listed even when absent
				if (dev.presence != PresenceState.ABSENT || dev.type == DeviceType.SCALE) {
					devices.add(devices.size(), dev);
				}
			}
			// A type whose devices are all absent and none a scale gets no key at all.
			if (devices.size() > 0) {
				typeIndex.put(type, devices);
			}
		}
		
		// Saved devices lacking the tag are added after the per-type pass. That pass reads the scan
		// index, which holds only devices not yet saved under any tag, so none is counted twice.
		Vector devices = mgr.getDevicesWithoutTag(tag);
		for (int i = 0; i < devices.size(); ++i) {
			BleDevice dev = (BleDevice)devices.get(i);
			if (dev.presence != PresenceState.ABSENT || dev.type == DeviceType.SCALE) {
				if (typeIndex.containsKey(dev.type)) {
					ArrayList items = (ArrayList)typeIndex.get(dev.type);
					items.add(items.size(), dev);
					// Not needed, since the list is changed in place, but harmless.
					typeIndex.put(dev.type,items);
				} else {
					ArrayList items = new ArrayList();
					items.add(dev);
					typeIndex.put(dev.type,items);
				}
			}
		}
	}
	
	/**
	 * Returns the number of devices of a given type for 
	 * the currently indexed group
	 * 
	 * @param type
	 * @return number of matching device types
	 */
	public final int countOfType(DeviceType type) {
		if (typeIndex.containsKey(type)) {
			ArrayList cnt = (ArrayList)typeIndex.get(type);
			return cnt.size();
		}
		return 0;
	}
	
	/**
	 * Returns a sorted collection of device types for 
	 * the current group.
	 * 
	 * @return sorted list of device types
	 */
	public final ArrayList sortedTypes() {
		ArrayList types = null;
		Set s = typeIndex.keySet();
		// Returns null instead of an empty list when nothing is indexed.
		if (s != null && s.size() != 0) {
			types = new ArrayList(s);
			Collections.sort(types); // natural ordering for enums
			// special case - move GENERIC device type to the end
			if (types.get(0) == DeviceType.GENERIC) {
				types.remove(0);
				types.add(types.size(), DeviceType.GENERIC);
			}
		}
		return types;
	}
	
	/**
	 * Returns the n-th device entry in the currently indexed
	 * group that matches deviceType.
	 * 
	 * @param position
	 * @param deviceType
	 * @return device at designated position/index
	 */
	public final BleDevice entryAt(int position, DeviceType deviceType) {
		if (typeIndex.containsKey(deviceType)) {
			ArrayList items = (ArrayList)typeIndex.get(deviceType);
			// Out-of-range positions, negative ones included, give null instead of throwing.
			if (items.size() > position && position >= 0) {
				return (BleDevice)items.get(position);
			}
		}
		return null;
	}
}

/*
 * Collects mount paths of storage volumes, always starting with the primary external storage path.
 * From API 23 it asks StorageManager's hidden volume list through reflection; below that it
 * filters the lines of /proc/mounts. Both routes catch every exception and return whatever they
 * gathered by then, so the result holds at least the primary path.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class StoragePaths {

	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Read once at class load; null when the SECONDARY_STORAGE variable is not set.
	 */
	public static final String secondaryStorage = System.getenv("SECONDARY_STORAGE");

	static {
		if (!TextUtils.equals(Build.BRAND, "Swisscom")) {
			TextUtils.equals(Build.BOARD, "sprint");
		}
	}

	public static ArrayList<String> getStorageVolumes(Context context){
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return getLegacyStoragePaths();
		} else {
			return getVolumeInfoPaths(context);
		}
	}
	
	public static ArrayList<String> getVolumeInfoPaths(Context context) {
		final ArrayList<String> out = new ArrayList<>();
	    out.add(externalStoragePath);
		final StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			// VolumeInfo and StorageManager.getVolumes() are hidden APIs, reached via reflection
			final Class<?> volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
			final Class<?> storageManagerClazz = Class.forName("android.os.storage.StorageManager");
			final Method volumes = storageManagerClazz.getMethod("getVolumes");
			final Method disk = volumeInfoClazz.getMethod("getDisk");
			final Method path = volumeInfoClazz.getMethod("getPath");
	        @SuppressWarnings("unchecked") final List<Object> list = (List<Object>)volumes.invoke(sm);
	        for (int i = 0; i < list.size(); i++) {
	            final Object storageVolume = list.get(i);
	            final Object diskObject = disk.invoke(storageVolume);
	            // Only volumes with a non-null disk and a non-null path are added, after the
	            // primary path already in the list.
	            if (diskObject != null) {
	            	final File file = (File)path.invoke(storageVolume);
	            	if (file != null) {
	            		final String pathStr = file.getAbsolutePath();
	            		out.add(pathStr);
	            	}
			   }
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return out;
	}
	public static ArrayList<String> getLegacyStoragePaths() {
		final ArrayList<String> out = new ArrayList<>();
		out.add(externalStoragePath);
		
	    final List<String> fsTypes = Arrays.asList("vfat","exfat","sdcardfs","fuse","ntfs","fat32","ext3","ext4","esdfs");
	    final List<String> ignoredTypes = Arrays.asList("tmpfs");
	    final String[] allowedRoots = {"/mnt", "/Removable", "/storage"}; 
	    final String[] ingnoredFolders = { "/mnt/secure", "/mnt/shell", "/mnt/asec", "/mnt/obb",
	    		"/mnt/media_rw/extSdCard", "/mnt/media_rw/sdcard","/storage/emulated" };
	    final String[] requiredPrefixes = {"/dev/block/vold", "/dev/fuse", "/mnt/media_rw"};
	    BufferedReader bufReader = null;
	    try {
	        bufReader = new BufferedReader(new FileReader("/proc/mounts"));
	        String line;
	        while ((line = bufReader.readLine()) != null) {
	            // each line: device, mount point, filesystem type, ...
	            final StringTokenizer tokens = new StringTokenizer(line, " ");
	            // A line with fewer than three fields makes nextToken throw; the outer catch
	            // handles it, so reading stops there and the paths found so far are returned.
	            final String device = tokens.nextToken();
	            final String mountPoint = tokens.nextToken();
	            final String fsType = tokens.nextToken();
	            // Filters run in order: skip mount points already listed, tmpfs, the
	            // ingnoredFolders prefixes, and devices outside requiredPrefixes. A surviving line
	            // is kept if its type is listed or its mount point lies under allowedRoots.
	            if (out.contains(mountPoint)) continue;
	            if (ignoredTypes.contains(fsType)) continue;
	            if (startsWithAny(ingnoredFolders,mountPoint)) continue;
	            if (!startsWithAny(requiredPrefixes,device)) continue;
	            if (fsTypes.contains(fsType) || startsWithAny(allowedRoots,mountPoint) ) {
	            	// replace an earlier entry that ends with the same last path segment
	            	final String last = getLastSegment(mountPoint);
	            	final int index = indexOfEndingWith(out, last);
	            	if (index > -1) {
	            		out.remove(index);
	            	}
	                out.add(mountPoint);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // Closes the reader whether the scan finished or threw.
	        if (bufReader != null) {
	            try {
	                bufReader.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return out;
	}

	/**
	 * Examples: /storage/sdcard1 gives sdcard1, a name without a slash is returned whole, and a
	 * trailing slash gives an empty string.
	 */
	public static String getLastSegment(String s) {
		if (s == null) return "";
		final int i = s.lastIndexOf('/');
		if (i > -1) return s.substring(i + 1);
		return s;
	}
	
	public static boolean startsWithAny(String[] prefixes, String s) {
		for (String p : prefixes) {
			if (s.startsWith(p)) return true;
		}
		return false;
	}
	
	/**
	 * Scans from the end, so the last matching entry wins; returns -1 when no entry ends with s.
	 */
	public static int indexOfEndingWith(List<String> list, String s) {
		for (int i = list.size() - 1; i >= 0; i--) {
			final String value = list.get(i);
			if (value.endsWith(s)) return i;
		}
		return -1;
	}

	/**
	 * These hold the same values as externalStoragePath and secondaryStorage, fixed at class load.
	 */
	public static final String primaryPath = externalStoragePath;
	public static final String secondaryPath = secondaryStorage;

	public static ArrayList<String> getStoragePaths(Context context) {
		return getStorageVolumes(context);
	}
}

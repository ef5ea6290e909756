/*
 * Keeps the listing for a storage browser: a list of storage roots while no directory is open, and
 * the contents of currentDir otherwise. Callers set extensions and a listener, load the roots with
 * loadDefaultDirs, then pass clicked entries to onItemClick, which moves currentDir, notifies the
 * listener and rebuilds items through refresh. Each entry carries a type code: 1 jumps back to the
 * roots, 2 goes up one level, 3 opens a directory and 4 is a file. The items list is rebuilt in
 * place on each refresh, so adapters holding getItems see the new contents.
 */
package app.ui;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import team.halvatv.android.stb.atvcenter.daily.R;

public class FileBrowser {
    public Context context;
    public ArrayList<FileItem> items;
    public ArrayList<FileItem> defaultDirs;
    public File currentDir;

    public HashSet<String> extensions;
    public Listener listener;
    public Integer directoryIcon;
    public Integer rootIcon;
    public Integer parentIcon;
    public Integer sdcardIcon;
    public Integer usbIcon;
    public Integer unknownIcon;

    /**
     * Only the context is kept; reset then creates the empty collections and default icons, so the
     * object is usable right away.
     */
    public FileBrowser(Context c, int x) {
    	context = c;
    	
        reset();
    }
    
    /**
     * One listed entry. For roots added by addDefaultDir, name holds the full path and path holds
     * the display label, which is why navigation rebuilds files from names.
     */
    public class FileItem {
        public String path;
        public Integer type;
        public String name;
        public String sizeText;
        public Integer icon;

        public FileItem(int dirtype, String filename, String path, String sizeText, Integer iconId) {
            this.type = dirtype;
            this.name = filename;
            this.path = path;
            this.sizeText = sizeText;
            this.icon = iconId;
        }

        public String getPath() {
            return this.path;
        }
        
        public String getSizeText() {        	
            return this.sizeText;
        }        
        
        public String getName() {      	
            return this.name;
        }        
        
        public Integer getIcon() {       	
            return this.icon;
        }
        
        public boolean isFile() {
            // Type 4 is the code refresh gives files; every other code is a navigation entry.
            return  this.type == 4;
        }
        
        public Integer getType() {        
            return  this.type;
        }
             
    }

    /**
     * Listener notifies about directory or file selection.
     */
    public interface Listener {
        /**
         * Called when the current directory has changed.
         */
        public void onDirectoryChanged(File file, FileBrowser.FileItem category);

        /**
         * Called when a file is selected; receives the current directory and the file item.
         */
        public void onFileSelected(File root, FileBrowser.FileItem file);
    }

    /**
     * Adds extension of files which should be shown.
     *
     * If no extensions added, files with any extension will be listed.
     */
    public void addExtension(String extension) {
        // Stored trimmed, so " mp4 " matches files ending in .mp4; matching is case-sensitive and
        // the set drops duplicates.
        extensions.add(extension.trim());
    }

    /**
     * Fallback roots: the mount directory with the directory icon, then each StoragePaths path
     * that is non-null, with the sdcard icon.
     */
    public void addStorageRoots() {
        addDefaultDir("/mnt", context.getResources().getString(R.string.filebrowser_mounteddirs), null, directoryIcon);
        String primary = StoragePaths.primaryPath;
        if(!(primary==null)){
            addDefaultDir(primary, context.getResources().getString(R.string.filebrowser_primarysdcard), null, sdcardIcon);
        }
        String secondary = StoragePaths.secondaryPath;
        if(!(secondary==null)){
            addDefaultDir(secondary, context.getResources().getString(R.string.filebrowser_secondarysdcard), null, sdcardIcon);
        }
    }
    
  public void loadDefaultDirs(){
        // Clearing first makes repeated calls replace the roots rather than append; items are not
        // rebuilt until refresh runs.
        defaultDirs.clear();
	ArrayList<String> paths = StoragePaths.getStoragePaths(context);
	// When no storage paths are found, the fixed roots from addStorageRoots are used instead.
	if(paths.size() > 0)
	    for (String p : paths)
		addDefaultDir(p, getDisplayName(p), null, getIconFor(p));
	else addStorageRoots();
	
	Log.w("setDefaultInitialDirs", paths.toString());
  }

    public boolean onItemClick(FileBrowser.FileItem item) {
        boolean dirChanged = false;
        // Returns true only when the directory changed, in which case items have already been
        // rebuilt.
        switch (item.getType()) {
        	case 3: // dir
            if (currentDir != null)
                Log.w("!!!", currentDir.getPath() + " | " + currentDir.getAbsolutePath());

            // Roots store their full path as the name, so with no current directory the name alone
            // becomes the path; otherwise it is appended, e.g. /storage and Movies give
            // /storage/Movies.
            currentDir = new File((currentDir == null ? "" : currentDir.getPath() + File.separator) +
            	item.getName());
        	dirChanged = true;
		break;

	case 2:
		// Going up from a root returns to the list of roots instead of its real parent. refresh
		// lists parent entries only while currentDir is set.
		if(isDefaultDir(currentDir))
		    currentDir = null;
                else 
		    currentDir = currentDir.getParentFile();
		dirChanged = true;
		break;

	case 1:
		currentDir = null;
		dirChanged = true;
		break;
		
        case 4: // file
        	// Selecting a file leaves the directory as is, so no refresh happens and false is
        	// returned.
        	if (listener != null)
        		listener.onFileSelected(currentDir, item);
        	break;

	// Unknown codes count as a directory change, which only re-lists the current directory.
	default:
		dirChanged = true;
		break;
        }
        
        // The listener runs before refresh, so it sees the new currentDir while items still hold
        // the old listing.
        if (listener != null && dirChanged)
        	listener.onDirectoryChanged(currentDir, item);
        
        if (dirChanged) {
           refresh();
           return true;
        }
        
        return false;
  }

    public void setDirectory(String path) {
        File fp = new File(path);
	// Missing paths are ignored; a file path opens its parent directory.
	if (fp.exists()) {
		currentDir = fp.isFile() ? fp.getParentFile() : fp;
		refresh();
	}
    }

    public void setExtensions(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Extensions are separated by a pipe, e.g. "mp4|mkv" adds mp4 and mkv, on top of any
            // already present.
            String[] ext = str.split("\\|");
            if (ext != null) {
                for (String s : ext)
                    addExtension(s);
            }
        }
    }

    public void setListener(Listener fbl) {
        listener = fbl;
    }

    public void reset() {
        // New collections replace the old ones and the listener is dropped, so a list obtained
        // earlier from getItems is no longer updated.
        items = new ArrayList<>();
        defaultDirs = new ArrayList<>();
        extensions = new HashSet<>();
        currentDir = null;
        listener = null;

        directoryIcon = R.drawable.ic_filebrowser_directory;
        rootIcon = R.drawable.ic_filebrowser_root;
        parentIcon = R.drawable.ic_filebrowser_parent;
        sdcardIcon = R.drawable.ic_filebrowser_sdcard;
        usbIcon = R.drawable.ic_filebrowser_usb;
        unknownIcon = null;
    }

    public void refresh() {
        items.clear();

        if (currentDir == null) {
               // Roots are listed in the order they were added and are not sorted.
               items.addAll(defaultDirs);
            } else {
               items.add(new FileBrowser.FileItem(1, context.getResources().getString(R.string.filebrowser_root), null, null, rootIcon));
               items.add(new FileBrowser.FileItem(2, context.getResources().getString(R.string.filebrowser_parent), null, null, parentIcon));

               // listFiles gives null when the directory cannot be listed, leaving only the root
               // and parent entries.
               File[] files = currentDir.listFiles();
               if (files != null) {
                   for (File f : files) {
                       // Unreadable entries and names starting with a dot are skipped. Directories
                       // are always listed; files only when no extension is set or theirs is in
                       // the set.
                       if (f.canRead() && !f.getName().startsWith(".")) {
                           if (f.isDirectory()) {
                               items.add(new FileBrowser.FileItem(3, f.getName(), null, null, directoryIcon));
                           } else if (extensions.size() == 0 || (extensions.size() > 0 && extensions.contains(getExtension(f.getName())))) {
                               items.add(new FileBrowser.FileItem(4, f.getName(), null, StringUtils.formatSize(f.length()), unknownIcon));
                           }
                       }
                   }
               }
           }

           if(currentDir!=null){
             // Sorting by type code puts root, parent, directories, then files, each group ordered
             // by name.
             Collections.sort(items, comparator);
           }
    }

    public Comparator comparator = new Comparator<FileItem>() {

        @Override
        public int compare(FileBrowser.FileItem lchannel, FileBrowser.FileItem rchannel) {
            if (lchannel == null || rchannel == null)
                return 0;
	    if(rchannel.getType() != lchannel.getType()) {
		return lchannel.getType().compareTo(rchannel.getType());
  	    }
  	    // String.compareTo puts uppercase before lowercase, so "Zoo" sorts ahead of "apple".
  	    return lchannel.getName().compareTo(rchannel.getName());
        }
    };

    public void addDefaultDir(String path, String filename, String subpath, Integer iconId) {
        // Arguments map crosswise: path becomes the item name, filename its path field and subpath
        // its size text.
        defaultDirs.add(new FileBrowser.FileItem(3, path, filename, subpath, iconId));
    }

    public int getItemCount() {
        return items.size();
    }

    public FileBrowser.FileItem getItem(int position) {
        return items.get(position);
    }

    public final String getDisplayName(String fullpath) {
        // Only an exact match with the external storage path gets the internal-storage label; any
        // other path is shown as is.
        String storageDir = Environment.getExternalStorageDirectory().getPath();
        return fullpath.equals(storageDir) ? context.getResources().getString(R.string.filebrowser_internalstorage) : fullpath;
    }

  /**
   * Compares against root names, which hold full paths, so a directory counts as a root only when
   * its path string is identical.
   */
  public final boolean isDefaultDir(File dir) {
	String path = dir.getPath();
	for(FileItem def_fd : defaultDirs) {
        if(def_fd.getName().equals(path))
            return true;
    }
	
        return false;
  }

    public final int getIconFor(String fullpath) {
        // Any path containing usb or /udis gets the USB icon, e.g. /mnt/usb_storage; all others
        // get the sdcard icon.
        if (fullpath.contains("usb") || fullpath.contains("/udis")) {
            return usbIcon;
        } else return sdcardIcon;
    }

    public final String getExtension(String filename) {
        String extension = "";
        // Uses the last dot: archive.tar.gz gives gz, README gives an empty string and .hidden
        // gives hidden.
        int i = filename.lastIndexOf('.');
        if (i > -1) {
            extension = filename.substring(i + 1);
        }
        return extension;
    }

    public ArrayList<FileBrowser.FileItem> getItems() {
        return items;
    }

    public File getCurrentDir() {
        return currentDir;
    }
}

/*
 * Presents a leanback guided step that lets the user browse storage and pick a file, with one
 * action per entry of a FileBrowser. buildActions lazily creates the browser from the fragment
 * arguments. It turns the browser's entries into actions whose ids are their position plus one,
 * which onGuidedActionClicked maps back to an entry. While the fragment is resumed, media mount
 * and unmount broadcasts schedule a delayed reload of the default directories and the action list.
 * Selections and directory changes are passed on to a FileSelectionListener set by the caller.
 */
package app.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.halvatv.android.stb.atvcenter.daily.R;

public class StoragePickerFragment extends SettingsGuidanceFragment {

        public FileSelectionListener fileListener;
        public FileBrowser fileBrowser;

        /**
         * Debounces mount events: each broadcast cancels any pending message 1 and reschedules it
         * 3000 ms later, so a burst of events leads to one reload about 3 seconds after the last.
         */
        public BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        };
        public app.ui.ActionStylist actionStylist;
        /**
         * Runs on the looper of the thread that constructed the fragment. It resets the browser,
         * reloads the default directories and swaps in freshly built actions, and does nothing
         * before the browser exists.
         */
        public Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (fileBrowser != null) {
                    fileBrowser.reset();
                    fileBrowser.loadDefaultDirs();
                    fileBrowser.refresh();
                    setActions(getActionsOf(StoragePickerFragment.this));
                }
                return false;
            }
        });

        public static List getActionsOf(StoragePickerFragment fragment) {
            return fragment.buildActions();
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.addAll(buildActions());
        }


        @Override
        public GuidedActionsStylist onCreateActionsStylist() {
            actionStylist = new app.ui.ActionStylist();
            return actionStylist;
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getArguments().getString("param_title"),
                    getArguments().getString("param_titledesc"),
                    getArguments().getString("param_overtitle"),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_filebrowser));
        }

        /**
         * Reporting every pair as different makes the diff treat each old action as removed and
         * each new one as inserted.
         */
        public DiffCallback diffCallback = new DiffCallback<GuidedAction>() {
            @Override
            public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
                return false;
            }
        };

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Entry actions carry their index plus one as id, so the third entry, id 3, maps to
            // index 2. The list is rebuilt only when onItemClick returns true, and the
            // always-different diff is set just for that one update.
            int fileIndex = (int) (action.getId() - 1);
            if (fileIndex < fileBrowser.getItemCount() && fileBrowser.onItemClick(fileBrowser.getItem(fileIndex))) {
                setActionsDiffCallback(diffCallback);
                setActions(buildActions());
                setActionsDiffCallback(null);
            }
        }

        @Override
        public void onPause() {
            // unregister the registered receiver.
            getActivity().getApplicationContext().unregisterReceiver(mediaReceiver);
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration here pairs with the unregister in onPause, both on the application
            // context. The file data scheme is needed because media mount broadcasts carry a file
            // URI, which a filter without a scheme would not match.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addDataScheme("file");
            getActivity().getApplicationContext().registerReceiver(mediaReceiver, filter);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The content description is shown each time the fragment starts.
            showDescription(getArguments().getString("param_contentdesc"));
        }

        public StoragePickerFragment() {
            super();
        }

        public static StoragePickerFragment newInstance(String overtitle, String title, String titledesc, String contentdesc, String ext, String path) {
            StoragePickerFragment fragment = new StoragePickerFragment();
            Bundle args = new Bundle();
            args.putString("param_ext", ext);
            args.putString("param_path", path);
            args.putString("param_overtitle", overtitle);
            args.putString("param_title", title);
            args.putString("param_titledesc", titledesc);
            args.putString("param_contentdesc", contentdesc);
            fragment.setArguments(args);
            return fragment;
        }

        public void requestStoragePermission() {
            // Runtime permissions exist only from API 23; the request is sent without waiting for
            // the answer, and the browser is built right after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isGranted = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!isGranted) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
            }
        }

        public final List<GuidedAction> buildActions() {
            List<GuidedAction> actions = new ArrayList<>();
            FragmentActivity activity = getActivity();
            // The browser is created once, on the first call with an attached activity, from the
            // param_ext and param_path arguments. A start path that AndroidUtils rejects leaves
            // the browser on its default directories.
            if(fileBrowser==null && activity!=null) {
                requestStoragePermission();
                fileBrowser = new FileBrowser(activity, 1);
                fileBrowser.reset();
                fileBrowser.setExtensions(getArguments().getString("param_ext"));
                String startPath = getArguments().getString("param_path");
                fileBrowser.loadDefaultDirs();
                if(AndroidUtils.isValidPath(startPath)){
                    fileBrowser.setDirectory(startPath);
                }
                else{
                    fileBrowser.refresh();
                }

                fileBrowser.setListener(new FileBrowser.Listener() {
                    @Override
                    public void onFileSelected(File file, FileBrowser.FileItem fileItem) {
                        if (fileListener != null) {
                            fileListener.onFileSelected(file, fileItem);
                        }
                    }

                    @Override
                    public void onDirectoryChanged(File file, FileBrowser.FileItem fileItem) {
                        // A directory change reaches the listener through onFileLongClick.
                        if (fileListener != null) {
                            fileListener.onFileLongClick(file, fileItem);
                        }
                    }
                });
            }

            // Blank, close and current-directory actions lead the list; the directory line is
            // lowercased, and its id is marked non-focusable below.
            if(activity != null) {
                actions.add(ApplicationBase.buildBlankAction(activity));
                actions.add(ApplicationBase.buildCloseAction(activity));
                if(fileBrowser.getCurrentDir()!=null){
                    actions.add(
                            new GuidedAction.Builder(activity)
                                    .id(-9223372036854775806L)
                                    .title(fileBrowser.getCurrentDir().toString().toLowerCase())
                                    .editable(false)
                                    .build());
                }
            }

            ArrayList<FileBrowser.FileItem> files = fileBrowser.getItems();
            // Needs actionStylist, which onCreateActionsStylist sets; its non-focusable ids are
            // cleared and rebuilt on every call.
            actionStylist.clear();
            actionStylist.setNonFocusableIds(new Long[]{-9223372036854775806L});
            int counter = 1;
            for (FileBrowser.FileItem item : files) {
                if(activity != null) {
                    StringBuilder desc = new StringBuilder();
                    if (!TextUtils.isEmpty(item.getPath())) {
                        desc.append(item.getPath());
                    }
                    if (!TextUtils.isEmpty(item.getSizeText())) {
                        desc.append(item.getSizeText());
                    }
                    Drawable drawable = item.getIcon() != null ? AppCompatResources.getDrawable(activity, item.getIcon()) : null;
                    // The description is the path followed directly by the size text; entries that
                    // are not files show the next-step chevron.
                    GuidedAction action = new GuidedAction.Builder(activity)
                            .id(counter)
                            .title(item.getName())
                            .description(desc.toString())
                            .icon(drawable)
                            .editable(false)
                            .hasNext(!item.isFile())
                            .build();
                    actions.add(action);
                    // Only entries of type 1 and 2 stay focusable
                    if (item.getType().intValue() != 1 && item.getType().intValue() != 2) {
                        actionStylist.setNonFocusableIds(new Long[]{(long) counter});
                    }
                }
                // counter advances even when no action is added, keeping ids equal to list index
                // plus one.
                counter++;
            }
            return actions;
        }

        public void setFileSelectionListener(FileSelectionListener l) {
            fileListener = l;
        }

        public interface FileSelectionListener {
            public void onFileSelected(File file, FileBrowser.FileItem item);
            public void onFileLongClick(File file, FileBrowser.FileItem item);
        }
    }

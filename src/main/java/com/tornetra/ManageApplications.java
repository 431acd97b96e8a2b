/*
 * Shows a list of launchable installed apps whose ticks the user toggles, with each tick passed to
 * native code under the MD5 digest of the package name. onCreate loads the home-screen packages
 * and the native selection. It then builds an AppListAdapter from getInstalledApps, which leaves
 * out home screens and two fixed packages. Later list work is posted as numbered messages to a
 * ManageApplicationsHandler built with this activity; package events, sort requests and reloads
 * all go through it. onStop cancels the label and icon loader, drops pending messages and keeps
 * the current entries in previousApps, which checkForPackageChanges and reloadApps compare with or
 * hand to the next list. onPause calls SaveSelection.
 */
package com.tornetra;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves as the list's click listener and as the loading dialog's cancel listener; cancelling that
 * dialog ends the activity.
 */
public class ManageApplications extends ListActivity implements DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
    static native boolean Find(byte[] hash);
	/**
	 * Called with the MD5 digest of a package name from md5 below and the new ticked state.
	 */
	protected static native void ModifySelection(byte[] hash,boolean ins);
    /**
     * LoadSelection runs once in onCreate and SaveSelection on each pause; their int results are
     * not read here.
     */
    private static native int 	 	LoadSelection();
	protected static native int SaveSelection();

    private final int initialMode;
    PackageManager packageManager;
    /**
     * Filter mode handed to the adapter when the list is rebuilt; 2 matches no case in filterApps,
     * so it keeps every app.
     */
    int filterOption;
    
    Handler handler;
    /**
     * Set to false when filtering starts and back to true by markLoaded.
     */
    boolean loading;
    boolean firstLoad = true;
    
    TextView emptyView;
    
    boolean initialLoad = true;

    // Set from the first list until all its labels are loaded
    boolean refreshing = false;
    boolean reloadRequested = false;
    Map pendingPackages = new HashMap();
    // The entries of the list shown before onStop, reused by the next list
    Map savedEntries = null;
    

	ListView listView;
	AppListAdapter adapter;

	
    Drawable defaultIcon;
    LayoutInflater inflater;
    private PackageChangeReceiver packageReceiver;
    
    /**
     * Entries of the list shown before the last stop or reload, looked up by package name; null
     * when there is nothing to compare with.
     */
    Map previousApps;
    /**
     * Replaced by a fresh, empty sorted map each time filtering starts.
     */
    Map sortedApps;
    
    LabelIconLoader appLoader;

    protected static native String Gs(int s);
    
    /**
     * Package names of every activity that answers the HOME intent; static so isLauncherPackage
     * can read it without an instance.
     */
    private static List homePackages = new ArrayList();
    
    private static boolean firstRun = true;
    
    public ManageApplications() {
        initialMode = 0;
        filterOption = 2;

        // create the handler that is going to take
        // care for all async message calls from threads
        handler = new ManageApplicationsHandler(this);
    }
    
    // Posts a request to rebuild the list with the given mode
    void sendSortMessage(int sortOrder) {
        // Code 4 carries the mode in arg1; onStop removes any code 4 message still pending.
        final Message msg = handler.obtainMessage(4);
        msg.arg1 = sortOrder;
        handler.sendMessage(msg);
    }
    
    /**
     * Utility method to post a message to the handler
     * 
     * @param operation
     *            the handler message code
     * @param data
     *            extra data passed along with the message
     */
	private void sendMessage(int operation, Bundle data) {
        final Message msg = handler.obtainMessage(operation);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Helper method to use PackageManager effectively to figure out all the
     * home activities.
     */
    
    protected static void loadHomePackages(PackageManager pm) {
    	
		// A null manager leaves the earlier list in place.
		if (pm != null) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final List resolveInfos = pm.queryIntentActivities(intent, 0);
            final List packages = new ArrayList();
            for (Iterator it = resolveInfos.iterator(); it.hasNext(); ) {
            	final ResolveInfo info = (ResolveInfo) it.next();
            	packages.add(info.activityInfo.packageName);
            }
            // The new list replaces the old one whole instead of editing it in place.
            homePackages = packages;
		}
	}

    /**
     * Shows the title-bar spinner and starts a new empty sorted map before the adapter filters;
     * markLoaded ends the loading state.
     */
    void startFiltering(int mode) {
        setProgressBarIndeterminateVisibility(true);
        loading = false;
        sortedApps = new TreeMap();
        adapter.applyFilter(mode);
    }

    /**
     * Keys these two packages the same way as onItemClick, which also special-cases them.
     */
    protected static void setProtectedApps(boolean set) {
    	ModifySelection(md5("com.android.vending"), set);
    	ModifySelection(md5("com.android.settings"), set);
    }

    boolean isRestrictedPackage(String packageName) {
        return AppSelectActivity.isRestrictedPackage(packageName, this);
    }

    // Compares the installed apps with the list saved on stop and reports the differences
    boolean checkForPackageChanges(List apps) {
        // Reports no change when either list is missing, as on the first load, when previousApps
        // is still null.
        if (apps != null && previousApps != null) {
            Set<String> installed = new HashSet<String>();
            boolean changed = false;
            for (ApplicationInfo info : (List<ApplicationInfo>) apps) {
                String packageName = info.packageName;
                // A package found in both lists counts as still installed; any other is new and is
                // posted as PACKAGE_ADDED.
                if (previousApps.get(packageName) != null) {
                    installed.add(packageName);
                    continue;
                }
                sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, packageName);
                changed = true;
            }
            List<String> removed = null;
            // Example: previous {a, b} and current [b, c]. Here c is posted as added, a ends up in
            // removed, and the result is true.
            for (String packageName : (Set<String>) previousApps.keySet()) {
                if (!installed.contains(packageName)) {
                    if (removed == null) {
                        removed = new ArrayList<String>();
                    }
                    removed.add(packageName);
                    changed = true;
                }
            }
            if (removed != null) {
                // Removed packages leave the adapter at once, while added ones go through the
                // handler.
                adapter.removePackages(removed);
            }
            return changed;
        }
        return false;
    }
    
	/**
	 * Exact string match, first against a fixed list of home-screen packages and then against
	 * homePackages; getInstalledApps uses it to keep launchers out of the list.
	 */
	public static boolean isLauncherPackage(String packageName) {
		String[] homes = {"com.gau.go.launcherex",
				"com.gau.go.launcher",
				"com.teslacoilsw.launcher",
				"com.teslacoilsw.launcher.prime",
				"com.spb.shell3d",
				"com.anddoes.launcher",
				"com.anddoes.launcher.pro",
				"com.tsf.shell",
				"ru.yandex.shell",
				"org.adw.launcher",
				"org.adwfreak.launcher",
				"info.tikusoft.launcher7",
				"info.tikuwarez.launcher3",
				"com.miui.home",
				"com.tencent.qqlauncher",
				"com.moo.android.launcher.gingerbread",
				"com.moo.android.launcher",
				"com.fede.launcherproplusunlocker",
				"com.fede.launcher",
				"mobi.SyndicateApps.ICSPlus",
				"mobi.SyndicateApps.ICSv2",
				"mobi.SyndicateApps.ICS",
				"mobi.TeamSyndicate.HCL",
				"com.helixproject.launcher",
				"com.sampledev.launcher2",
				"com.vtlab.launcher",
				"com.trueteam.launcher",
				"com.motorola.blur.home",
				"com.gtp.nextlauncher",
				"com.gtp.nextlauncher.trial",
				"com.buzzpia.aqua.launcher",
				"com.claystoneinc.premium",
				"com.claystoneinc",
				"com.nemustech.regina",
				"com.nemustech.reginapro",
				"mobi.SyndicateApps.ICSv2",
				"com.SyndicateApps.jblauncher",
				"mobi.TeamSyndicate.HCLPlus",
				"com.ddna.balancer.launcher",
				"com.chameleonlauncher",
				"com.chameleonlauncher.preorder",
				"com.neomtel.mxhome",
				"com.cdproductions.apps.crazyhome",
				"com.cdproductions.apps.crazyhomelite",
				"com.cdproductions.apps.oldcrazyhomelite",
				"com.cyanogenmod.trebuchet",
				"com.dlto.atom.launcher",
				"com.ss.launcher",
				"com.ss.launcher.to",
				"mobi.espier.launcher",
				"mobi.espier.launcher.for21",
				"mobi.espier.launcher4",
				"com.mobint.hololauncher",
				"com.mobint.hololauncherplus",
				"com.mobint.hololauncher.hd",
				"com.MoGestApps.MoLauncher",
				"name.sampleauthor.android.launcher.demo",
				"name.sampleauthor.android.launcher.activity",
				"com.tsf.shell",
				"ginlemon.flowerfree",
				"ginlemon.flowerpro",
				"com.duonys.transparentlauncher.premium",
				"com.duonys.transparentlauncher",
				"com.vtlab.launcher",
				"org.adw.launcher.miui",
				"net.sampledeveloper.android.launchx.free",
				"net.sampledeveloper.android.launchx.pro",
				"net.suckga.iLauncher2",
				"net.suckga.iLauncherRetro",
				"mobi.infolife.launcher2",
				"net.sampleuser.lightning_launcher",
				"com.samplehandle123.desktop8",
				"com.samplehandle.desktopcomputer",
				"com.lowveld.ftllauncher",
				"com.lowveld.ftllauncherlite",
				"org.zeam"
				
		};
		for(String home : homes)
			if(packageName.compareTo(home) == 0)
				return true;
		// homePackages stays empty until loadHomePackages has run with a non-null manager, so
		// before that only the fixed list counts.
		for (Iterator it = homePackages.iterator(); it.hasNext(); ) {
            	final String s = (String) it.next();
            	if(packageName.compareTo(s) == 0)
            		return true;
        }
		return false;
	}
	
	/**
	 * True only for one of three camera activity class names paired with one of two gallery
	 * packages; a null activity throws.
	 */
	public static boolean isCameraGalleryPair(String activity, String packageName) {
		if(activity.compareTo("com.android.camera.CameraLauncher") == 0
				|| activity.compareTo("com.android.camera.CameraActivity") == 0
				|| activity.compareTo("com.android.camera.SecureCameraActivity") == 0)  {
			if(packageName.compareTo("com.google.android.gallery3d") == 0
					|| packageName.compareTo("com.google.android.gallery") == 0) return true;
		}
		return false;
	}
    
    /**
     * Actions are compared ignoring case; any action other than added or removed posts nothing.
     */
    final void sendPackageBroadcast(String action, String packageName) {
        if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
            Bundle b = new Bundle();
            b.putString("PackageName", packageName);
            sendMessage(PACKAGE_ADDED,b);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
            Bundle b = new Bundle();
            b.putString("PackageName", packageName);
            sendMessage(PACKAGE_REMOVED,b);
        }
    }
    
    /**
     * Hashes the string's bytes in the platform default charset into a 16-byte MD5 digest; returns
     * null if the MD5 algorithm is not available.
     */
    private static byte[] md5(String s)
    {
    	MessageDigest digest;
    	try {
    		digest = MessageDigest.getInstance("MD5");
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
        byte[] bs = s.getBytes();
        digest.update(bs, 0, bs.length);
        return digest.digest();
    }

    void clearPreviousApps() {
        previousApps = null;
    }

    void markLoaded() {
        loading = true;
    }

    void dismissLoadingDialog() {
        dismissDialog(1);
    }

    void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    void clearInitialLoad() {
        initialLoad = false;
    }

    // Restarts the background loader for the labels and icons of the listed apps
    void startIconLoader() {
        // Cancels a loader that is still running before a new one takes over. The new loader is
        // only started when the adapter has apps, so an empty list leaves it created but idle.
        if (appLoader != null && appLoader.isAlive()) {
            appLoader.cancel();
        }
        appLoader = new LabelIconLoader(this);
        List apps = adapter.getAllApps();
        if (apps != null && apps.size() > 0) {
            appLoader.startLoading(apps);
        }
    }

    void clearFirstLoad() {
        firstLoad = false;
    }

    // Takes a new list of apps, keeping the entries of the one shown before
    void setAppList(List apps) {
        // savedEntries is set before the adapter is constructed, so it already holds the old
        // entries while the constructor runs.
        savedEntries = previousApps;
        adapter = new AppListAdapter(this, apps);
    }

    /**
     * While firstLoad is set the adapter is only rebuilt, not attached; after showList clears it,
     * each call attaches the adapter and restarts the loader.
     */
    void initListAdapter(int filter) {
        adapter.rebuildDisplayList(filter);
        if (!firstLoad) {
            listView.setAdapter(adapter);
            startIconLoader();
        }
    }

    // The first list is ready: its labels and icons load next
    void showList() {
        // Clears firstLoad before starting the loader, so later calls to initListAdapter attach
        // the adapter themselves.
        dismissLoadingDialog();
        clearFirstLoad();
        refreshing = true;
        startIconLoader();
    }

    /**
     * Ends the refreshing phase begun in showList and redraws the rows with the labels and icons
     * loaded so far.
     */
    void finishRefresh() {
        refreshing = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the current entries as previousApps, which setAppList hands on through savedEntries,
     * then queries the apps again and rebuilds with the current filter.
     */
    void reloadApps() {
        previousApps = adapter.entries;
        setAppList(getInstalledApps());
        initListAdapter(filterOption);
    }

    void clearReloadRequest() {
        reloadRequested = false;
    }

    // An added app comes with its (empty) stats, a changed one reloads the list
    void handlePackageEvent(String action, String packageName) {
        // Added packages go out as message 6 with a new PackageStats for that name. Changed ones
        // set reloadRequested and post message 9. Any other action goes to sendPackageBroadcast,
        // which acts only on added and removed.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Bundle b = new Bundle();
            b.putString("PackageName", packageName);
            b.putParcelable("ApplicationPackageStats", new PackageStats(packageName));
            sendMessage(6, b);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            reloadRequested = true;
            handler.sendEmptyMessage(9);
        } else {
            sendPackageBroadcast(action, packageName);
        }
    }

    // The app chosen as the protected one is locked too
    boolean isLocked(String packageName) {
        return AppSelectActivity.isSelected(packageName, this);
    }

    void updateEmptyView() {
        // Shows exactly one of the list and the empty text, depending on whether the adapter has
        // any rows.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Queries every activity in the launcher category and keeps one ApplicationInfo per package in
     * query order, so a package with several launcher activities appears once.
     */
    final List getInstalledApps() {
    	Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        List<ApplicationInfo> output = new ArrayList<ApplicationInfo>();
        Set<String> prevPackageNames = new HashSet<String>();
        for (int i=0; i<apps.size(); i++) {
        	ResolveInfo ri = apps.get(i);
            int flags = ri.activityInfo.applicationInfo.flags;
            
            String packageName = ri.activityInfo.applicationInfo.packageName;
            // Skips packages already taken, two fixed package names and any home screen known to
            // isLauncherPackage.
            if(!prevPackageNames.contains(packageName) && packageName.compareTo("com.facelock4apps") != 0 && packageName.compareTo("com.tornetra") != 0 && !isLauncherPackage(packageName)) {
                output.add(ri.activityInfo.applicationInfo);
                prevPackageNames.add(packageName);
            }
        }
        
        return output;
    }
    
    /**
     * Mode 3 keeps user-installed and updated system apps, mode 4 keeps apps that have a running
     * process, and any other mode copies the whole list. A null input gives an empty list, as does
     * mode 4 when no processes are reported.
     */
    final List filterApps(List orig, int filterMode) {
        List<ApplicationInfo> currentList = new ArrayList<ApplicationInfo>();
        if (orig == null) 
            return currentList;

        switch (filterMode) {
            case 3:
                for (Iterator i = orig.iterator(); i.hasNext();) {
                    ApplicationInfo info = (ApplicationInfo) i.next();
                    // Example: a preinstalled app that has been updated has both flags and is
                    // kept; one never updated has only FLAG_SYSTEM and is dropped.
                    if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                            || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        currentList.add(info);
                    }
                }
                break;

            case 4:
                ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
                if (procs == null || procs.size() == 0) {
                    break;
                }
                // Indexes every package each process hosts, since one process can carry several
                // packages. A later process for the same package overwrites the earlier one, and
                // only presence is tested.
                HashMap<String, ActivityManager.RunningAppProcessInfo> map =
                        new HashMap<String, ActivityManager.RunningAppProcessInfo>();
                for (ActivityManager.RunningAppProcessInfo proc : procs) {
                    if (proc != null && proc.pkgList != null) {
                        final int end = proc.pkgList.length;
                        for (int j=0; j < end; ++j) {
                            map.put(proc.pkgList[j], proc);
                        }
                    }
                }

                for (Iterator i = orig.iterator(); i.hasNext();) {
                    ApplicationInfo info = (ApplicationInfo) i.next();
                    if (map.get(info.packageName) != null) {
                        currentList.add(info);
                    }
                }
                break;
            default:
                currentList.addAll(orig);
        }
        return currentList;
    }


    // these are messages for async calls via handlers.
    /** Handler message for package being added */
    protected static final int PACKAGE_ADDED = 5;
    /** Handler message for package being removed */
    protected static final int PACKAGE_REMOVED = 3;

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home packages and the native selection are loaded before any list is built, so
        // getInstalledApps can leave launchers out.
        packageManager = getPackageManager();
        
        // initialize views
       	setContentView(R.layout.alp);

        // show the loading dialog while the list is built
        showDialog(1);
        Resources r = getResources();
        defaultIcon = r.getDrawable(R.drawable.m4al1);
        loadHomePackages(packageManager);
        LoadSelection();
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The receiver is created here, registered in onStart and unregistered in onStop.
        packageReceiver = new PackageChangeReceiver(this);
        
        emptyView = (TextView) findViewById(android.R.id.empty);
        
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		lv.setSaveEnabled(true);
		lv.setItemsCanFocus(true);
		lv.setOnItemClickListener(this);
		listView = lv;

		// The adapter is built but not attached to the list here; initListAdapter attaches it once
		// firstLoad has been cleared.
		List<ApplicationInfo> lapps = getInstalledApps();
		adapter = new AppListAdapter(this, lapps);

       }
    

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 1 is the loading spinner and id 2 the warning alert; any other id yields null.
        if (id == 1) {
            dialog = new ProgressDialog(this);
            // indeterminate progress with show anyway
            final ProgressDialog loadingDialog = (ProgressDialog) dialog;
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getText(R.string.mw));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setOnCancelListener(this);
            // return the complete dialog
            return dialog;
        } else
        if(id==2) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getText(R.string.MgA_WarnProt))
        	   .setCancelable(true)
        	   .setTitle(getText(R.string.mlp))
        	   .setPositiveButton("OK", new DismissAppsDialogListener(this));
        	AlertDialog alert = builder.create();
        	return alert;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	 	// Item ids 0 and 1 become modes 2 and 3 in onOptionsItemSelected, sent through
	 	// sendSortMessage.
	 	menu.add(0, 0, 0 , getText(R.string.sus) );
        menu.add(0, 1, 1 , getText(R.string.sfs) );
        return true;
    }

	@Override
	public void onItemClick(AdapterView<?> aView, View view, int position, long rowId) {
		// A restricted package only shows the warning and keeps its state. For the two fixed
		// system packages, unticking while the kglock preference is off also shows the warning,
		// and the toggle still follows. The row's checkbox, the native selection and the adapter
		// entry are updated together; a row without the checkbox changes nothing.
		ApplicationInfo entry = (ApplicationInfo) adapter.getItem(position);
		if (entry != null) {
			String packageName = entry.packageName;
			final CheckedTextView cbox = (CheckedTextView) view.findViewById(R.id.apptitle);
			if(AppSelectActivity.isRestrictedPackage(packageName,this)) {
				showDialog(2);
			}
			else {
				if((packageName.compareTo("com.android.vending") == 0 || packageName.compareTo("com.android.settings") == 0)
						 && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("kglock", false)
						  && cbox != null && cbox.isChecked()) {
					showDialog(2);
				}
				if (cbox != null) {
					// The new state is the opposite of what the row shows: a ticked row becomes
					// unticked and ModifySelection receives false.
					boolean checked = !cbox.isChecked();
					cbox.setChecked(checked);
					ModifySelection(md5(packageName),checked);
					adapter.setEntryChecked(packageName,checked);
				}
			}
		}
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
            	sendSortMessage(2);
            	break;
            }
            case 1: {
            	sendSortMessage(3);
            	break;
            }
            case 2: {
            	sendSortMessage(4);
            	break;
            }
            default: break;
        }
        return true;
    }

    @Override
    public void onPause() {
   		// The selection is saved each time the activity leaves the foreground, before the
   		// superclass pause runs.
   		SaveSelection();
    	super.onPause();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registers for package changes, then posts message 1; onStop removes a pending message 1
        // and unregisters.
        packageReceiver.register();
        handler.sendEmptyMessage(1);
        Toast.makeText(this, getText(R.string.smp), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the label and icon loader; startIconLoader makes a new one when a list is next
        // built.
        if (appLoader != null) {
        	appLoader.cancel();
        }
        // remove pending message that are still in loop
        handler.removeMessages(1);
        handler.removeMessages(PACKAGE_REMOVED);
        handler.removeMessages(4);
        handler.removeMessages(PACKAGE_ADDED);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(8);
        handler.removeMessages(9);
        
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        if (adapter != null) {
        	// save current list of apps
            // saving as reference since next list may not be built yet
            previousApps= adapter.entries;
        }
    }
    
}

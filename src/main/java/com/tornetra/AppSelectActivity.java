package com.tornetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of launchable applications and allows choosing the 
 * applications which should be protected with FaceLock.
 */     
public class AppSelectActivity extends Activity implements AdapterView.OnItemClickListener
{
  List entries;               // list of app items
  AppListAdapter2 adapter;    // its adapter, which also holds the icons
  ListView listView;          // list view 
  ProgressDialog progressDialog = null;

  // Nothing in this version raises it above 0
  static int pendingCount = 0;
  static String deviceId = null;

  protected static String extraKey = null;
  /**
   * Key is ANDROID_ID, a '|' and extraKey, e.g. "abc|" while extraKey is null. A null ANDROID_ID
   * becomes the text "null".
   */
  protected static String getDeviceKey(Context context) {
		return (Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID))
		           + '|'
        +(extraKey != null ? extraKey : "");
  }
  /**
   * Exemptions apply only while the "kglock" preference is false (its default); with it set, even
   * these four packages are not exempt.
   */
  public static boolean isRestrictedPackage(String pkg, Context context){
	  return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kglock",false) && ((pkg.compareTo("com.android.vending") == 0) // google play
			  	|| (pkg.compareTo("com.android.settings") == 0)
              || (pkg.compareTo("com.android.packageinstaller") == 0)
              || (pkg.compareTo("com.sec.android.app.controlpanel") == 0)
           );
  }

  /**
   * Only drops the reference and does not dismiss the dialog.
   */
  static void finishLoading(AppSelectActivity activity)
  {
    activity.progressDialog = null;
  }

  /**
   * Whether the package is the one chosen here as the protected app.
   */
  static boolean isSelected(String pkg, Context context)
  {
    return pkg.compareTo(FaceLockService.flPref) == 0;
  }

  // collects all apps that have a launcher entry
  static List loadEntries(AppSelectActivity activity)
  {
    List list = new ArrayList<>();
    PackageManager packageManager = activity.getPackageManager();
    // One ResolveInfo comes back per launcher activity, so a package with several launcher entries
    // yields several items with the same package name.
    Intent intent = new Intent("android.intent.action.MAIN", null);
    intent.addCategory("android.intent.category.LAUNCHER");
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
    for (int i = 0; i < resolveInfos.size(); i++)
    {
      ResolveInfo info = resolveInfos.get(i);
      AppEntry2 item = new AppEntry2(activity);
      item.label = info.loadLabel(packageManager).toString();
      item.packageName = info.activityInfo.applicationInfo.packageName;
      list.add(item);
    }
    return list;
  }
  
  @Override
  public void onCreate(Bundle icicle) 
  {
    super.onCreate(icicle);
    setContentView(R.layout.list_a);

    listView = (ListView)findViewById(R.id.appslist);
    // show dialog while waiting for data from background thread
    progressDialog = ProgressDialog.show(this, "", "Loading...", true);
    // request data asynchronously
    new LoadAppsTask(this).execute(new AppSelectActivity[] {this});
  }

 
  @Override
  public void onItemClick(AdapterView parent, final View v, int position, long id) 
  {
   
    AppEntry2 selectedItem = (AppEntry2)parent.getItemAtPosition(position);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Protect "+selectedItem.label+" with FaceLock?")
         .setCancelable(true)
         .setTitle(selectedItem.label)
         .setIcon((Drawable) (adapter.getIcons().get(selectedItem.packageName)))
         .setPositiveButton("OK", new ProtectedAppSelectListener(this,selectedItem))
         .setNegativeButton("Cancel", new DialogCancelListener(this));
    AlertDialog alert = builder.create();   
    alert.show();
 	    
  } // end of onItemClick()

}

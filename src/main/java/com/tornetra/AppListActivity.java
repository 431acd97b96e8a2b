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
public class AppListActivity extends Activity implements AdapterView.OnItemClickListener
{
  List appList;               // list of app items
  IconCache iconCache;        // all app icons cached
  ListView listView;          // list view 
  ProgressDialog loadingDialog = null;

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
  public static boolean isExempt(String pkg, Context context){
	  return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("kglock",false) && ((pkg.compareTo("com.android.vending") == 0) // google play
			  	|| (pkg.compareTo("com.android.settings") == 0)
              || (pkg.compareTo("com.android.packageinstaller") == 0)
              || (pkg.compareTo("com.sec.android.app.controlpanel") == 0)
           );
  }

  /**
   * Only drops the reference and does not dismiss the dialog.
   */
  static void clearLoadingDialog(AppListActivity activity)
  {
    activity.loadingDialog = null;
  }

  // collects all apps that have a launcher entry
  static List loadAppList(AppListActivity activity)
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
      AppItem item = new AppItem(activity);
      item.setName(info.loadLabel(packageManager).toString());
      item.setPackageName(info.activityInfo.applicationInfo.packageName);
      item.initDefaults();
      item.setSummary("");
      item.setNote("");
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
    loadingDialog = ProgressDialog.show(this, "", "Loading...", true);
    // request data asynchronously
    new LoadAppsTask(this).execute(this);
  }

 
  @Override
  public void onItemClick(AdapterView parent, final View v, int position, long id) 
  {
   
    AppItem selectedItem = (AppItem)parent.getItemAtPosition(position);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Protect "+selectedItem.getName()+" with FaceLock?")
         .setCancelable(true)
         .setTitle(selectedItem.getName())
         .setIcon((Drawable) (iconCache.getIcons().get(selectedItem.getPackageName())))
         .setPositiveButton("OK", new ProtectClickListener(this,selectedItem))
         .setNegativeButton("Cancel", new CancelClickListener(this));
    AlertDialog alert = builder.create();   
    alert.show();
 	    
  } // end of onItemClick()

}

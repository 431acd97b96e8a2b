package com.tornetra;

import android.content.DialogInterface;

//this is used in ManageApplications to just cancel the dialog
final class DismissAppsDialogListener
implements android.content.DialogInterface.OnClickListener
{   
    final ManageApplications owner;
    DismissAppsDialogListener(ManageApplications c)
    {
        owner = c;
    }
    /**
     * cancel also runs any cancel listener the dialog has; the owner is not touched.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }
}

package com.tornetra;

import android.content.DialogInterface;

//this dialog listener is used to do nothing, just cancel the dialog
final class DismissDialogListener
implements
android.content.DialogInterface.OnClickListener
{   

    final MainActivity activity;
    
    DismissDialogListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    /**
     * cancel, unlike dismiss, also runs any cancel listener set on the dialog.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }
}

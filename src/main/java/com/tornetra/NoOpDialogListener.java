package com.tornetra;

import android.content.DialogInterface;

/**
 * this listener dismisses 
 * the current dialog without doing anything else.
 */
final class NoOpDialogListener 
implements
android.content.DialogInterface.OnClickListener
{   

    final MainActivity activity;
    
    NoOpDialogListener(MainActivity main)
    {
        activity = main;
    }

    /**
     * Cancelling also runs any cancel listener set on the dialog before it is dismissed.
     */
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }
}

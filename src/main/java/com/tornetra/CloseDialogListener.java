package com.tornetra;

import android.content.DialogInterface;

/**
 * this listener dismisses the current dialog without doing anything else.
 */
final class CloseDialogListener
implements android.content.DialogInterface.OnClickListener
{   
    final MainActivity activity;
    CloseDialogListener(final MainActivity mainactivity)
    {
        activity = mainactivity;
    }
    /**
     * Cancelling runs the dialog's cancel listener, if one is set, and then dismisses the dialog.
     */
    public final void onClick(final DialogInterface dialoginterface, final int i)
    {
        dialoginterface.cancel();
    }
}

/*
 * A dialog button listener that closes the dialog, then starts com.alnotro.FaceTrainActivity
 * through an explicit intent built on the main activity.
 */
package com.tornetra;

import android.content.DialogInterface;
import android.content.Intent;

import com.alnotro.FaceTrainActivity;

/**
 * Cancels the dialog and launches the face train activity.
 */

final class FaceTrainLaunchListener
implements
android.content.DialogInterface.OnClickListener
{   

    final MainActivity activity;
    
    FaceTrainLaunchListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        Intent intent = new Intent(activity,FaceTrainActivity.class);
        activity.startActivity(intent);
    }
}

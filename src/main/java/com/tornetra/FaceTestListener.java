/*
 * Cancels the dialog and runs FaceViewBase.Test. It stores a readable result in the activity's
 * testMessage before showDialog(21), and any exception becomes an "EXC:" text instead.
 */
package com.tornetra;

import android.content.DialogInterface;

import com.alnotro.FaceViewBase;

/**
 * Shows the result of com.alnotro.FaceViewBase.Test()<br>
 * decoded as x, y and size of the found face.
 */

final class FaceTestListener
implements
android.content.DialogInterface.OnClickListener
{   

    final MainActivity activity;
    
    FaceTestListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        String message;
        try
        {
            int face = FaceViewBase.Test();
            int x;
            int y;
            int size;
            if(face > 0) {
            	 // A positive result packs three 10-bit fields: bits 0-9 hold x, bits 10-19 hold y
            	 // and bits 20-29 hold size. For example, 52633700 = 50<<20 | 200<<10 | 100 gives
            	 // x=100 y=200 s=50.
            	 x = face & 0x3ff;
            	 y = face>>10 & 0x3ff;
            	 size = face>>20 & 0x3ff;
             message = "x=" + x + " y=" + y + " s=" + size;
            	}
            else
             message = "res=" + String.valueOf(face);
        }
        catch(Exception exception)
        {
         message = "EXC: " + exception.getMessage();
        }
        activity.testMessage = message;
        activity.showDialog(21);
    }
}

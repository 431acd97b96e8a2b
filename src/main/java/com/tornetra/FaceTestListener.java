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
        String s1;
        try
        {
            int j = FaceViewBase.Test();
            int x;
            int y;
            int s;
            // A positive result packs three 10-bit fields: bits 0-9 are x, bits 10-19 are y and
            // bits 20-29 are size. For example, 52633700 gives x=100 y=200 s=50. Zero or negative
            // values are shown raw as res=.
            if(j > 0) {
            	 x = j & 0x3ff;
            	 y = j>>10 & 0x3ff;
            	 s = j>>20 & 0x3ff;
             s1 = "x=" + x + " y=" + y + " s=" + s;
            	}
            else
             s1 = "res=" + String.valueOf(j);
        }
        catch(Exception exception)
        {
         s1 = "EXC: " + exception.getMessage();
        }
        activity.testMessage = s1;
        activity.showDialog(21);
    }
}

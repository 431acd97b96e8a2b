package com.tornetra;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alnotro.FaceViewBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Copies the face data file from the facelock4apps files folder<br>
 * into this app's files folder, then reloads the face data.
 */

final class DataCopyListener
implements
android.content.DialogInterface.OnClickListener
{   

	final MainActivity activity;

	DataCopyListener(MainActivity mainactivity)
	{
		activity = mainactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.cancel();

		// Any exception during the copy sets this to false, so the face data is reloaded only
		// after the whole file was copied.
		boolean copied = true; 

		try 
		{
			String path = activity.getFilesDir().getAbsolutePath() + "/dataB.dat";
			// The source path is this app's own files path with the first "tornetra"
			// replaced by "facelock4apps", so the same dataB.dat is read from the other package's
			// files folder.
			File file = new File(path.replaceFirst("tornetra","facelock4apps"));
			InputStream in = new FileInputStream(file);

			FileOutputStream out = activity.openFileOutput("dataB.dat", Context.MODE_PRIVATE);

			byte[] buf = new byte[0x20000];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			out.close();
			in.close();
		} 
		catch (Exception exception)
		{
			com.alnotro.ErrorLog.onError();
			exception.printStackTrace();
			Toast.makeText(activity, activity.getString(R.string.couldnt_load_sh_data), Toast.LENGTH_LONG).show();
			copied = false;
		}
		if (copied)
		{
			//reload the face data from the copied file
			if (FaceViewBase.Init(true) > 0)
			{
				FaceViewBase.verifyFaces();
			}
		}
		// This is checked whether or not the copy worked, so both toasts can appear after a failed
		// copy.
		if (FaceViewBase.dataUnusable)   
			Toast.makeText(activity, activity.getString(R.string.sh_data_cant_use), Toast.LENGTH_SHORT).show();
	}
}

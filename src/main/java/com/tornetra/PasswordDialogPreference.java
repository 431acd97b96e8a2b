/*
 * Dialog preference that sets an alternative password or PIN from a field and a confirm field. On
 * OK it checks, in order, that the entry is not empty, that it equals the confirmation and, for a
 * PIN, that it has at least four characters. The first failing check shows an alert. Only when all
 * pass does it persist the value, store the lock kind under altAccess and update the static fields
 * of PasswordActivity and LockState.
 */
package com.tornetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnotro.LockState;
import com.alnotro.PasswordActivity;

public class PasswordDialogPreference extends DialogPreference {
   private EditText passwordField;
   private EditText confirmField;
   private boolean isPin=false;

   public PasswordDialogPreference(Context context, AttributeSet attrs) {
      super(context, attrs);

   }

   @Override
   protected void onBindDialogView(View view) {
	   
	  // PIN mode is chosen by comparing the preference title with the pinl string, so one class
	  // serves both the password and the PIN preference.
	  isPin=getTitle().toString().compareTo(this.getContext().getString(R.string.pinl)) == 0; 
      passwordField = (EditText) view.findViewById(R.id.password);

      confirmField = (EditText) view.findViewById(R.id.confirm);
      super.onBindDialogView(view);
   }

   

   @Override
   protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);

      // When the user selects "OK", persist the new value
      Context ctx=getContext();
      if (positiveResult) {
    	  // Because the checks run in this order, an empty entry is reported as empty even when
    	  // the confirmation differs.
    	  if(passwordField.getText().length() == 0) {
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	  builder.setMessage(ctx.getString(isPin? R.string.epin : R.string.epasswd))
	    	   .setCancelable(true)
	    	   .setTitle(ctx.getString(isPin? R.string.PD_NotsetPIN : R.string.spwl))
	    	   .setPositiveButton(ctx.getString(R.string.cedl), new PasswordCancelListener(this));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
    	  }
    	  else if(passwordField.getText().toString().compareTo(confirmField.getText().toString()) != 0) {
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	  builder.setMessage(ctx.getString(isPin? R.string.nisp : R.string.nipm))
	    	   .setCancelable(true)
	    	   .setTitle(ctx.getString(isPin? R.string.PD_NotsetPIN : R.string.spwl))
	    	   .setPositiveButton(ctx.getString(R.string.cedl), new PasswordDialogCancelListener(this));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
    	  }
    	  else if(isPin && passwordField.getText().length() < 4) {
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	  builder.setMessage(ctx.getString(R.string.parr))
	    	   .setCancelable(true)
	    	   .setTitle(ctx.getString(R.string.PD_NotsetPIN))
	    	   .setPositiveButton(ctx.getString(R.string.cedl), new PasswordDialogNegativeListener(this));
	    	  AlertDialog alert = builder.create();
	    	  alert.show();
    	  }
    	  else {	 
         persistString(passwordField.getText().toString());
         PasswordActivity.password=passwordField.getText().toString();
         SharedPreferences.Editor preferences = getEditor();
	     // The lock kind is written through the preference editor and also kept in LockState and
	     // PasswordActivity in memory.
	     preferences.putString("altAccess",isPin? "PIN" : "password");
    	 preferences.commit();
    	 LockState.lockType=isPin? "PIN" : "password";
    	 PasswordActivity.pinMode=isPin;
    	 Toast.makeText(getContext(),ctx.getString(isPin?R.string.pinok : R.string.pwok), Toast.LENGTH_SHORT).show();
         
      }
   }
   }

   
}

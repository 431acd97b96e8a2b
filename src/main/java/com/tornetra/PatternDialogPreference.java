/*
 * Preference that opens a dialog with a lock-pattern view and sets an unlock pattern in two steps.
 * The first drawing is turned into a string and remembered, and the message switches to the
 * confirm text. A second drawing giving the same non-empty string writes it under pattern, sets
 * altAccess to pattern and dismisses the dialog; a mismatch returns to the first step. Dismissing
 * resets both steps, and while the dialog shows, its state is saved through SavedState and the
 * dialog is reopened on restore.
 */
package com.tornetra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnotro.DisplayMode;
import com.alnotro.LockPatternView;
import com.alnotro.LockState;
import com.alnotro.PatternListener;

import java.util.List;

public class PatternDialogPreference extends Preference implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PatternListener {

	private LockPatternView patternView = null;
	/**
	 * String form of the first drawing; empty until one is drawn and again after each dismissal.
	 */
	private String firstPattern="";
	
	private TextView messageView = null;

    /**
     * awaitingConfirm is true between the first drawing and the second; confirmed is set to true
     * only by a matching second drawing.
     */
    private boolean awaitingConfirm = false;
    private boolean confirmed = false;

    private AlertDialog.Builder dialogBuilder;

    /**
     * These defaults are replaced by string resources in loadTexts, which every constructor calls.
     */
    private CharSequence mDialogTitle = "Set pattern";
    private CharSequence mDialogMessage = "Enter new pattern:";
    private CharSequence confirmInstructions = "Please enter again to confirm:";
    private int mDialogLayoutResId = R.layout.pattern;
    
    /**
     * Holds the open dialog, from showDialog until onDismiss; onSaveInstanceState checks it to
     * decide whether to save dialog state.
     */
    private Dialog dialog = null;

    public PatternDialogPreference(Context context) {
        super(context);
        loadTexts(context);
    }

    public PatternDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTexts(context);
    }

    public PatternDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTexts(context);
    }

    private void loadTexts(Context context) {
        mDialogTitle = context.getText(R.string.PtD_SetPattern);
        mDialogMessage = context.getText(R.string.PtD_EnterNew);
        confirmInstructions = context.getText(R.string.PtD_EnterAgain);
    }
    
    private void showDialog(Bundle state) {
        Context context = getContext();

        // Each call builds a new dialog with only a close button, which this class handles as a
        // plain dismissal.
        dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(mDialogTitle)
                .setNegativeButton(context.getString(R.string.cls), this);
                

        View contentView = null;
        // A layout id of 0 skips inflation and falls back to a plain message without a pattern
        // view.
        if (mDialogLayoutResId != 0) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(mDialogLayoutResId, null);
        }

        if (contentView != null) {
            messageView = (TextView) contentView.findViewById(R.id.pattern_message);
            messageView.setText(mDialogMessage);
            
            patternView = (LockPatternView) contentView.findViewById(R.id.lock_pattern_view);
            // The listener is set only when the layout has the pattern view; without it no drawing
            // is ever reported here.
            if(patternView!=null) patternView.setOnPatternListener(this);
            
            dialogBuilder.setView(contentView);
        } else {
            dialogBuilder.setMessage(mDialogMessage);
        }

        
        dialog = dialogBuilder.create();
        // When given, state is the dialog state saved in onSaveInstanceState, so the reopened
        // dialog shows as it was.
        if (state != null) {
        	dialog.onRestoreInstanceState(state);
        }
        // Set on every new dialog, so onDismiss resets the steps however the dialog is closed.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

	@Override
	public final void onPatternDetected(List pattern) {
		Context ctx=getContext();
		if(patternView!=null) {
		    if (awaitingConfirm) {
		        // A match needs the same string and a non-empty first pattern, so an empty first
		        // drawing cannot be confirmed.
		        if (firstPattern.compareTo(LockPatternView.patternToString(pattern)) == 0 && firstPattern.length() > 0) {
		             // pattern matched
		             confirmed = true;
		             Context c=getContext();
		           	if(!awaitingConfirm) {
	                	Toast.makeText(getContext(), c.getString(R.string.hes), Toast.LENGTH_SHORT).show();
	                }
	                else if(!confirmed) {
	                	Toast.makeText(getContext(), c.getString(R.string.pnm), Toast.LENGTH_SHORT).show();
	                }
	                else if(confirmed) {
	                	// Writes through this preference's editor; LockState.lockType is updated
	                	// in memory as well.
	                	SharedPreferences.Editor preferences = getEditor();
	       	    		preferences.putString("pattern",firstPattern);
	       	    		preferences.putString("altAccess","pattern");
	       	    		preferences.commit();
	       	    		LockState.lockType="pattern";
	                    Toast.makeText(getContext(), c.getString(R.string.pset), Toast.LENGTH_SHORT).show();
	                }
		                
		                // Dismissal runs onDismiss, which clears the drawing and both flags for
		                // the next opening.
		                dialog.dismiss(); // Can call onDismiss
		                
		                
		        } else {
		             // Confirmation failed
		        	
		        	patternView.setDisplayMode(DisplayMode.Wrong);
		            // A mismatch drops back to the first step, so the user must draw a new first
		            // pattern rather than retry the confirmation.
		            confirmed = false;
		            awaitingConfirm = false;
		            if(messageView != null) {
		                messageView.setText(mDialogMessage);
		            }
		            Toast.makeText(getContext(), ctx.getString(R.string.mimm), Toast.LENGTH_SHORT).show();
		        	
		        	patternView.clearPattern();
		        	patternView.setDisplayMode(DisplayMode.Correct);
		        }
		
		
		    } else {
		             // First entry: remember it and ask for confirmation
		             firstPattern = LockPatternView.patternToString(pattern);
		        	Toast.makeText(getContext(), ctx.getString(R.string.drpt), Toast.LENGTH_SHORT).show();
		            if(messageView != null) {
		                messageView.setText(confirmInstructions);
		            }
		        	
		        	
		             awaitingConfirm = true;
		             // The drawing is cleared after its string is stored, so the confirmation is
		             // drawn on an empty grid.
		             patternView.clearPattern();
		
		        }
		}
       
	}

	@Override
	public final void onPatternStart() {}

	@Override
	public final void onPatternCleared() {}

    @Override
    protected void onClick() {
        // A click always opens a new dialog with no saved state.
        showDialog(null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Resets every step so the next opening starts with no first pattern; the dialog field is
        // cleared last, so saving state afterwards sees no open dialog.
        patternView.clearPattern();
        confirmed = false;
        awaitingConfirm = false;
        firstPattern="";
        messageView.setText(mDialogMessage);
        this.dialog = null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // With no dialog showing, the plain superclass state is enough; otherwise it is wrapped in
        // SavedState together with the dialog's own state.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.hasDialog = true;
        myState.dialogState = dialog.onSaveInstanceState();
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the exact SavedState class built above reopens the dialog; any other state goes to
        // the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.hasDialog) {
        	showDialog(myState.dialogState);
        }
    }


}

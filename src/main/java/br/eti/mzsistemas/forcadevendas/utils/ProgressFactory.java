/*
 * Wraps a ProgressDialog tied to one Activity so callers can show a blocking wait message and
 * close it again.
 */
package br.eti.mzsistemas.forcadevendas.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressFactory {

    private ProgressDialog dialog;
    private String message;
    private Activity activity;

    /**
     * Uses the default Portuguese message when none is given.
     */
    public ProgressFactory(Activity activity){
        this.message = "Executando aguarde...";
        this.dialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    public ProgressFactory(Activity activity, String message){
        this.dialog = new ProgressDialog(activity);
        this.activity = activity;
        this.message = message;
    }

    public void show(){
        dialog.setMessage(message);
        // Not cancelable, so back presses and outside touches do not close it; only hide does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hide(){
        // Dismissal happens only while the dialog shows and the activity is not finishing, so
        // calling hide before show or twice does nothing.
        if(dialog.isShowing() && !activity.isFinishing())
            dialog.dismiss();
    }
}

/*
 * Item-click listener for a ScanDialogBuilder's list: it runs the wrapped listener when one is
 * given, then dismisses the builder's dialog if one has been created and autoDismiss is set.
 */
package app.scan.service;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

public class DialogItemClickListener implements AdapterView.OnItemClickListener
{
    public final ScanDialogBuilder builder;
    public final AdapterView.OnItemClickListener listener;

    public DialogItemClickListener(ScanDialogBuilder builder, AdapterView.OnItemClickListener listener)
    {
        this.builder = builder;
        this.listener = listener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AdapterView.OnItemClickListener itemListener = this.listener;
        if (itemListener != null)
            itemListener.onItemClick(parent, view, position, id);

        // The dialog is read at click time, so it reflects the latest create or show on the
        // builder.
        ScanDialogBuilder dialogBuilder = this.builder;
        AlertDialog alertDialog = dialogBuilder.dialog;
        if (alertDialog != null && dialogBuilder.autoDismiss)
            alertDialog.dismiss();
    }
}

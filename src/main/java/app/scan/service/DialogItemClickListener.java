package app.scan.service;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * Forwards list clicks to the optional listener. It then dismisses the builder's dialog, but only
 * when autoDismiss is set and the dialog has been created.
 */
public class DialogItemClickListener implements AdapterView.OnItemClickListener
{
    public final ScanDialogBuilder dialog;
    public final AdapterView.OnItemClickListener listener;

    public DialogItemClickListener(ScanDialogBuilder ScanDialogbuilder, AdapterView.OnItemClickListener onItemClickListener)
    {
        this.dialog = ScanDialogbuilder;
        this.listener = onItemClickListener;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        AdapterView.OnItemClickListener onItemclicklistener = this.listener;
        if (onItemclicklistener != null)
            onItemclicklistener.onItemClick(parent, view, position, id);

        ScanDialogBuilder ScanDialogbuilder = this.dialog;
        AlertDialog alertdialog = ScanDialogbuilder.dialog;
        if (alertdialog != null && ScanDialogbuilder.autoDismiss)
            alertdialog.dismiss();
    }
}

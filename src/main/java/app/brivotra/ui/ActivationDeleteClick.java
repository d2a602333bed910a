/*
 * When the delete icon on an activation row is tapped, asks for confirmation with a ConfirmDialog.
 * Only the positive button goes on, passing the adapter, the activation and its row position to
 * DeleteConfirmClick.
 */
package app.brivotra.ui;

import android.view.View;

import com.renneza.spywaredetector.R;

import app.license.Activation;
import app.brivotra.dialog.ConfirmDialog;

public final class ActivationDeleteClick implements View.OnClickListener {
    public final Activation activation;
    public final ActivationAdapter adapter;
    public final int position;

    public ActivationDeleteClick(ActivationAdapter adapter, Activation activation, int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ConfirmDialog dialog = new ConfirmDialog(this.adapter.context);
        dialog.setTitle(this.adapter.context.getString(R.string.myps_activation_delete));
        // The localized message is a format string, and the activation's device name fills its
        // placeholder.
        dialog.setMessage(String.format(this.adapter.context.getString(R.string.myps_activation_delete_message), this.activation.getDeviceName()));
        // The cancel button gets no listener, so choosing it sends no request.
        dialog.setNegativeButton(this.adapter.context.getString(R.string.myps_cancel), null);
        dialog.setPositiveButton(this.adapter.context.getString(R.string.myps_continue), new DeleteConfirmClick(this.adapter, this.activation, this.position));
        dialog.show();
    }
}

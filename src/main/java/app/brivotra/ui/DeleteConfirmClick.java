/*
 * Positive-button handler of the delete confirmation. It starts the server delete for one
 * activation and hands the adapter, activation and row position to ActivationRemoveCallback, which
 * updates the list once the result arrives.
 */
package app.brivotra.ui;

import android.content.DialogInterface;

import app.license.Activation;

public final class DeleteConfirmClick implements DialogInterface.OnClickListener {
    public final Activation activation;
    public final ActivationAdapter adapter;
    public final int position;

    public DeleteConfirmClick(ActivationAdapter adapter, Activation activation, int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The request identifies the activation by its id; the list changes only later, in the
        // callback.
        this.adapter.manager.deleteActivation(new ActivationRemoveCallback(this.adapter, this.activation, this.position), this.activation.getId());
    }
}

/*
 * Receives the result of a delete request. On success it updates the adapter's list, shows a
 * notice and informs the adapter's listener. On error it only shows a generic error notice and
 * leaves the list as it was.
 */
package app.brivotra.ui;

import com.renneza.spywaredetector.R;

import app.license.Activation;
import app.brivotra.callback.ActionCallback;
import app.scan.service.ActivityUtils.DialogUtil;

public class ActivationRemoveCallback implements ActionCallback {
    public final Activation activation;
    public final ActivationAdapter adapter;
    public final int position;

    public ActivationRemoveCallback(ActivationAdapter adapter, Activation activation, int position) {
        this.adapter = adapter;
        this.activation = activation;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        // ArrayList.remove(Object) drops the first element equal to this activation; this must
        // happen before notifyItemRemoved so the item count already matches.
        adapter.activations.remove(activation);
        DialogUtil.Notice.show(adapter.context, adapter.context.getString(R.string.myps_activation_removed));
        // The listener receives a null view, so it must not read its argument.
        adapter.clickListener.onClick(null);
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onError(Throwable throwable) {
        DialogUtil.Notice.show(adapter.context, adapter.context.getString(R.string.myps_error));
    }
}

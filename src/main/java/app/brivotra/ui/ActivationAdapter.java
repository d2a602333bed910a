/*
 * Shows a numbered list of activations in a RecyclerView, with one row per Activation holding its
 * device name and a delete icon. Each bind attaches an ActivationDeleteClick to the icon. That
 * click asks for confirmation, then DeleteConfirmClick calls deleteActivation on this adapter's
 * MyPsHelper. On success, ActivationRemoveCallback removes the item from the shared list and
 * notifies this adapter.
 */
package app.brivotra.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.MyPsHelper;
import com.renneza.spywaredetector.R;

import app.license.Activation;

import java.util.ArrayList;

public class ActivationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Built once per adapter; DeleteConfirmClick uses it to send the delete request.
     */
    public final MyPsHelper manager;
    public final LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy; ActivationRemoveCallback removes entries from
     * it, so getItemCount follows those removals.
     */
    public final ArrayList<Activation> activations;
    /**
     * Called with a null view after each successful removal.
     */
    public final View.OnClickListener clickListener;

    public ActivationAdapter(Context context, ArrayList<Activation> activations, View.OnClickListener clickListener) {
        this.manager = new MyPsHelper(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.activations = activations;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to the parent here, because RecyclerView adds it itself.
        return new ActivationHolder(inflater.inflate(R.layout.myps_adapter_activations, parent, false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ActivationHolder viewHolder = (ActivationHolder) holder;
        final Activation activation = activations.get(position);

        // Numbers are 1-based: position 0 shows "1." and position 4 shows "5.".
        viewHolder.number.setText(String.format("%d.", position + 1));
        viewHolder.deviceName.setText(activation.getDeviceName());

        // The position is captured when the row is bound and is later handed on to
        // notifyItemRemoved.
        viewHolder.deleteButton.setOnClickListener(new ActivationDeleteClick(this, activation, position));
    }

    @Override
    public int getItemCount() {
        return activations.size();
    }

    public static class ActivationHolder extends RecyclerView.ViewHolder {

        public final TextView number;
        public final TextView deviceName;
        public final AppCompatImageView deleteButton;

        public ActivationHolder(View itemView) {
            super(itemView);
            this.number = itemView.findViewById(R.id.activationNr);
            this.deviceName = itemView.findViewById(R.id.activationDevice);
            this.deleteButton = itemView.findViewById(R.id.activationDelete);
        }
    }
}

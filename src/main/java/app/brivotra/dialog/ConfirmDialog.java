/*
 * Subclasses AlertDialog.Builder without adding behaviour, so the standard builder calls set its
 * title, message and buttons.
 */
package app.brivotra.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A title, a message and up to two buttons, built and shown in one go.
 */
public class ConfirmDialog extends AlertDialog.Builder {
    public ConfirmDialog(Context context) {
        super(context);
    }
}

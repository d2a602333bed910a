/*
 * Builds an AlertDialog around a custom layout. The constructor inflates it and hides the title,
 * message, button and icon views, and each fluent show or add method reveals and fills one part.
 * create and show store the resulting dialog in a field that the button handlers, dismissDialog
 * and DialogItemClickListener read when clicked. Every button handler calls its listener first and
 * then dismissDialog, which honors autoDismiss.
 */
package app.scan.service;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renneza.spywaredetector.R;

public class ScanDialogBuilder extends AlertDialog.Builder
{
    /**
     * When false, button and list-item clicks leave the dialog open.
     */
    public boolean autoDismiss = true;
    public View contentView;
    public AlertDialog dialog;
    public ListView listView;

    public ScanDialogBuilder(Context context)
    {
        super(context);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_design, null);
        this.listView = this.contentView.findViewById(R.id.mListView);

        // Every optional part starts hidden, so a dialog built without the add or show methods
        // displays only the rest of the layout, such as the list.
        this.contentView.findViewById(R.id.mTitleNormal).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.mMessage).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.mButtons).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.mButtonPos).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.mButtonNeg).setVisibility(View.GONE);
        this.contentView.findViewById(R.id.iconPromote).setVisibility(View.GONE);

        // The dialog hosts this same inflated view, so later show and add calls change what the
        // dialog displays.
        setView(this.contentView);
    }

    @Override
    public AlertDialog create()
    {
        // Keeps the created dialog so buttons and dismissDialog can reach it. Before create() or show() it
        // is null, and dismissal does nothing.
        this.dialog = super.create();
        return this.dialog;
    }

    @Override
    public AlertDialog show()
    {
        try
        {
            // super.show() creates and displays the dialog; storing it lets the click handlers
            // reach it.
            this.dialog = super.show();
            // Makes the window's background invisible, assuming it is an InsetDrawable. A
            // different or missing background throws into the empty catch, which skips only this
            // step once the dialog is stored.
            InsetDrawable insetdrawable = (InsetDrawable)this.dialog.getWindow().getDecorView().getBackground();
            insetdrawable.setAlpha(0);
        }
        catch (Exception exception)
        {
        }
        return this.dialog;
    }

    /**
     * Does nothing before create or show has stored a dialog, or when autoDismiss is false.
     */
    public void dismissDialog()
    {
        AlertDialog currentDialog = this.dialog;
        if (currentDialog != null)
            if (this.autoDismiss)
                currentDialog.dismiss();
    }

    /**
     * Reveals the message view and sets its text; calling it again replaces the text.
     */
    public ScanDialogBuilder showMessage(CharSequence message)
    {
        this.contentView.findViewById(R.id.mMessage).setVisibility(View.VISIBLE);
        ((TextView)this.contentView.findViewById(R.id.mMessage)).setText(message);
        return this;
    }

    /**
     * Reveals the button row and the negative button, with text from a string resource. The
     * listener receives 0 as the which argument, as the positive buttons also do, so it cannot
     * tell the buttons apart by that value.
     */
    public ScanDialogBuilder addNegativeButtonRes(int textResId, android.content.DialogInterface.OnClickListener listener)
    {
        this.contentView.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button)this.contentView.findViewById(R.id.mButtonNeg)).setText(textResId);
        this.contentView.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (listener != null)
                            listener.onClick(dialog, 0);
                        // Dismissal comes after the listener, so the listener still sees a showing
                        // dialog.
                        dismissDialog();
                    }
                });
        return this;
    }

    /**
     * Same as addNegativeButtonRes but with literal text; a later add call for this button
     * replaces both its label and its click handler.
     */
    public ScanDialogBuilder addNegativeButton(final CharSequence text, final android.content.DialogInterface.OnClickListener clickListener)
    {
        this.contentView.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.mButtonNeg).setVisibility(View.VISIBLE);
        ((Button)this.contentView.findViewById(R.id.mButtonNeg)).setText(text);
        this.contentView.findViewById(R.id.mButtonNeg).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (clickListener != null)
                            clickListener.onClick(dialog, 0);
                        dismissDialog();
                    }
                });
        return this;
    }

    /**
     * Positive counterpart of addNegativeButtonRes, working on the mButtonPos view.
     */
    public ScanDialogBuilder addPositiveButtonRes(int textResId, final android.content.DialogInterface.OnClickListener clickListener)
    {
        this.contentView.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button)this.contentView.findViewById(R.id.mButtonPos)).setText(textResId);
        this.contentView.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (clickListener != null)
                            clickListener.onClick(dialog, 0);
                        dismissDialog();
                    }
                });
        return this;
    }

    /**
     * Literal-text form of addPositiveButtonRes.
     */
    public ScanDialogBuilder addPositiveButton(CharSequence text, final android.content.DialogInterface.OnClickListener clickListener)
    {
        this.contentView.findViewById(R.id.mButtons).setVisibility(View.VISIBLE);
        this.contentView.findViewById(R.id.mButtonPos).setVisibility(View.VISIBLE);
        ((Button)this.contentView.findViewById(R.id.mButtonPos)).setText(text);
        this.contentView.findViewById(R.id.mButtonPos).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View view)
                    {
                        if (clickListener != null)
                            clickListener.onClick(dialog, 0);
                        dismissDialog();
                    }
                });
        return this;
    }

    /**
     * Reveals the title view with text from a string resource; showTitle is the literal-text form,
     * and either call replaces the earlier title.
     */
    public ScanDialogBuilder showTitleRes(int titleResId)
    {
        this.contentView.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView)this.contentView.findViewById(R.id.mTitleNormal)).setText(titleResId);
        return this;
    }

    public ScanDialogBuilder showTitle(CharSequence title)
    {
        this.contentView.findViewById(R.id.mTitleNormal).setVisibility(View.VISIBLE);
        ((TextView)this.contentView.findViewById(R.id.mTitleNormal)).setText(title);
        return this;
    }
}

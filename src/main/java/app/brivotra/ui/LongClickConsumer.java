package app.brivotra.ui;

import android.view.View;

/**
 * Consumes the long press so nothing else handles it.
 */
public final class LongClickConsumer implements View.OnLongClickListener {

    /**
     * The listener has no state, so one shared instance serves every view.
     */
    public static final LongClickConsumer INSTANCE = new LongClickConsumer();

    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}

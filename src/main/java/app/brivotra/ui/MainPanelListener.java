package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSMain;

/**
 * Every callback here is a no-op.
 */
public class MainPanelListener implements h1.b_2.h_2 {

    public MainPanelListener(MYPSMain main) {
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void c(int value) {

    }

    @Override
    public void a(int position, float offset, int offsetPixels) {
    }
}

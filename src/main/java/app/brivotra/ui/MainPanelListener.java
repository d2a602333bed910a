/*
 * Page-change listener for a ViewPager on the MYPSMain screen. The constructor stores nothing, and
 * all three callbacks are empty, so page changes have no effect.
 */
package app.brivotra.ui;

import com.renneza.module.myps.activity.MYPSMain;

public class MainPanelListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {

    public MainPanelListener(MYPSMain main) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }
}

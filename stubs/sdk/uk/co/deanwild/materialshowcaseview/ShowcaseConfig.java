// Stand-in for the MaterialShowcaseView library, which can't be had here: plain text hints, no spotlight.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

public class ShowcaseConfig {
    private long delay;
    private int contentTextColor = Color.WHITE;
    private int dismissTextColor = Color.WHITE;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public void setContentTextColor(int color) {
        contentTextColor = color;
    }

    public int getContentTextColor() {
        return contentTextColor;
    }

    public void setDismissTextColor(int color) {
        dismissTextColor = color;
    }

    public int getDismissTextColor() {
        return dismissTextColor;
    }
}

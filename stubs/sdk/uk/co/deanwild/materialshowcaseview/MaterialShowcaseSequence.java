// Stand-in for the MaterialShowcaseView library, which can't be had here: plain text hints, no spotlight.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows its hints one at a time, starting after the config's delay: each is a dimmed full-screen
 * overlay added to the activity's content view (android.R.id.content) holding, beside the target,
 * a TextView with the content text and a Button with the dismiss text. The button removes the
 * hint and shows the next. Nothing is remembered between runs.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<Object[]> items = new ArrayList<Object[]>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int next;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, Typeface contentFace,
            String dismissText, Typeface dismissFace) {
        items.add(new Object[] {target, content, contentFace, dismissText, dismissFace});
        return this;
    }

    public void start() {
        next = 0;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        }, config.getDelay());
    }

    private void showNext() {
        if (next >= items.size() || activity.isFinishing()) {
            return;
        }
        Object[] item = items.get(next++);
        View target = (View) item[0];
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);

        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xB3000000);
        overlay.setClickable(true);

        LinearLayout hint = new LinearLayout(activity);
        hint.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText((String) item[1]);
        text.setTypeface((Typeface) item[2]);
        text.setTextColor(config.getContentTextColor());
        hint.addView(text);
        Button dismiss = new Button(activity);
        dismiss.setText((String) item[3]);
        dismiss.setTypeface((Typeface) item[4]);
        dismiss.setTextColor(config.getDismissTextColor());
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
                showNext();
            }
        });
        hint.addView(dismiss);

        // Below the target when it sits in the upper half of the screen, else above it.
        int[] targetAt = new int[2];
        int[] contentAt = new int[2];
        target.getLocationInWindow(targetAt);
        content.getLocationInWindow(contentAt);
        int top = targetAt[1] - contentAt[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, targetAt[0] - contentAt[0]);
        if (top + target.getHeight() / 2 <= content.getHeight() / 2) {
            params.gravity = Gravity.TOP | Gravity.START;
            params.topMargin = top + target.getHeight();
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.bottomMargin = content.getHeight() - top;
        }
        overlay.addView(hint, params);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

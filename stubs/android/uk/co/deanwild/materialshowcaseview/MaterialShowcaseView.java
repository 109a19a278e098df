// Stand-in for MaterialShowcaseView (com.github.deano2390:MaterialShowcaseView): no registry here serves it.
// Only the Builder members that the app calls; an item shows as an AlertDialog with its content text and its
// dismiss text as the button. The looks are only stored.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MaterialShowcaseView {

    private final Activity activity;
    private View target;
    private CharSequence contentText;
    private CharSequence dismissText;
    private boolean dismissOnTouch;
    private boolean targetTouchable;
    private int gravity;
    private int delay;
    private int fadeDuration;
    private int contentTextColor;
    private int dismissTextColor;
    private int maskColour;

    private MaterialShowcaseView(Activity activity) {
        this.activity = activity;
    }

    void show(DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(activity)
                .setMessage(contentText)
                .setPositiveButton(dismissText, null)
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentText = text;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissText = text;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            showcaseView.targetTouchable = targetTouchable;
            return this;
        }

        public Builder setGravity(int gravity) {
            showcaseView.gravity = gravity;
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            showcaseView.delay = delayInMillis;
            return this;
        }

        public Builder setFadeDuration(int fadeDurationInMillis) {
            showcaseView.fadeDuration = fadeDurationInMillis;
            return this;
        }

        public Builder setContentTextColor(int textColour) {
            showcaseView.contentTextColor = textColour;
            return this;
        }

        public Builder setDismissTextColor(int textColour) {
            showcaseView.dismissTextColor = textColour;
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.maskColour = maskColour;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}

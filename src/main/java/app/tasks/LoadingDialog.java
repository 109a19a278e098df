/*
 * A dialog that is on screen as soon as it is built and carries a count the caller sets;
 * dismissing it overwrites the count with DONE, so -1 tells an ended dialog apart from any count
 * of zero or more.
 */
package app.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cyroza.cubemeteo.R;

/**
 * Shown at once with its message. Progress counts the finished tasks and becomes DONE once the
 * dialog is dismissed.
 */
public class LoadingDialog extends Dialog {
    public static final int DONE = -1;

    private int progress = 0;

    public LoadingDialog(Activity activity, String message) {
        super(activity);
        // setContentView must come before findViewById, which looks only in the inflated layout.
        setContentView(R.layout.loading_dialog);
        ((TextView) findViewById(R.id.message)).setText(message);
        show();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void dismiss() {
        progress = DONE;
        super.dismiss();
    }
}

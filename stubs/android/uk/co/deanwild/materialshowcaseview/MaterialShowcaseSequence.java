// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (com.github.deano2390:MaterialShowcaseView): no
// registry here serves it. The items show one after another, the next when the previous is dismissed; once the
// last is dismissed the sequence id is remembered in SharedPreferences and the sequence never shows again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private final SharedPreferences prefs;
    private final String sequenceID;
    private final List<MaterialShowcaseView> items = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.sequenceID = sequenceID;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView sequenceItem) {
        items.add(sequenceItem);
        return this;
    }

    public void start() {
        if (prefs.getBoolean(sequenceID, false)) {
            return;
        }
        showItem(0);
    }

    private void showItem(final int index) {
        if (index == items.size()) {
            prefs.edit().putBoolean(sequenceID, true).apply();
            return;
        }
        items.get(index).show(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showItem(index + 1);
            }
        });
    }
}

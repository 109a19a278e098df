// Stand-in for MaterialStyledDialogs (com.github.javiersantos:MaterialStyledDialogs): no registry here serves it.
// Only the Builder members that the app calls, shown through androidx's AlertDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    private final AlertDialog dialog;

    private MaterialStyledDialog(final Builder builder) {
        // The callers' callbacks never read the MaterialDialog argument: they get null.
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.description)
                .setIcon(builder.icon)
                .setCancelable(builder.cancelable)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.positiveCallback.onClick(null, DialogAction.POSITIVE);
                    }
                })
                .setNegativeButton(builder.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        builder.negativeCallback.onClick(null, DialogAction.NEGATIVE);
                    }
                })
                .create();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Integer icon;
        /**
         * Header colour and both animation flags are only stored and never reach the AlertDialog,
         * whereas MaterialStyledDialogs paints the header and animates the dialog and icon.
         */
        private int headerColor;
        private boolean dialogAnimation;
        private boolean iconAnimation;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private MaterialDialog.SingleButtonCallback positiveCallback;
        private MaterialDialog.SingleButtonCallback negativeCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(Integer iconRes) {
            this.icon = iconRes;
            return this;
        }

        public Builder setHeaderColor(int colorRes) {
            this.headerColor = colorRes;
            return this;
        }

        public Builder withDialogAnimation(boolean withAnimation) {
            this.dialogAnimation = withAnimation;
            return this;
        }

        public Builder withIconAnimation(boolean withAnimation) {
            this.iconAnimation = withAnimation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            this.positiveCallback = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            this.negativeCallback = callback;
            return this;
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog styledDialog = new MaterialStyledDialog(this);
            styledDialog.dialog.show();
            return styledDialog;
        }
    }
}

/*
 * Stand-in for the CircleDialog library's builder (com.mylhyl.circledialog), not served by the
 * registries reached here; see BaseCircleDialog.
 */
package com.mylhyl.circledialog;

import android.view.View;

public class CircleDialog {

    public static class Builder {
        String title;
        String text;
        String positiveText;
        View.OnClickListener positiveListener;
        String negativeText;
        View.OnClickListener negativeListener;
        boolean cancelable = true;
        boolean canceledOnTouchOutside = true;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public BaseCircleDialog create() {
            return BaseCircleDialog.newDialog(this);
        }
    }
}

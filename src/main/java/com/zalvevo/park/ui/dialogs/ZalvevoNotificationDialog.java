/*
 * Builds a notification dialog from fragment arguments. newInstance stores five texts, called
 * directly or through Builder. onStart sizes the window and copies each non-null text into its
 * view, and onViewCreated removes the title bar. Both buttons get click handlers on every start,
 * whether or not they were given text.
 */
package com.zalvevo.park.ui.dialogs;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevo.park.R;

/**
 * Dialog at 95% of the screen width with two buttons. Both buttons call the listener while the
 * dialog holds one; a dialog recreated after a configuration change holds none and only dismisses.
 */
public class ZalvevoNotificationDialog extends DialogFragment {
    public NotificationListener mNotificationListener;

    public interface NotificationListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    /**
     * Any text may be null, which leaves that view's text from the layout. The listener is not
     * saved in the arguments.
     */
    public static ZalvevoNotificationDialog newInstance(NotificationListener notificationListener, String majorTitle, String minorTitle, String message, String positiveButtonText, String negativeButtonText) {
        Bundle bundle = new Bundle();
        bundle.putString("majorTitle", majorTitle);
        bundle.putString("minorTitle", minorTitle);
        bundle.putString("message", message);
        bundle.putString("positiveButtonText", positiveButtonText);
        bundle.putString("negativeButtonText", negativeButtonText);
        ZalvevoNotificationDialog notificationDialogInstance = new ZalvevoNotificationDialog();
        // The listener is held only in this field and is lost on recreation. A click after that
        // only dismisses.
        notificationDialogInstance.mNotificationListener = notificationListener;
        notificationDialogInstance.setArguments(bundle);

        return notificationDialogInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing no parent drops the root's layout params, and onStart sets the window size.
        return inflater.inflate(R.layout.dialog_notification, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs before DialogFragment sets this view as the dialog's content, and
        // requestWindowFeature must come before that.
        if (getDialog() != null)
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog == null)
            return;

        Point size = new Point();
        // size.x is the usable width of the activity's display. For example, 1080 px gives
        // (int)(1026.0) = 1026 px. WRAP_CONTENT lets the height follow the content.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        display.getSize(size);
        int width = (int) (size.x * 0.95);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(width, height);

        String majorTitle = getArguments().getString("majorTitle");
        if (majorTitle != null) {
            TextView tvMajorTitle = (TextView) dialog.findViewById(R.id.dialog_notification_titlemajor);
            tvMajorTitle.setText(majorTitle);
        }

        String minorTitle = getArguments().getString("minorTitle");
        if (minorTitle != null) {
            TextView tvMinorTitle = (TextView) dialog.findViewById(R.id.dialog_notification_titleminor);
            tvMinorTitle.setText(minorTitle);
        }

        String message = getArguments().getString("message");
        if (message != null) {
            TextView tvMessage = (TextView) dialog.findViewById(R.id.dialog_notification_message);
            tvMessage.setText(message);
        }

        String positiveButtonText = getArguments().getString("positiveButtonText");
        if (positiveButtonText != null) {
            Button btnPositive = (Button) dialog.findViewById(R.id.dialog_notification_positivebtn);
            btnPositive.setText(positiveButtonText);
        }
        // Looked up again outside the if, so the click handler is set even when no positive text
        // was given.
        Button btnPositive = (Button) dialog.findViewById(R.id.dialog_notification_positivebtn);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotificationListener != null) mNotificationListener.onPositiveButtonClicked();
                getDialog().dismiss();
            }
        });

        String negativeButtonText = getArguments().getString("negativeButtonText");
        if (negativeButtonText != null) {
            Button btnNegative = (Button) dialog.findViewById(R.id.dialog_notification_negativebtn);
            btnNegative.setText(negativeButtonText);
        }
        // Same pattern as the positive button: the handler is set whatever text the button has.
        Button btnNegative = (Button) dialog.findViewById(R.id.dialog_notification_negativebtn);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotificationListener != null) mNotificationListener.onNegativeButtonClicked();
                dialog.dismiss();
            }
        });
    }

    public static class Builder {
        /**
         * This title is used when setMajorTitle is not called. Passing null to setMajorTitle
         * clears it, so the layout's text stays.
         */
        private String majorTitle = "NOTIFICATION";
        /**
         * Unset fields stay null and leave the layout's text in place.
         */
        private String minorTitle;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;

        public Builder() {
        }

        public Builder setMajorTitle(String majorTitle) {
            this.majorTitle = majorTitle;
            return this;
        }

        public Builder setMinorTitle(String minorTitle) {
            this.minorTitle = minorTitle;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        /**
         * The listener is given here rather than through a setter. It goes only into the new
         * instance's field.
         */
        public ZalvevoNotificationDialog build(NotificationListener listener) {
            return ZalvevoNotificationDialog.newInstance(listener, majorTitle, minorTitle, message, positiveButtonText, negativeButtonText);
        }

    }
}

/*
 * Shows a centered, dimmed dialog with a title, a message and one or two buttons, all read from
 * the arguments that newInstance stores. onCreateDialog applies the theme, onCreateView dims the
 * window and blocks outside touches, onStart fills and wires the views, and onResume sizes the
 * window to full width and half the screen height. The negative button appears only when its title
 * is given, and only then does the positive button call the listener.
 */
package com.zalvevo.park.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvevo.park.R;

public class ZalvevoAlertDialog extends DialogFragment {
    private static final String TAG = "ZalvevoAlertDialog";
    /**
     * Argument keys. A missing or null entry leaves the layout's own text in place.
     */
    private static final String MAJOR_TITLE = "majorTitle";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
    private static final String FEEDBACK_TEXT = "feedbackText";
    private static final String NEGATIVE_BUTTON_TITLE = "negativeButtonTitle";
    public NotificationListener mNotificationListener;
    public interface NotificationListener {
        void onPositiveButtonClicked();
    }

    /**
     * Any title may be null. A null negative title hides that button and makes the positive one a
     * plain dismiss.
     */
    public static ZalvevoAlertDialog newInstance(String majorTitle, String message, String positiveButtonTitle, String negativeButtonTitle, NotificationListener notificationListener){
        Bundle bundle = new Bundle();
        bundle.putString(MAJOR_TITLE, majorTitle);
        bundle.putString(MESSAGE, message);
        bundle.putString(POSITIVE_BUTTON_TITLE, positiveButtonTitle);
        bundle.putString(NEGATIVE_BUTTON_TITLE, negativeButtonTitle);
        ZalvevoAlertDialog alertDialogInstance = new ZalvevoAlertDialog();
        alertDialogInstance.setArguments(bundle);
        // The listener lives only in this field and is not saved in the arguments. After a
        // configuration change it becomes null, and the positive click then only dismisses.
        alertDialogInstance.mNotificationListener = notificationListener;
        return alertDialogInstance;
    }

    @Override public void onResume() {
        super.onResume();

        // Resize dialog
        Point size = new Point();
        // Example: on a usable display 1920 px tall the height becomes 960 px. size.y follows the
        // current orientation, so rotating the screen changes it.
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();

        display.getSize(size);
        int width = WindowManager.LayoutParams.MATCH_PARENT;
        int height = size.y / 2 ;

        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog's context carries TutorialTheme, which styles the layout inflated in
        // onCreateView.
        return new Dialog(new ContextThemeWrapper(getActivity(), R.style.TutorialTheme), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Dims what lies behind to half. Touches outside do not close the dialog, but back still
        // cancels it, since it stays cancelable.
        getDialog().getWindow().setDimAmount(0.5f);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(false);
        // Passing null as the parent drops the root's layout params, and onResume sets the window
        // size instead.
        return inflater.inflate(R.layout.dialog_alert, null);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        if(getDialog() != null)
            getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after DialogFragment has set the inflated view as the dialog's content,
        // which is why findViewById on the dialog finds the layout's views.
        final Dialog dialog = getDialog();

        if(dialog == null)
            return;

        String titleMajor = getArguments().getString(MAJOR_TITLE);
        if(titleMajor != null) {
            TextView title = (TextView) dialog.findViewById(R.id.circle_header_label);
            title.setText(titleMajor);
        }
        String message = getArguments().getString(MESSAGE);
        if(message != null){
            TextView msg = (TextView)dialog.findViewById(R.id.error_label);
            msg.setText(message);
        }

        String positiveButtonTitle = getArguments().getString(POSITIVE_BUTTON_TITLE);
        if(positiveButtonTitle != null){
            TextView btnpositive = (TextView)dialog.findViewById(R.id.positive_button);
            btnpositive.setText(positiveButtonTitle);
        }


        // Default for both buttons: dismiss without calling the listener.
        View.OnClickListener defaultbuttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };


        Button btnNegative = (Button)dialog.findViewById(R.id.negative_button);
        Button btnPositive = (Button)dialog.findViewById(R.id.positive_button);
        btnNegative.setOnClickListener(defaultbuttonClick);
        btnPositive.setOnClickListener(defaultbuttonClick);

        // With a negative title, the positive click calls the listener and then dismisses. Without
        // one, the negative button is removed from the layout and the positive button keeps the
        // plain dismiss, so the listener is never called.
        String negativeButtonTitle = getArguments().getString(NEGATIVE_BUTTON_TITLE);
        if(negativeButtonTitle != null){
            btnNegative.setText(negativeButtonTitle);
            btnPositive.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(mNotificationListener != null) mNotificationListener.onPositiveButtonClicked();
                    dismiss();
                }
            });
        }else{
            btnNegative.setVisibility(View.GONE);

        }
    }

    @Override public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);

    }
}

/*
 * Builds a platform AlertDialog from a title, a message and up to two labelled buttons held in
 * fields. Callers fill those fields through the setters or the two static factories before the
 * fragment is shown. When the dialog is created, onCreateDialog first restores the four strings
 * from any saved state. It then adds only the parts whose text is non-empty, putting the left
 * button in the negative slot and the right button in the positive slot. The strings survive
 * recreation through onSaveInstanceState, while the click listeners are held only in fields.
 */
package hk.com.cyroren.link.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

public class AlertDialogFragment extends DialogFragment {

    private String title;
    private String content;
    private String leftButton;
    private String rightButton;
    /**
     * Listeners go to the builder as they are; a null one still leaves the button in place, and an
     * AlertDialog button dismisses the dialog after its click.
     */
    private DialogInterface.OnClickListener leftButtonOnClickListener;
    private DialogInterface.OnClickListener rightButtonOnClickListener;
    
    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(String leftButton) {
        this.leftButton = leftButton;
    }

    public String getRightButton() {
        return rightButton;
    }

    public void setRightButton(String rightButton) {
        this.rightButton = rightButton;
    }

    public DialogInterface.OnClickListener getLeftButtonOnClickListener() {
        return leftButtonOnClickListener;
    }

    public void setLeftButtonOnClickListener(DialogInterface.OnClickListener leftButtonOnClickListener) {
        this.leftButtonOnClickListener = leftButtonOnClickListener;
    }

    public DialogInterface.OnClickListener getRightButtonOnClickListener() {
        return rightButtonOnClickListener;
    }

    public void setRightButtonOnClickListener(DialogInterface.OnClickListener rightButtonOnClickListener) {
        this.rightButtonOnClickListener = rightButtonOnClickListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog; only the four strings are
        // written, not the listeners.
        outState.putString("title", title);
        outState.putString("content", content);
        outState.putString("leftButton", leftButton);
        outState.putString("rightButton", rightButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When saved state is present, each field is replaced by its bundle value, so earlier
        // values on this instance are overwritten and a missing key yields null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
            leftButton = savedInstanceState.getString("leftButton");
            rightButton = savedInstanceState.getString("rightButton");
        }
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());

        // TextUtils.isEmpty treats null and an empty string alike, so an unset part is left out;
        // if both button labels are empty, the dialog has no buttons.
        if(!TextUtils.isEmpty(title)) {
            myAlertDialog.setTitle(title);
        }

        if(!TextUtils.isEmpty(content)) {
            myAlertDialog.setMessage(content);
        }

        if(!TextUtils.isEmpty(leftButton)) {
            myAlertDialog.setNegativeButton(leftButton, leftButtonOnClickListener);
        }

        if(!TextUtils.isEmpty(rightButton)) {
            myAlertDialog.setPositiveButton(rightButton, rightButtonOnClickListener);
        }

        return myAlertDialog.create();
    }


    /**
     * Only builds and fills the fragment, and the caller still has to show it; the single button
     * uses the left, negative slot, and no title is set.
     */
    public static AlertDialogFragment showOneBtnDialog(String content, String buttonString,  DialogInterface.OnClickListener dialOnClickListener) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(content);
        alertDialogFragment.setLeftButton(buttonString);
        alertDialogFragment.setLeftButtonOnClickListener(dialOnClickListener);
        return alertDialogFragment;
    }

    /**
     * Works like showOneBtnDialog plus a second, positive button on the right; each listener stays
     * bound to its own side.
     */
    public static AlertDialogFragment showTwoBtnDialog(String content, String leftButtonString, DialogInterface.OnClickListener leftBtnOnClickListener,
                                                                  String rightButtonString, DialogInterface.OnClickListener rightBtnOnClickListener) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setContent(content);
        alertDialogFragment.setLeftButton(leftButtonString);
        alertDialogFragment.setLeftButtonOnClickListener(leftBtnOnClickListener);
        alertDialogFragment.setRightButton(rightButtonString);
        alertDialogFragment.setRightButtonOnClickListener(rightBtnOnClickListener);
        return alertDialogFragment;
    }
}

package com.evderel.ct_android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Button callbacks of DialogUtils.showTipDialog. Implementers override either
 * positiveButton/negativeButton, onRightClick/onLeftClick or onOkClick/onCancelClick; the
 * defaults of positiveButton and negativeButton pass the press on to the other two forms.
 */
public interface DialogImpl {

    default void positiveButton(DialogInterface dialog, int which) {
        onRightClick();
        AlertDialog alertDialog = (AlertDialog) dialog;
        onOkClick(alertDialog, alertDialog.getButton(which));
    }

    default void negativeButton(DialogInterface dialog, int which) {
        onLeftClick();
        AlertDialog alertDialog = (AlertDialog) dialog;
        onCancelClick(alertDialog, alertDialog.getButton(which));
    }

    default void onLeftClick() {
    }

    default void onRightClick() {
    }

    default void onOkClick(Dialog dialog, View v) {
    }

    default void onCancelClick(Dialog dialog, View v) {
    }
}

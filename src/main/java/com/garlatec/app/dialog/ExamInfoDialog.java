package com.garlatec.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shown before an exam starts with the message the caller sets; closing it starts the exam's clock
 * (the caller listens for dismiss and cancel).
 */
public class ExamInfoDialog extends AlertDialog {

    public ExamInfoDialog(Context context) {
        super(context);
        setTitle("Exam Info");

        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

}

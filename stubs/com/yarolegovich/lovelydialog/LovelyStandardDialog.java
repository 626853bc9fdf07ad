// Stand-in for the LovelyDialog library: a dialog whose buttons the caller sets.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class LovelyStandardDialog extends LovelyDialog<LovelyStandardDialog> {

    public LovelyStandardDialog(Context context) {
        super(context);
    }

    public LovelyStandardDialog setNeutralButton(String text, final View.OnClickListener listener) {
        builder.setNeutralButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The listener gets a null view here, whereas the real dialog passes the
                    // clicked button.
                    listener.onClick(null);
                }
            }
        });
        return this;
    }
}

// Stand-in for the LovelyDialog library: an information dialog with one confirming button.
package com.yarolegovich.lovelydialog;

import android.content.Context;

public class LovelyInfoDialog extends LovelyDialog<LovelyInfoDialog> {

    public LovelyInfoDialog(Context context) {
        super(context);
        builder.setPositiveButton(android.R.string.ok, null);
    }
}

// Stand-in for the LovelyDialog library, which is not served here: a plain AlertDialog with a
// coloured top that holds the icon and title, then the message and the buttons.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

/**
 * Builds an AlertDialog through chained setters that each return the subclass type, drawing icon
 * and title on a coloured custom title view; show() then recolours only the positive and neutral
 * buttons.
 */
abstract class LovelyDialog<T extends LovelyDialog<T>> {

    final Context context;
    final AlertDialog.Builder builder;
    private final TextView top;
    private int buttonsColorRes;

    LovelyDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        top = new TextView(context);
        top.setPadding(32, 32, 32, 32);
        top.setCompoundDrawablePadding(24);
        top.setTextColor(Color.WHITE);
        top.setTextSize(20);
        builder.setCustomTitle(top);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getResources().getColor(colorRes));
        return self();
    }

    public T setButtonsColorRes(int colorRes) {
        buttonsColorRes = colorRes;
        return self();
    }

    public T setIcon(int iconRes) {
        top.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        return self();
    }

    public T setTitle(String title) {
        top.setText(title);
        return self();
    }

    public T setMessage(String message) {
        builder.setMessage(message);
        return self();
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.show();
        if (buttonsColorRes != 0) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(context.getResources().getColor(buttonsColorRes));
                }
            }
        }
        return dialog;
    }
}

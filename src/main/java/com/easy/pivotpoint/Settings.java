/*
 * Settings screen for five timeframe switches and two threshold fields. Each switch stores "1" or
 * "0" in Paper under a short key and sends a OneSignal tag with the same key and value, so the
 * stored state and the notification tags stay in step. The overbought and oversold fields are
 * checked only when they lose focus. The checked value is then written in three places: the
 * AppApplication singleton, Paper under "ob"/"os" as an int, and a OneSignal tag as a string. When
 * the fragment's menu becomes visible to a user who is not subscribed, an interstitial ad is
 * shown.
 */
package com.easy.pivotpoint;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.onesignal.OneSignal;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import io.paperdb.Paper;

public class Settings extends Fragment {

    private static final String TAG = Settings.class.getSimpleName();
    private View fragView;
    /**
     * One switch per timeframe key: m15, m30, h1, h4 and d1. Each switch's Paper key and tag name
     * are that same string.
     */
    private Switch switch_m15, switch_m30, switch_h1, switch_h4, switch_d1;
    private EditText txtField_overbought, txtField_oversold;
    /**
     * Set in onAttach and used as the dialog context by both validators.
     */
    private Context mContext;

    public Settings() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only the visible case shows an ad, and only for users AppApplication reports as
        // unsubscribed. The close callback does nothing.
        if (menuVisible) {
            if (!AppApplication.getInstance().isUserSubscribed()) {
                InterstitialUtils.getSharedInstance().showInterstitialAd(new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and cached in fragView. Later calls return the same view
        // without rebinding, so the listeners and initial values below are set up only once per
        // fragment instance.
        if (fragView == null) {
            fragView = inflater.inflate(R.layout.fragment_settings, container, false);

            switch_m15 = fragView.findViewById(R.id.switch_m15);
            switch_m30 = fragView.findViewById(R.id.switch_m30);
            switch_h1 = fragView.findViewById(R.id.switch_h1);
            switch_h4 = fragView.findViewById(R.id.switch_h4);
            switch_d1 = fragView.findViewById(R.id.switch_d1);

            txtField_overbought = fragView.findViewById(R.id.edittext_overbought);
            txtField_oversold = fragView.findViewById(R.id.edittext_oversold);

            // Checked writes "1" and unchecked writes "0", to Paper and to the OneSignal tag
            // alike. The four listeners below repeat this pattern for their own keys.
            switch_m15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Paper.book().write("m15", "1");
                        OneSignal.sendTag("m15","1");
                    }else{
                        Paper.book().write("m15", "0");
                        OneSignal.sendTag("m15","0");
                    }
                }
            });

            switch_m30.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Paper.book().write("m30", "1");
                        OneSignal.sendTag("m30","1");
                    }else{
                        Paper.book().write("m30", "0");
                        OneSignal.sendTag("m30","0");
                    }
                }
            });

            switch_h1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Paper.book().write("h1", "1");
                        OneSignal.sendTag("h1","1");
                    }else{
                        Paper.book().write("h1", "0");
                        OneSignal.sendTag("h1","0");
                    }
                }
            });

            switch_h4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Paper.book().write("h4", "1");
                        OneSignal.sendTag("h4","1");
                    }else{
                        Paper.book().write("h4", "0");
                        OneSignal.sendTag("h4","0");
                    }
                }
            });

            switch_d1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Paper.book().write("d1", "1");
                        OneSignal.sendTag("d1","1");
                    }else{
                        Paper.book().write("d1", "0");
                        OneSignal.sendTag("d1","0");
                    }
                }
            });

            // The listeners are attached before this restore, so setChecked fires one whenever it
            // changes a switch's state. For example, a stored "1" applied to an unchecked switch
            // writes "1" to Paper again and resends the tag. A missing key reads as "0".
            updateSwitch(switch_m15, Paper.book().read("m15", "0"));
            updateSwitch(switch_m30, Paper.book().read("m30", "0"));
            updateSwitch(switch_h1, Paper.book().read("h1", "0"));
            updateSwitch(switch_h4, Paper.book().read("h4", "0"));
            updateSwitch(switch_d1, Paper.book().read("d1", "0"));


            // The fields show the values held by AppApplication; Paper is not read here.
            txtField_overbought.setText(String.valueOf(AppApplication.getInstance().overbought));
            txtField_oversold.setText(String.valueOf(AppApplication.getInstance().oversold));


            // A value is validated and saved only when focus leaves the field. Text typed but
            // never unfocused is not stored.
            txtField_overbought.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // code to execute when EditText loses focus
                        valdateOverbought();
                    }
                }
            });

            txtField_oversold.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // code to execute when EditText loses focus
                        validateOversold();
                    }
                }
            });

        }
        return fragView;
    }

    /**
     * Any parsed value above -100, such as -50 or 0, is forced to -100 in the field, the
     * singleton, Paper and the tag, and a dialog is shown. A value of -100 or lower, such as -150,
     * is stored as typed. Empty or non-numeric text makes parseInt throw, and the catch leaves
     * everything unchanged.
     */
    private void validateOversold() {
        try{
            int val = Integer.parseInt(txtField_oversold.getText().toString());
            if (val > -100) {
                txtField_oversold.setText("-100");
                AppApplication.getInstance().oversold = -100;
                Paper.book().write("os", -100);
                OneSignal.sendTag("os","-100");

                // Built on mContext, so this relies on onAttach having run.
                new LovelyStandardDialog(mContext)
                        .setTopColorRes(R.color.colorPrimary)
                        .setButtonsColorRes(R.color.darkDeepOrange)
                        .setIcon(R.drawable.ic_action_premium)
                        .setTitle("Oversold Setting")
                        .setMessage("Oversold value can only be less than -100")
                        .setNeutralButton("Ok", null)
                        .show();
            } else {
                AppApplication.getInstance().oversold = val;
                Paper.book().write("os", val);
                OneSignal.sendTag("os",String.valueOf(val));
            }
        }catch(Exception e){}
    }

    /**
     * Mirror of validateOversold with the bound at 100. A value below 100, such as 80, becomes 100
     * and shows a dialog. A value of 100 or more, such as 120, is stored as typed.
     */
    private void valdateOverbought() {
        try{
            int val = Integer.parseInt(txtField_overbought.getText().toString());
            if (val < 100) {
                txtField_overbought.setText("100");
                AppApplication.getInstance().overbought = 100;
                Paper.book().write("ob", 100);
                OneSignal.sendTag("ob","100");

                new LovelyStandardDialog(mContext)
                        .setTopColorRes(R.color.colorPrimary)
                        .setButtonsColorRes(R.color.darkDeepOrange)
                        .setIcon(R.drawable.ic_action_premium)
                        .setTitle("Overbought Setting")
                        .setMessage("Overbought value can only be more than 100")
                        .setNeutralButton("Ok", null)
                        .show();
            } else {
                AppApplication.getInstance().overbought = val;
                Paper.book().write("ob", val);
                OneSignal.sendTag("ob", String.valueOf(val));
            }
        }catch(Exception e){}
    }

    /**
     * Only the exact string "1" checks the switch; "0" and any other value uncheck it.
     */
    private void updateSwitch(Switch sw, String val) {
        if (val.equals("1"))
            sw.setChecked(true);
        else
            sw.setChecked(false);
    }
}

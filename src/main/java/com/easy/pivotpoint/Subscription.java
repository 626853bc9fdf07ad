/*
 * Subscription purchase screen built on the billing processor `bp` held by AppApplication. On
 * create it asks `bp` for listing details of the monthly and yearly products and puts their prices
 * on the two buttons. On a tap it checks whether billing is initialized and which subscription the
 * user already holds. It then either switches from that subscription to the chosen one or starts a
 * new subscription. Billing results come back through onActivityResult, which passes them to `bp`
 * first.
 */
package com.easy.pivotpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class Subscription extends AppCompatActivity {
    private Button btn_basic_monthly, btn_basic_yearly;
    /**
     * Stays null when bp is null or when the lookup returns null, and then the button labels are
     * left as laid out.
     */
    private List<SkuDetails> details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btn_basic_monthly = findViewById(R.id.subscribe_basic_monthly);
        btn_basic_yearly = findViewById(R.id.subscribe_basic_yearly);


        // Requested in the order monthly, then yearly.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(AppApplication.getInstance().productID_basic_monthly);
        skuList.add(AppApplication.getInstance().productID_basic_yearly);
        if (AppApplication.getInstance().bp != null) {
            this.details = AppApplication.getInstance().bp.getSubscriptionListingDetails(skuList);
        }

        // Labels are matched by productId, so the order of the returned entries does not matter.
        // The get(1) call needs the list to hold at least two entries.
        if (this.details != null) {
            // Update the subscription price
            updateButtonLabels(this.details.get(0));
            updateButtonLabels(this.details.get(1));
        }
    }


    /**
     * Sets the matching button to the price text plus "per month" or "per year". A productId
     * matching neither product changes nothing.
     */
    private void updateButtonLabels(SkuDetails details) {
        if (details.productId.equals(AppApplication.getInstance().productID_basic_monthly)) {
            btn_basic_monthly.setText(details.priceText + " per month");
        } else if (details.productId.equals(AppApplication.getInstance().productID_basic_yearly)) {
            btn_basic_yearly.setText(details.priceText + " per year");
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp gets the result first, and super runs only when bp exists and reports the result as
        // not handled. When bp is null, neither runs.
        if (AppApplication.getInstance().bp != null && !AppApplication.getInstance().bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }



    public void onClick(View v) {

        // Reads bp without a null check and stops with a toast if billing is not ready.
        if (!AppApplication.getInstance().bp.isInitialized()) {
            showToast("Billing not initialized.");
            return;
        }

        switch (v.getId()) {
            case R.id.subscribe_basic_monthly:

                // The checks run in order: a valid yearly subscription is upgraded to monthly,
                // then a valid subscription to the product ID `productID` is upgraded. A new
                // monthly subscription starts only when neither exists.
                if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_basic_yearly)){
                    AppApplication.getInstance().bp.updateSubscription(Subscription.this, AppApplication.getInstance().productID_basic_yearly, AppApplication.getInstance().productID_basic_monthly);
                } else if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID)){
                    AppApplication.getInstance().bp.updateSubscription(Subscription.this, AppApplication.getInstance().productID, AppApplication.getInstance().productID_basic_monthly);
                } else {
                    AppApplication.getInstance().bp.subscribe(Subscription.this, AppApplication.getInstance().productID_basic_monthly);
                }
                break;

            case R.id.subscribe_basic_yearly:
                // Mirror of the monthly branch: a current monthly subscription, then one to
                // `productID`, is switched to yearly. Otherwise a new yearly subscription starts.
                if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID_basic_monthly)){
                    AppApplication.getInstance().bp.updateSubscription(Subscription.this, AppApplication.getInstance().productID_basic_monthly, AppApplication.getInstance().productID_basic_yearly);
                } else if (AppApplication.getInstance().hasValidSubscription(AppApplication.getInstance().productID)){
                    AppApplication.getInstance().bp.updateSubscription(Subscription.this, AppApplication.getInstance().productID, AppApplication.getInstance().productID_basic_yearly);
                } else {
                    AppApplication.getInstance().bp.subscribe(Subscription.this, AppApplication.getInstance().productID_basic_yearly);
                }
                break;

            default:
                break;
        }
    }

}

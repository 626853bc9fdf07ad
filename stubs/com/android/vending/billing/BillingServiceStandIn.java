// Stand-in for Google Play's in-app billing service, which can't be had here. It answers for the
// app's subscription products from the table below, owns nothing, and answers every buy or plan
// switch as not purchased (user cancelled). Only a test's own call to own() gives it a subscription.
// The host binds it (README), the app never does.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    // id, title, price text, currency, micros, period
    private static final String[][] PRODUCTS = {
            {"premium", "Premium", "$4.99", "USD", "4990000", "P1M"},
            {"premium_basic_monthly", "Premium monthly", "$2.99", "USD", "2990000", "P1M"},
            {"premium_basic_yearly", "Premium yearly", "$24.99", "USD", "24990000", "P1Y"},
    };

    private final Set<String> owned = new LinkedHashSet<>();
    /** The buy and plan switch requests, in order: "subscribe id" or "update old,ids -> id". */
    public final List<String> requests = new ArrayList<>();

    /** For tests only: the user holds this subscription from now on. */
    public void own(String productId) {
        owned.add(productId);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and type is reported as supported, whereas Google Play answers an
        // error code for a version or type it does not support.
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String[] product : PRODUCTS) {
                if (type.equals("subs") && asked.contains(product[0])) {
                    details.add(new JSONObject().put("productId", product[0]).put("type", type)
                            .put("title", product[1]).put("price", product[2])
                            .put("price_currency_code", product[3])
                            .put("price_amount_micros", Long.parseLong(product[4]))
                            .put("subscriptionPeriod", product[5]).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            // all products are subscriptions
            for (String id : type.equals("subs") ? owned : new LinkedHashSet<String>()) {
                ids.add(id);
                data.add(new JSONObject().put("packageName", packageName).put("productId", id)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "standin." + id).put("autoRenewing", true).toString());
                // Each signature is an empty string, whereas Google Play returns a Base64
                // signature of the matching purchase record.
                signatures.add("");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        // History here is just the current holdings, whereas Google Play also returns past
        // purchases that have expired or been consumed.
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        requests.add("subscribe " + sku);
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String developerPayload) {
        requests.add("update " + String.join(",", oldSkus) + " -> " + sku);
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Every consume answers item not owned, whatever the token, whereas Google Play consumes
        // an owned in-app item and answers OK.
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}

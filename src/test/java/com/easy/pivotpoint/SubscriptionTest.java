/*
 * Checks the subscription screens against the billing service registered by bindBilling: the
 * prices on the buttons, the request each button sends, switching between plans, the toast when
 * billing is absent, and what a subscribed user no longer sees. Owned subscriptions are set on the
 * service, then pulled into the processor with loadOwnedPurchasesFromGoogle before the app reads
 * them.
 */
package com.easy.pivotpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionTest extends AppTest {

    static final String MONTHLY = "premium_basic_monthly";
    static final String YEARLY = "premium_basic_yearly";

    /** The subscription screen as the menu's upgrade opens it. */
    Subscription openSubscription() throws Exception {
        MainActivity main = startMain(PRICES).get();
        shadowOf(main).clickMenuItem(R.id.action_upgrade);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        // Fails early if the upgrade menu item opens a different screen.
        assertEquals(Subscription.class.getName(), upgrade.getComponent().getClassName());
        return Robolectric.buildActivity(Subscription.class, upgrade).setup().get();
    }

    @Test
    public void buttonsShowThePricesAndStartASubscription() throws Exception {
        BillingServiceStandIn billing = bindBilling();
        Subscription upgrade = openSubscription();
        // SubscriptionSpecial is started directly and must behave like the plain screen.
        Subscription special = Robolectric.buildActivity(SubscriptionSpecial.class).setup().get();

        for (Subscription screen : Arrays.asList(upgrade, special)) {
            Button monthly = screen.findViewById(R.id.subscribe_basic_monthly);
            Button yearly = screen.findViewById(R.id.subscribe_basic_yearly);
            assertEquals("$2.99 per month", monthly.getText().toString());
            assertEquals("$24.99 per year", yearly.getText().toString());
            monthly.performClick();
            yearly.performClick();
        }
        // Four clicks give four requests in click order; none completes a purchase, so nothing is
        // owned afterwards.
        assertEquals(Arrays.asList("subscribe " + MONTHLY, "subscribe " + YEARLY, "subscribe " + MONTHLY,
                "subscribe " + YEARLY), billing.requests);
        assertTrue(AppApplication.getInstance().bp.listOwnedSubscriptions().isEmpty());
    }

    @Test
    public void holdingTheOtherPlanSwitchesPlans() throws Exception {
        BillingServiceStandIn billing = bindBilling();
        billing.own(YEARLY);
        // Reloading lets the processor see the yearly plan as held before the screen opens.
        AppApplication.getInstance().bp.loadOwnedPurchasesFromGoogle();
        Subscription screen = openSubscription();

        screen.findViewById(R.id.subscribe_basic_monthly).performClick();

        // While yearly is held, a monthly click sends one plan change from yearly to monthly
        // instead of a new subscription.
        assertEquals(Collections.singletonList("update " + YEARLY + " -> " + MONTHLY), billing.requests);
    }

    @Test
    public void withoutBillingTheButtonsOnlyToast() throws Exception {
        Subscription screen = openSubscription();
        Button monthly = screen.findViewById(R.id.subscribe_basic_monthly);
        // With billing never bound, the button keeps its plain label instead of a price.
        assertEquals("Monthly", monthly.getText().toString());

        monthly.performClick();

        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void subscribedUserGetsNoAdsAndTheCommodityLevels() throws Exception {
        bindBilling().own(MONTHLY);
        AppApplication.getInstance().bp.loadOwnedPurchasesFromGoogle();
        MainActivity main = startMain(PRICES).get();
        InterstitialUtils.getSharedInstance();
        int asked = InterstitialAd.requests;

        assertEquals(View.GONE, main.findViewById(R.id.native_ad).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.native_ad)).getChildCount());
        // Gold is the fourth default row. With high 110, low 90 and close 100, the expected levels
        // follow the classic floor pivot formulas: PP = (110+90+100)/3 = 100, R1 = 2·100−90 = 110,
        // S1 = 2·100−110 = 90, R2 and S2 = 100 ± 20, R3 = 110 + 2·10 = 130, S3 = 90 − 2·10 = 70.
        assertEquals("Commodities Gold 120.0(1.0%) S3: 70.0000 S2: 80.0000 S1: 90.0000 PP: 100.0000 R1: 110.0000 R2: 120.0000 R3: 130.0000",
                rows(main).get(3));
        assertEquals("1", OneSignal.getTags().get("premium"));

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        list(main).performItemClick(null, 0, 0);
        Headlines headlines = openHeadlines(shadowOf(main).getNextStartedActivity(), HeadlinesTest.feed(5));
        ListView list = headlines.findViewById(R.id.headlines_list);
        // Five headlines and no ad row, so position 4 is the fifth story and no shift applies.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 4, 4);
        HeadlineDetail detail = Robolectric.buildActivity(HeadlineDetail.class, shadowOf(headlines).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1/story/5", shadowOf((WebView) detail.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
        // No interstitial was requested for the page change, the headlines or the article.
        assertEquals(asked, InterstitialAd.requests);
    }
}

/*
 * Tests ad placement and store links of TheKingOfChess. The banner and the middle ad sit as
 * siblings in the content view and are switched through static calls. The interstitial dialog is
 * shown again after being dismissed. The store actions start ACTION_VIEW intents whose market URIs
 * and analytics hits are checked. Each static call is followed by idle() so work posted to the
 * main looper runs before the check.
 */
package com.evvolia.tkochess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class AdsAndStoreTest extends ChessTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bannerMiddleAdAndInterstitial() {
        TheKingOfChess act = start("us");
        assertEquals(Arrays.asList(140), Arrays.asList(calls("doneMiddleAdLoc").get(0).args));
        ViewGroup content = act.findViewById(android.R.id.content);
        AdView banner = TheKingOfChess.adView;
        // The banner's index in the content view is not fixed, so the middle ad is whichever of
        // children 1 and 2 is not the banner.
        View middle = content.getChildAt(1) == banner ? content.getChildAt(2) : content.getChildAt(1);
        assertTrue(middle instanceof AdView && content.indexOfChild(banner) > 0);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, middle.getVisibility());

        // Showing the middle ad hides the banner and hiding it brings the banner back, so in this
        // sequence the two are never visible together.
        TheKingOfChess.doBannerAdView(true);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        TheKingOfChess.doMiddleAdView(true);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, middle.getVisibility());
        TheKingOfChess.doMiddleAdView(false);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, middle.getVisibility());
        TheKingOfChess.doBannerAdView(false);
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        // After the first interstitial is dismissed the activity marks a new one ready, and the
        // second call shows a different dialog instance.
        TheKingOfChess.doFullAdView();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        assertTrue(act.mbInterAdReady);
        TheKingOfChess.doFullAdView();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != ad && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smallScreenHasNoMiddleAd() {
        TheKingOfChess act = start("us");
        // The default screen reports location 0, and asking for the middle ad then leaves no
        // AdView visible.
        assertEquals(Arrays.asList(0), Arrays.asList(calls("doneMiddleAdLoc").get(0).args));
        TheKingOfChess.doMiddleAdView(true);
        idle();
        ViewGroup content = act.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof AdView && content.getChildAt(i).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Returns the data URI of the next activity the act started, consuming it from the shadow's
     * queue, or null when none was started; any started intent must be ACTION_VIEW.
     */
    private static String nextPage(TheKingOfChess act) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        if (intent == null) return null;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void storeLinksAndTheirEvents() {
        TheKingOfChess act = start("us");
        // The publisher search also records the first tracker hit, MAINMENU/SELECT/END_CALLSHOP.
        TheKingOfChess.doRecommand();
        idle();
        assertEquals("market://search?q=pub:evvolia", nextPage(act));
        List<Map<String, String>> hits = act.getTracker(TheKingOfChess.TrackerName.APP_TRACKER).getSentHits();
        assertEquals(Arrays.asList("MAINMENU", "SELECT", "END_CALLSHOP"), Arrays.asList(hits.get(0).get(HitBuilders.CATEGORY),
                hits.get(0).get(HitBuilders.ACTION), hits.get(0).get(HitBuilders.LABEL)));

        TheKingOfChess.doPremium();
        idle();
        assertEquals("market://details?id=com.evvolia.chess.wgmf", nextPage(act));
        TheKingOfChess.doGameCall("com.example.other");
        idle();
        assertEquals("market://details?id=com.example.other", nextPage(act));
        // A two-part comma value is read as image name and package: the package is opened and the
        // image name becomes the CROSSIMAGE click label, while a three-part value opens nothing.
        // Only two hits exist afterwards, so doPremium, the plain package call and the three-part
        // call sent none.
        TheKingOfChess.doGameCall("cross1.png,com.example.cross");
        idle();
        assertEquals("market://details?id=com.example.cross", nextPage(act));
        TheKingOfChess.doGameCall("a,b,c");
        idle();
        assertNull(nextPage(act));
        hits = act.getTracker(TheKingOfChess.TrackerName.APP_TRACKER).getSentHits();
        assertEquals(2, hits.size());
        assertEquals(Arrays.asList("CROSSIMAGE", "CLICK", "cross1.png"), Arrays.asList(hits.get(1).get(HitBuilders.CATEGORY),
                hits.get(1).get(HitBuilders.ACTION), hits.get(1).get(HitBuilders.LABEL)));

        // The home link opens com.heavendevils.chess, a different package from the one the premium
        // link opens.
        TheKingOfChess.doHome();
        idle();
        assertEquals("market://details?id=com.heavendevils.chess", nextPage(act));
    }

    @Test
    public void crossBannerViewSendsTheMainMenuScreenView() {
        TheKingOfChess act = start("us");
        // A cross-banner view sends a screenview hit named MAINMENU as the tracker's first hit.
        TheKingOfChess.doViewBanner();
        idle();
        Map<String, String> hit = act.getTracker(TheKingOfChess.TrackerName.APP_TRACKER).getSentHits().get(0);
        assertEquals("screenview", hit.get(HitBuilders.HIT_TYPE));
        assertEquals("MAINMENU", hit.get(HitBuilders.SCREEN_NAME));
    }
}

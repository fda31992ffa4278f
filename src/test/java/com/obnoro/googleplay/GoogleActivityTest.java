/*
 * Drives GoogleActivity through its public methods the way Unity would, and checks what reached
 * Unity and what was logged under the "obnoro" tag. What reached Unity is read from
 * UnityPlayer.messages as object, method and message triples. Billing runs on the PlayStore stub
 * and sign-in on the "player" system property, and both are shared by the whole process. Before
 * each test, launch clears the messages and turns paid off, but owned purchases can only be
 * emptied by consuming them, so every test that buys consumes what it bought at its end. Product
 * answers are compared as exact text, so key order and price formatting count.
 */
package com.obnoro.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {
    /**
     * Expected product JSON, compared as exact text; the price is the micros over a million, so
     * 990000 gives $0.99 and 4990000 gives $4.99.
     */
    private static final String ITEM_001 = "{\"iap_id\":\"obnoro_v2_001\",\"formatted_price\":\"$0.99\","
            + "\"price_amount_micros\":\"990000\",\"price_currency_code\":\"USD\"}";
    private static final String ITEM_002 = "{\"iap_id\":\"obnoro_v2_002\",\"formatted_price\":\"$4.99\","
            + "\"price_amount_micros\":\"4990000\",\"price_currency_code\":\"USD\"}";
    /**
     * Expected error answer after a canceled flow: empty ids and code 1, which is USER_CANCELED in
     * the stub; the owned-product case swaps the code for 7, ITEM_ALREADY_OWNED.
     */
    private static final String CANCELED = "{\"iap_id\":\"\",\"cp_id\":\"\",\"order_id\":\"\",\"error_code\":\"1\"}";
    private Intent launch;
    private GoogleActivity activity;

    @Before
    public void launch() {
        // Messages and paid are static and outlive a test, so they are reset here; owned purchases
        // can't be reached from this package and are emptied by consume instead.
        UnityPlayer.messages.clear();
        PlayStore.paid = false;
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent from the manifest, so the first test can check that GoogleActivity
        // is the launcher.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume before any call is made.
        activity = Robolectric.buildActivity(GoogleActivity.class, launch).setup().get();
    }

    private boolean logged(String message) {
        // True only when some log line under the tag equals the whole message.
        return ShadowLog.getLogsForTag("obnoro").stream().anyMatch(log -> log.msg.equals(message));
    }

    /** What reached Unity, one "object method message" string a message. */
    private List<String> sent() {
        return UnityPlayer.messages.stream().map(m -> String.join(" ", m)).collect(Collectors.toList());
    }

    /** The message of the last answer to Unity, as JSON. */
    private JsonObject lastJson() {
        // Parses the third element of the last message, and throws when nothing was sent.
        return JsonParser.parseString(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]).getAsJsonObject();
    }

    /** Pays for a product on a connected client and returns the callBackPay JSON. */
    private JsonObject bought(String cporder, String id) {
        // Paid is on for this one flow only, so a later pay in the same test is canceled unless
        // paid is turned on again.
        PlayStore.paid = true;
        activity.pay(cporder, id);
        PlayStore.paid = false;
        return lastJson();
    }

    private void consume(JsonObject purchase) {
        // Consumes by game order and store order together; both must match the purchase, as
        // consumingTakesOnlyThePurchaseOfBothIds shows.
        activity.callBacklaunchBillingFlow(purchase.get("cp_id").getAsString(), purchase.get("order_id").getAsString());
    }

    @Test
    public void launcherActivityBecomesUnitysAndConnectsBilling() {
        assertEquals(GoogleActivity.class.getName(), launch.getComponent().getClassName());
        assertSame(activity, UnityPlayer.currentActivity);
        activity.connection();
        assertTrue(logged("链接成功"));
    }

    @Test
    public void checkloginReportsTheSignedInPlayerElseMinusOne() {
        activity.initlogin();
        // The account is the "player" property; clearing it leaves no account for the second
        // checklogin.
        System.setProperty("player", "p-7");
        activity.checklogin();
        System.clearProperty("player");
        activity.checklogin();
        assertEquals(List.of("SDKGoogle callBackLogin p-7", "SDKGoogle callBackLoginFail -1"), sent());
    }

    @Test
    public void loginReportsThePlayerAloneElseMinusTwo() throws Exception {
        activity.initlogin();
        System.setProperty("player", "p-7");
        activity.login();
        assertEquals(List.of("SDKGoogle callBackLogin p-7"), sent());
        UnityPlayer.messages.clear();
        System.clearProperty("player");
        // Without an account, login may answer more than once, so the test only asks that every
        // answer is -2.
        activity.login();
        assertFalse(sent().isEmpty());
        assertTrue(sent().stream().allMatch("SDKGoogle callBackLoginFail -2"::equals));
        UnityPlayer.messages.clear();
        // backlogin is private, so it is reached by reflection.
        Method backlogin = GoogleActivity.class.getDeclaredMethod("backlogin");
        backlogin.setAccessible(true);
        backlogin.invoke(activity); // signed in, but the player can't be loaded
        assertEquals(List.of("SDKGoogle callBackLoginFail -2"), sent());
    }

    @Test
    public void productInfoAnswersEachProductAndTheListInTheAskedOrder() {
        activity.connection();
        activity.getPayItemInfo("obnoro_v2_001");
        // The unknown id is dropped and the rest keep the asked order, 002 then 001.
        activity.getPayItemInfos(new String[] {"obnoro_v2_002", "unknown", "obnoro_v2_001"});
        assertEquals(List.of("SDKGoogle callBackPayItemInfo " + ITEM_001,
                "SDKGoogle callBackPayItemInfos [" + ITEM_002 + ", " + ITEM_001 + "]"), sent());
    }

    @Test
    public void productQueriesOnAClientThatIsNotConnectedAnswerMinus1001() {
        // After init alone the client is not connected, and each query is expected to answer
        // -1001.
        activity.init();
        activity.getPayItemInfo("obnoro_v2_001");
        activity.getPayItemInfos(new String[] {"obnoro_v2_001"});
        assertEquals(List.of("SDKGoogle callBackPayItemInfo -1001", "SDKGoogle callBackPayItemInfos -1001"), sent());
    }

    @Test
    public void paidPayReportsThePurchaseWithTheGameOrder() {
        activity.connection();
        JsonObject purchase = bought("order-1", "obnoro_v2_001");
        assertEquals("callBackPay", UnityPlayer.messages.get(0)[1]);
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("obnoro_v2_001", purchase.get("iap_id").getAsString());
        assertEquals("order-1", purchase.get("cp_id").getAsString());
        assertFalse(purchase.get("order_id").getAsString().isEmpty());
        assertFalse(purchase.get("token").getAsString().isEmpty());
        // Consumed so that the next test starts with nothing owned.
        consume(purchase);
    }

    @Test
    public void buyBuysTheFirstProductWithNoGameOrder() {
        activity.connection();
        // paid stays on until the next launch resets it.
        PlayStore.paid = true;
        activity.buy();
        JsonObject purchase = lastJson();
        assertEquals("callBackPay", UnityPlayer.messages.get(0)[1]);
        assertEquals("obnoro_v2_001", purchase.get("iap_id").getAsString());
        // buy passes no game order, so cp_id is empty.
        assertEquals("", purchase.get("cp_id").getAsString());
        consume(purchase);
    }

    @Test
    public void failedPayReportsTheErrorThenOwnedPurchasesAgain() {
        activity.connection();
        JsonObject owned = bought("order-1", "obnoro_v2_001");
        UnityPlayer.messages.clear();
        // Trace: order-2 is unpaid, so the flow answers code 1 and the owned purchase is sent
        // again. order-3 asks for the already owned product, so the flow answers 7 and the owned
        // purchase follows once more.
        activity.pay("order-2", "obnoro_v2_002");
        activity.pay("order-3", "obnoro_v2_001");
        // JsonObject.toString gives compact JSON, the form in which the message is expected.
        String again = "SDKGoogle callBackPay " + owned;
        assertEquals(List.of("SDKGoogle googleErrorCallBack " + CANCELED, again,
                "SDKGoogle googleErrorCallBack " + CANCELED.replace("\"1\"", "\"7\""), again), sent());
        consume(owned);
    }

    @Test
    public void payBeforeInitOnlyLogs() {
        // No init or connection ran in this test, so pay can only log.
        activity.pay("order-1", "obnoro_v2_001");
        assertTrue(logged("链接对象是空的"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void checkPurchaseReportsEachOwnedPurchase() {
        activity.connection();
        JsonObject first = bought("order-1", "obnoro_v2_001");
        JsonObject second = bought("order-2", "obnoro_v2_002");
        UnityPlayer.messages.clear();
        activity.CheckPurchase();
        // Owned purchases come back in the order they were bought.
        assertEquals(List.of("SDKGoogle callBackPay " + first, "SDKGoogle callBackPay " + second), sent());
        consume(first);
        consume(second);
    }

    @Test
    public void consumingTakesOnlyThePurchaseOfBothIds() {
        activity.connection();
        JsonObject purchase = bought("order-1", "obnoro_v2_001");
        // First the right store order with the wrong game order, then the right game order with an
        // unknown store order; neither consumes.
        activity.callBacklaunchBillingFlow("order-2", purchase.get("order_id").getAsString());
        activity.callBacklaunchBillingFlow("order-1", "GPA.other");
        assertFalse(logged("消耗成功"));
        consume(purchase);
        assertTrue(logged("消耗成功"));
        UnityPlayer.messages.clear();
        activity.CheckPurchase();
        // Once consumed, nothing is owned, so CheckPurchase sends nothing.
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}

/*
 * Bridges a Unity game to Google Play Games sign-in and Google Play Billing, and reports every
 * result back to the Unity object "SDKGoogle" through UnityPlayer.UnitySendMessage. For sign-in,
 * initlogin sets up the Play Games SDK, checklogin tries a silent check and login an interactive
 * sign-in, and both hand off to backlogin, which sends the player id. For billing, init or
 * connection must first build billingClient with purchasesUpdatedListener. getPayItemInfo and
 * getPayItemInfos report prices, while pay goes through querySkuDetailsAsync to launchBillingFlow,
 * tagging the purchase with the game's order id. The purchase outcome comes back through
 * purchasesUpdatedListener as callBackPay or googleErrorCallBack; CheckPurchase re-reports owned
 * purchases and callBacklaunchBillingFlow consumes a matching one.
 */
package com.obnoro.googleplay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivityCU;

import java.util.ArrayList;
import java.util.List;

//Google SDK解析
public class GoogleActivity extends UnityPlayerActivityCU {
    //用于登录
    Activity _activity;
    /**
     * Sign-in client created on first use: login keeps an existing one, while checklogin replaces
     * it on every call on API 19 and above.
     */
    GamesSignInClient gamesSignInClient = null;
    //用于SKU支付服务
    private BillingClient billingClient;

    /**
     * Stores this activity in _activity, which every Play Games and billing call below uses as its
     * context or host, so this must run before any other method here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._activity = this;
    }

    public void SendUnity() {
    }

    /**
     * Initializes the Play Games SDK only on API 19 (KITKAT) and above; below that only a log line
     * is written.
     */
    public void initlogin() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            PlayGamesSdk.initialize(_activity);
            showlog("obnoro", "登录初始化");
        } else {
            showlog("obnoro","版本低了");
        }

    }
    /**
     * Silent login check: an authenticated player goes on to backlogin, anything else sends
     * callBackLoginFail with -1, which tells Unity apart from the -2 used by interactive and
     * player-lookup failures.
     */
    public void checklogin() {
        showlog("obnoro", "检查登录");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            gamesSignInClient = PlayGames.getGamesSignInClient(_activity);
        }
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            // A failed task counts as not authenticated, and the && keeps getResult from being
            // read on that failed task.
            boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                            isAuthenticatedTask.getResult().isAuthenticated());
            if (isAuthenticated) {
                backlogin();
            } else {
                UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLoginFail", String.valueOf(-1));
            }
        });
    }

    /**
     * Interactive sign-in with four listeners on the same task, so one attempt can send more than
     * one message: a failure reaches both the completion listener and onFailure, each sending -2.
     */
    public void login() {
        if (gamesSignInClient==null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                gamesSignInClient = PlayGames.getGamesSignInClient(_activity);
            }
        }
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            // Cancellation is left out here because the canceled listener below reports it on its
            // own.
            if (!task.isSuccessful() && !task.isCanceled()) {
                showlog("obnoro", "调用登录失败1：" + String.valueOf(task.getException()));
                UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLoginFail", String.valueOf(-2));
            }
        })
        .addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                showlog("obnoro", "调用登录失败：onCanceled");
                UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLoginFail", String.valueOf(-2));
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                showlog("obnoro", "调用登录失败：onFailure" + e.getMessage());
                UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLoginFail", String.valueOf(-2));
            }
        })
        .addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                showlog("obnoro", "调用登录成功：onSuccess");
                // A successful task whose result is not authenticated sends nothing to Unity.
                if (authenticationResult.isAuthenticated()) {
                    backlogin();
                }
            }
        });
            }
    /**
     * Sends the current player id to callBackLogin, or -2 to callBackLoginFail when it can't be loaded. Below API
     * 19 nothing is sent.
     */
    private void backlogin() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Player lookup runs asynchronously, so callBackLogin arrives after checklogin or
            // login has already returned.
            PlayGames.getPlayersClient(_activity).getCurrentPlayer().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLoginFail", String.valueOf(-2));
                    return;
                }
                // The raw player id string is the whole message argument, with no JSON wrapping.
                String playerId = task.getResult().getPlayerId();
                showlog("obnoro", "playerid:" + playerId);
                UnityPlayer.UnitySendMessage("SDKGoogle", "callBackLogin", playerId);
            });
        }
    }

    /**
     * Debug-level log wrapper, used for all logging here except one direct Log.d call in
     * CheckPurchase.
     */
    private void showlog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Each call builds a new BillingClient and replaces the previous one. Results of any launched
     * purchase flow arrive at purchasesUpdatedListener. Pending purchases are allowed, but they
     * never have state PURCHASED, so the checks below don't report them.
     */
    public void init() {
        //初始化SDK
        //enablePendingPurchases()  开启支持延迟支付的购买项目(例如现金等等)
        billingClient = BillingClient.newBuilder(this._activity.getBaseContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    }

    /**
     * Always rebuilds the client through init before startConnection. The setup outcome is only
     * logged, so Unity is not told whether billing is ready.
     */
    public void connection() {
        init();
        //链接到googleplay 具体查看官方
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //链接成功
                    showlog("obnoro", "链接成功");
                } else {
                    showlog("obnoro", "链接失败");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnection is only logged; reconnecting happens only through retryClient,
                // when a purchase update reports SERVICE_DISCONNECTED.
                showlog("obnoro", "出错");
            }
        });
    }

    /**
     * Starts a purchase of the fixed product "obnoro_v2_001" with an empty game order id, queued
     * on the UI thread.
     */
    public void buy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                querySkuDetailsAsync("", "obnoro_v2_001");

            }
        });
    }


    /**
     * Queries one INAPP product and sends one callBackPayItemInfo per returned product as JSON
     * with iap_id, formatted_price, price_amount_micros and price_currency_code; any non-OK
     * response sends -1001 instead.
     */
    public void getPayItemInfo(String skuid) {
        //获取支付项目信息
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuid)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails skuDetails : skuDetailsList) {
                        String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        // Price in millionths of the currency unit, sent as a string: 990000
                        // micros means 0.99.
                        long micros = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        String currencycode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        JsonObject newjson = new JsonObject();
                        newjson.addProperty("iap_id", skuDetails.getProductId());
                        newjson.addProperty("formatted_price", price);
                        newjson.addProperty("price_amount_micros", String.valueOf(micros));
                        newjson.addProperty("price_currency_code",currencycode);
                        showlog("obnoro", newjson.toString());
                        UnityPlayer.UnitySendMessage("SDKGoogle","callBackPayItemInfo" ,newjson.toString());
                    }
                } else {
                    showlog("obnoro", "查询没有" + String.valueOf(responseCode));
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        UnityPlayer.UnitySendMessage("SDKGoogle", "callBackPayItemInfo", String.valueOf(-1001));
                    }
                }

            }
        });

    }
    //跟询问商品信息
    public void getPayItemInfos(String[] skuids) {
        // One INAPP product entry per id in the array, in the same order; the array is passed
        // through without removing duplicates.
        List<QueryProductDetailsParams.Product> productList= new ArrayList<>();
        for(String s: skuids){
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s).
                    setProductType(BillingClient.ProductType.INAPP).
                    build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    JsonObject info = new JsonObject();
                    List<String> items = new ArrayList<>();
                    for (ProductDetails skuDetails : skuDetailsList) {
                        String price = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        long micros = skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        String currencycode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        JsonObject newjson = new JsonObject();
                        newjson.addProperty("iap_id", skuDetails.getProductId());
                        newjson.addProperty("formatted_price", price);
                        newjson.addProperty("price_amount_micros", String.valueOf(micros));
                        newjson.addProperty("price_currency_code",currencycode);
                        // Each product is stored as its JSON text. List.toString joins them as
                        // "[a, b]", so two products give a message like [{"iap_id":"x",...},
                        // {"iap_id":"y",...}], and an empty result gives "[]".
                        items.add(newjson.toString());
                    }
                    // info goes only into the log; Unity receives the items string.
                    info.addProperty("pay_info_items",items.toString());
                    showlog("obnoro", info.toString());
                    showlog("obnoro", items.toString());
                    UnityPlayer.UnitySendMessage("SDKGoogle","callBackPayItemInfos" ,items.toString());
                } else {
                    showlog("obnoro", "查询没有" + String.valueOf(responseCode));
                    UnityPlayer.UnitySendMessage("SDKGoogle", "callBackPayItemInfos", String.valueOf(-1001));
                }

            }
        });
    }
    /**
     * With no billing client built yet by init or connection, only a log line is written and Unity
     * gets no message. cporder is the game's own order id.
     */
    public void pay(String cporder, String skuid) {
        if (billingClient == null) {
        showlog("obnoro", "链接对象是空的");
        return;
        }
        showlog("obnoro","开始查询:" +skuid);
        querySkuDetailsAsync(cporder, skuid);
    }

    /**
     * Launches the purchase flow only for a returned product whose id equals skuid; others are
     * logged as a mismatch. An empty result or a non-OK response is only logged, so Unity hears
     * nothing for that pay call.
     */
    private void querySkuDetailsAsync(String cporder, String skuid) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(skuid)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails skuDetails : skuDetailsList) {
                        if (skuid.equals(skuDetails.getProductId())) {
                            launchBillingFlow(cporder, skuDetails);
                        } else{
                            showlog("obnoro","不匹配");
                        }
                    }
                } else {
                    showlog( "obnoro","查询没有" + String.valueOf(responseCode));
                }

            }
        });
    }
    void launchBillingFlow(String cporder, ProductDetails skudetail) {
        //向用户展示Sku列表 和支付流程

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skudetail)
                        .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(cporder)
                        .build();
                billingClient.launchBillingFlow(_activity, billingFlowParams);
            }
        });

    }

    public void callBacklaunchBillingFlow(String cporder, String orderid) {
        //google消耗出现错误的处理
        //查询所有的已购买
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) && TextUtils.equals(purchase.getAccountIdentifiers().getObfuscatedAccountId(), cporder) && TextUtils.equals(purchase.getOrderId(), orderid)) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends callBackPay for every owned purchase in state PURCHASED, with the same JSON as a fresh
     * purchase, so Unity handles both the same way. It does not consume anything, so a purchase
     * keeps being reported until callBacklaunchBillingFlow consumes it.
     */
    public void CheckPurchase() {
        showlog("obnoro","开始查");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //处理消耗
                    showlog("obnoro", "查到了" + String.valueOf(list.size()));
                    for (Purchase purchase : list) {

                        Log.d("obnoro", String.valueOf(purchase.getPurchaseState()));
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            showlog("obnoro", "消耗token");
                            // Only the first product id of each purchase is reported.
                            showlog("obnoro", "消耗id:" + purchase.getProducts().get(0));
                            showlog("obnoro", "消耗cpid:" + purchase.getAccountIdentifiers().getObfuscatedAccountId());

                            JsonObject newjson = new JsonObject();
                            newjson.addProperty("iap_id", purchase.getProducts().get(0));
                            newjson.addProperty("token", purchase.getPurchaseToken());
                            newjson.addProperty("cp_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            newjson.addProperty("order_id", purchase.getOrderId());
                            UnityPlayer.UnitySendMessage("SDKGoogle","callBackPay" ,newjson.toString());
                        }
                    }
                } else {
                    showlog("obnoro","没查到");
                }
            }
        });
    }


    //消耗商品
    public void handlePurchase(Purchase purchase) {
        //消耗商品
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The consume result is only logged on success; any other response code is dropped without
        // a message.
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showlog("obnoro", "消耗成功");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Handles purchase results in three ways. A non-empty list with OK sends callBackPay for each
     * PURCHASED purchase. A non-empty list with another code sends a single googleErrorCallBack. A
     * null or empty list sends googleErrorCallBack with empty fields and then may try to recover,
     * depending on the code.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

            //1.判断购买是否成功
            billingResult.getDebugMessage();
            // A null or empty list goes to the outer else even when the code is OK.
            if (list != null && list.size() > 0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //用户购买成功
                    for (Purchase purchase : list) {
                        //2.验证凭证
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            showlog("obnoro", "商品支付id:" + purchase.getProducts().get(0));
                            showlog("obnoro", "商品支付成功");
                            showlog("obnoro", "我们的ID："+purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            showlog("obnoro", "谷歌的ID："+purchase.getOrderId());
                            JsonObject newjson = new JsonObject();
                            newjson.addProperty("iap_id", purchase.getProducts().get(0));
                            newjson.addProperty("token", purchase.getPurchaseToken());
                            newjson.addProperty("cp_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            newjson.addProperty("order_id", purchase.getOrderId());
                            UnityPlayer.UnitySendMessage("SDKGoogle","callBackPay" ,newjson.toString());
                        }

                    }
                } else {
                    showlog("obnoro", "错误码_v：" + String.valueOf(billingResult.getResponseCode()));
                    JsonObject newjson = new JsonObject();
                    newjson.addProperty("iap_id", "");
                    newjson.addProperty("cp_id", "");
                    newjson.addProperty("order_id", "");
                    // Each non-null purchase overwrites the fields, so the JSON carries the last
                    // one. The empty-string defaults keep the keys present when every entry is
                    // null.
                    for (Purchase purchase : list) {
                        if (purchase != null) {
                            newjson.addProperty("iap_id", purchase.getProducts().get(0));
                            newjson.addProperty("cp_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            newjson.addProperty("order_id", purchase.getOrderId());
                        }
                    }
                    newjson.addProperty("error_code", String.valueOf(billingResult.getResponseCode()));
                    UnityPlayer.UnitySendMessage("SDKGoogle","googleErrorCallBack" ,newjson.toString());
                }
            } else {
                showlog("obnoro", "错误码：" + String.valueOf(billingResult.getResponseCode()));
                JsonObject newjson = new JsonObject();
                newjson.addProperty("iap_id", "");
                newjson.addProperty("cp_id", "");
                newjson.addProperty("order_id", "");
                newjson.addProperty("error_code", String.valueOf(billingResult.getResponseCode()));
                UnityPlayer.UnitySendMessage("SDKGoogle","googleErrorCallBack" , newjson.toString());
                // For ITEM_ALREADY_OWNED and USER_CANCELED, owned purchases are queried again so
                // any unconsumed one reaches Unity through callBackPay. SERVICE_DISCONNECTED goes
                // to retryClient. Any other code gets only the error message already sent.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        CheckPurchase();
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        CheckPurchase();
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        retryClient();
                        break;
                }
            }
        }
    };


    private void queryPurchases() {
        //查询所有的已购买
        billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List list) {
                    }
                });
    }

    /**
     * An existing client that isn't ready is rebuilt and reconnected through connection. A null
     * client is only built by init without starting a connection, so billing calls can't succeed
     * until connection runs.
     */
    private void retryClient() {
        if (billingClient != null) {
            if (billingClient.isReady() == false) {
                connection();
            }
        } else {
            init();
        }
    }



}

/*
 * Home screen that runs the launch flow, sets up billing with the single `BillingVip` product, and
 * routes the home buttons to the groups list, the works list, a purchase dialog and a settings
 * dialog. Ad state lives in static `AdFlags` fields shared with other screens. `updateAdState`
 * turns ads off once a purchase is known and saves that under "noAD". After the first layout pass,
 * `onGlobalLayout` initializes the ads manager and, on a background thread, loads the svg map and
 * may request a banner. Leaving the app takes two back presses within 2 s.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.SkuDetails;
import com.teldarix.baselibrary.HomeAnimatorView;
import com.ixtafen.event.EwEventSDK;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.LaunchAction;
import com.umeng.analytics.MobclickAgent;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.BillingHelper;
import app.core.BillingListener;
import app.core.BillingProduct;
import app.core.ExecutorProvider;
import app.core.FileUtils;
import app.core.PrefsHelper;
import app.core.PurchaseDialog;
import app.core.SdkXIntegration;
import app.core.SettingsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import learn.to.draw.glow.princess.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, BillingListener {
    private static final String TAG = "MainActivity";
    /**
     * The only product registered with billing. Its SKU is also used to look up prices for the
     * no-ads purchase dialog.
     */
    public static BillingProduct BillingVip = new BillingProduct( "remove_ads",
            1.99, false, true, false);

    private HomeAnimatorView mHomeAnimatorView;
    /**
     * Set to true only after the first layout pass. Until then, `onResume` skips the analytics
     * resume call.
     */
    private boolean isInit = false;
    private boolean initSDk = false;
    /**
     * -1 means back has not been pressed yet, so the first press always shows the exit toast.
     */
    private long exitTime = -1;
    /**
     * Static and filled on a background thread in `onGlobalLayout`. `getSvgMap` returns null until
     * that has run.
     */
    private static HashMap<String, ArrayList<String>> svgMap ;
    private boolean acceptPolicy = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SdkXIntegration.INSTANCE.launchFlow(this, null, new Function2<LaunchAction, Boolean, Unit>() {
            @Override
            public Unit invoke(LaunchAction action, Boolean first) {
                // When the launch flow reports `first` as false, the activity finishes and the
                // process exits.
                if (!first) {
                    finish();
                    System.exit(0);
                }
                return Unit.INSTANCE;
            }
        });
        BillingHelper.Companion companion = BillingHelper.Companion;
        companion.init(this, new BillingProduct[]{BillingVip}
                , true
                , ExecutorProvider.get()
                , null
                , product -> {
                    // Revenue callback. It looks up the SKU details in the in-app or subscription
                    // map according to the product type, and returns silently if the helper or the
                    // details are missing.
                    BillingHelper billingHelper = BillingHelper.Companion.getInstance();
                    if (billingHelper == null) return;
                    SkuDetails skuDetails;
                    if (product.isInapp()) {
                        skuDetails = billingHelper.getInappSkuDetails().get(product.getSku());
                    } else {
                        skuDetails = billingHelper.getSubsSkuDetails().get(product.getSku());
                    }
                    if (skuDetails == null) return;
                    String currency = skuDetails.getPriceCurrencyCode();
                    // Price micros are converted to units. For example, 1990000 micros becomes
                    // 1.99.
                    double price = skuDetails.getPriceAmountMicros() / 1000000d;
                    Map<String, Object> par = new HashMap<>();
                    par.put("type", product.isInapp() ? "inapp" : "subs");
                    par.put("currency", currency);
                    par.put("amount", price);
                    par.put("source", product.getSku());
                    EwEventSDK.logEvent(this, "revenue", par);
                });
        // Registers this activity on the billing helper's default listener, so the
        // `BillingListener` methods below are available to it.
        companion.getDefaultListener().setListener(this);
        initView();

        if (companion.isBillingEnabled()) {
            updateAdState(true);
        }

        final View root = findViewById(R.id.root);
        //等待UI绘制完成
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public  void onGlobalLayout() {

                MainActivity.this.onGlobalLayout();
                // Removing the listener makes this run only once. Without it, every later layout
                // pass would reinitialize ads and start another background thread.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Passing false changes nothing in `updateAdState`. Passing true hides the button and, if
        // ads were not yet removed, records the removal.
        updateAdState(companion.isBillingEnabled());

    }

    public static HashMap<String, ArrayList<String>> getSvgMap(){
        return svgMap;
    }

    private void initSvgMap() {
        // Reads a serialized map from "svg_map" in the app's files directory. If the file does not
        // exist, an empty map is used instead.
        File file = new File(getFilesDir(),"svg_map");
        if (file.exists()){
            svgMap = (HashMap<String, ArrayList<String>>) FileUtils.readObject(file.getAbsolutePath());
        }else {
            svgMap = new HashMap<>();
        }
    }

    private void initView() {
        findViewById(R.id.learn).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
        findViewById(R.id.my_work).setOnClickListener(this);
        findViewById(R.id.no_ad).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        mHomeAnimatorView = findViewById(R.id.home_animator_view);
        // Null-checked so the layout can omit the animator view without breaking startup.
        if (mHomeAnimatorView!=null) {
            mHomeAnimatorView.setActivity(this);
        }
    }

    private void onGlobalLayout() {
        AdsManager.INSTANCE.initialize(this);
        isInit = true;
        // The button is hidden immediately when a removal is already recorded, before the
        // background work runs.
        if (AdFlags.adsRemoved) {
            findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        }

        // File reading and the network check run off the UI thread. Visibility changes and the
        // banner request are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSvgMap();
                SdkXIntegration.INSTANCE.checkNetworkAvailable(MainActivity.this);
                if (!AdFlags.adsRemoved && !AdFlags.adsBlocked ) {
                    runOnUiThread(() -> findViewById(R.id.no_ad).setVisibility(View.VISIBLE));
                    if (!AdFlags.skipBanner) {
                        // The banner request is posted to run later, and `bannerShown` is checked
                        // again when it runs. A banner shown in the meantime is therefore not
                        // requested twice.
                        findViewById(R.id.root).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!AdFlags.bannerShown) {
                                    AdsManager.INSTANCE.showAd(AdType.BANNER, null);
                                }
                            }
                        });
                    }

                }
            }
        }).start();
    }

    private void showAlertDialog(@StringRes int messageResId) {
        new AlertDialog.Builder(this)
                .setTitle(messageResId)
                .setPositiveButton(R.string.sure, null)
                .show();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * The flag only ever moves from not-removed to removed. `adsRemoved` must be false and differ
     * from `removeAds`, which requires `removeAds` to be true. So once removed, a false call is a
     * no-op.
     */
    private void updateAdState(boolean removeAds) {
        if (removeAds) findViewById(R.id.no_ad).setVisibility(View.INVISIBLE);
        if (!AdFlags.adsRemoved && AdFlags.adsRemoved != removeAds) {
            AdFlags.adsRemoved = removeAds;
            findViewById(R.id.no_ad).setVisibility(removeAds ? View.INVISIBLE : View.VISIBLE);
            // Persists the removal under "noAD", then records the billing event and hides the
            // banner.
            PrefsHelper.putBoolean(this, "noAD", removeAds);
            if (removeAds) {
                Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_billing)));
                AdsManager.INSTANCE.hideBanner();
            } else {
                AdsManager.INSTANCE.showAd(AdType.BANNER, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        // A first press, or a press more than 2000 ms after the last one, shows a toast and
        // records the time. For example, presses at 0 and 1500 ms exit; presses at 0 and 2500 ms
        // show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000 || exitTime == -1) {
            Toast.makeText(this, R.string.exit_confirm, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {

            this.finish();
            System.exit(0);
        }
    }

    @Override
    public void onBillingMessage(@StringRes int resId) {
        // Billing messages arrive as string resources and are shown as the dialog's title with a
        // single confirm button.
        showAlertDialog(resId);
    }

    @Override
    public boolean onConsume(BillingProduct product) {
        return false;
    }

    @Override
    public void onConsumeConfirm(BillingProduct product) {
    }

    @Override
    public void onPurchase(BillingProduct product) {
        // Both purchase callbacks remove ads the same way.
        updateAdState(true);
    }

    @Override
    public void onPurchased(BillingProduct product) {
        updateAdState(true);
    }

    @Override
    public void onSubscribe(BillingProduct product) {

    }

    @Override
    public void onUnSubscribe() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.learn:
            case R.id.color:
                // Learn and color share one branch. The `colorMode` extra is true only when the
                // color button was tapped.
                MobclickAgent.onEvent(this, v.getId()==R.id.color?"home_color":"home_learn");
                intent = new Intent(this, GroupsActivity.class);
                intent.putExtra("colorMode", v.getId()==R.id.color);
                break;
            case R.id.my_work:
                MobclickAgent.onEvent(this, "home_mywork");
                intent = new Intent(this, WorksActivity.class);
                break;
            case R.id.no_ad:
                MobclickAgent.onEvent(this, "home_noad");
                PurchaseDialog.Builder purchaseBuilder = new PurchaseDialog.Builder(this);
                SkuDetails skuDetails = BillingHelper.Companion.getInstance().getInappSkuDetails().get(BillingVip.getSku());
                // With known SKU details, the dialog shows the price and original price. Otherwise
                // a details refresh is requested and the dialog opens without prices.
                if (skuDetails!=null) {
                    purchaseBuilder.setPrices(skuDetails.getPrice(), skuDetails.getOriginalPrice(), null, null, AdFlags.purchaseStyle);
                } else {
                    BillingHelper.Companion.getInstance().refreshSkuDetails(true, false, null);
                    purchaseBuilder.setPrices(null, null, null, null, AdFlags.purchaseStyle);
                }
                purchaseBuilder.setCallback(new PurchaseDialog.Callback() {
                    @Override
                    public void onBuy() {
                        // Starts the purchase for `BillingVip` with this activity as the
                        // `BillingListener`.
                        BillingHelper.Companion.getInstance().launchPurchaseFlow(
                                MainActivity.this, BillingVip, MainActivity.this
                        );
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                purchaseBuilder.show();

                break;
            case R.id.setting:
                BillingHelper.Companion.getInstance().resetPurchases();
                SettingsDialog.Builder settingsBuilder = new SettingsDialog.Builder(this);
                settingsBuilder.setOnItemClick(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // `which` is compared against view ids. Any id other than policy or terms
                        // just closes the dialog.
                        switch (which) {
                            case R.id.policy:
                                startActivity(new Intent(MainActivity.this, PolicyActivity.class));
                                break;
                            case R.id.terms:
                                startActivity(new Intent(MainActivity.this, TermsActivity.class));
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
                settingsBuilder.show();
                break;
        }
        // Only the learn, color and my-work branches set an intent. The dialog branches leave it
        // null, so no activity starts.
        if (intent != null) startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            MobclickAgent.onResume(this);
        }
        // Forces portrait orientation whenever the screen resumes in any other orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        // Sets the shared `interstitialState` to 1 when ads are active. `onStop` clears a 1 back
        // to 0 for the next cycle.
        if (!AdFlags.adsRemoved) {
            BaseActivity.interstitialState = 1;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // On return to this screen, a banner is requested again only if ads are active, none is
        // shown and ads are not blocked.
        if (!AdFlags.adsRemoved && !AdFlags.bannerShown && !AdFlags.adsBlocked){
            AdsManager.INSTANCE.showAd(AdType.BANNER, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animator is started here and stopped in `onStop`, so it runs only while the screen
        // is visible.
        if (mHomeAnimatorView !=null) {
            mHomeAnimatorView.startAnimator();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mHomeAnimatorView !=null) {
            mHomeAnimatorView.stopAnimator();
        }
        if (BaseActivity.interstitialState == 1) BaseActivity.interstitialState = 0;
    }


}

/*
 * Loads a card ad configuration, decides whether a card may be shown, shows it in a dialog and
 * reports ad events, all through static state shared by every caller. init fetches a remote config
 * URL and downloads the file, falling back to the bundled asset file, and parseConfig turns the
 * JSON into cardConfig and sets isConfigSuccess. Every show method goes through showInternal and
 * hasAd. These answer at once when a config exists, or else first load the asset config on an IO
 * thread. showAdIfReady then applies the frequency rules and opens the dialog, whose listener is
 * wrapped so each event is reported before it is forwarded.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.FileUtils;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;

import app.core.AdConfig;
import app.core.CardInfo;
import app.core.IxtafenSdk;
import app.core.IoExecutor;
import app.core.LocaleParser;
import app.core.NativeCardDialog;
import app.core.YfDataReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示内推卡片广告
 * <p>
 * 初始化调用 {@link #init(Context, String, String)}
 * 调用{@link #show(Context)}显示卡片广告
 */
public class IxtafenAdCard {
    /**
     * Shared downloader that parseConfig uses to fetch the top-weighted cards' files before they
     * are displayed; init uses its own instance for the config file.
     */
    public static final FileDownloader downloader = new FileDownloader();

    /**
     * Event reporting is skipped entirely when this class cannot be loaded; the check runs once,
     * at class initialization.
     */
    public static final boolean hasYfDataAgent = isClassAvailable("com.fineboost.sdk.dataacqu.YFDataAgent");
    /**
     * Console switches are registered only when this class is present.
     */
    public static final boolean hasConsole = isClassAvailable("com.ixtafen.lib.console.IxtafenConsole");
    /**
     * A/B test group name taken from the remote config URL, or null; it is sent as abtest only
     * when non-empty.
     */
    public static String abTest;
    /**
     * Replaced as a whole by each successful parseConfig and keeps its last value when a later
     * parse fails.
     */
    public static AdConfig cardConfig;
    /**
     * Extra key/value pairs copied into every reported event; guarded by synchronizing on the map
     * itself.
     */
    public static final Map<String, Object> globalVariables = new HashMap<>();
    public static boolean isConfigSuccess = false;

    /**
     * Frequency state read by canShow and updated by showAdIfReady only after a dialog is shown;
     * lastShowTime 0 means no show yet, so the cooldown is skipped.
     */
    public static long lastShowTime = 0;
    public static int showCount = 0;
    /**
     * Incremented together with showCount on each show; canShow does not read it.
     */
    public static int loopCount = 0;

    /**
     * Makes the one-time setup in init run once per process, even with concurrent calls; the
     * config fetch below it is not covered by this flag.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Detects optional libraries at runtime by loading the class by name; a ClassNotFoundException
     * means the library is absent.
     */
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs count >= offset, at least cdTime seconds since the last show (cdTime 30 means 30000
     * ms), and showCount < maxShow. showCount counts the shows so far, so maxShow 3 allows three.
     * cardConfig must be non-null here.
     */
    public static boolean canShow(int count) {
        return count >= cardConfig.offset &&
                (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > cardConfig.cdTime * 1000L) &&
                (showCount < cardConfig.maxShow);
    }

    /**
     * Before any config is parsed, this starts init and answers false, so the first call reports
     * no ad even if one would be ready.
     */
    public static boolean hasAd(Context context) {
        if (isConfigSuccess) {
            return cardConfig.isReady(context);
        } else {
            init(context);
            return false;
        }
    }

    /**
     * A null name clears the group, so later reports omit abtest.
     */
    public static String setAbTest(String name) {
        abTest = name;
        return abTest;
    }

    /**
     * 初始化
     *
     * @param context context
     * @param appId   appId
     * @param channel channel
     */
    public static void init(Context context, String appId, String channel) {
        // Registers the app id and channel on the shared SDK instance before the common init runs.
        IxtafenSdk
                .getInstance()
                .setIxtafenAppId(appId)
                .setChannel(channel);
        init(context);
    }

    public static void init(Context context) {
        // getAndSet flips the flag atomically, so only the first caller enables the plugin config,
        // initializes the config module and registers the console switches.
        if (!initStarted.getAndSet(true)) {
            IxtafenSdk.getInstance().getPluginConfig().setEnabled(true);
            IxtafenAdConfig.init(context);
            registerConsoleSwitches();
        }

        // Repeats on each call until a config has been parsed.
        if (cardConfig == null) {
            IxtafenAdConfig.getUrl("card", new IxtafenAdConfig.UrlCallback() {
                @Override
                public void onCallback(@Nullable ValueInfo url) {
                    if (url != null) {
                        // url.isABTest decides whether the group name is kept or cleared.
                        setAbTest(url.isABTest ? url.abTestName : null);
                        new FileDownloader().download(url.getString(), new FileDownloader.DownloadCallback() {
                            @Override
                            public void onStatus(@NonNull FileDownloader.DownloadTask task, @NonNull FileDownloader.DownloadStatus status) {
                                // Only status codes 2 and -1 are acted on; any other status is
                                // ignored here.
                                switch (status.code) {
                                    // 下载成功
                                    case 2:
                                        // A downloaded file that fails to parse leaves
                                        // isConfigSuccess false, and the check below then falls
                                        // back to the bundled asset config.
                                        loadConfigJson(context, FileUtils.Text.readFile(task.filePath));
                                        if (!isConfigSuccess) {
                                            ensureLocalConfig(context);
                                        }
                                        break;

                                    // 下载失败
                                    case -1:
                                        ensureLocalConfig(context);
                                        break;
                                }
                            }
                        });
                    } else {
                        // No remote URL was returned, so the bundled asset config is used.
                        ensureLocalConfig(context);
                    }
                }
            });
        }
    }

    public static void loadConfigJson(Context context, String json) {
        parseConfig(context, json);
    }

    public static void ensureLocalConfig(Context context) {
        loadAssetConfig(context);
    }

    public static void reportAd(Context context, String eventName, boolean hasAd, CardInfo info) {
        reportAdEvent(context, eventName, hasAd, info);
    }

    /**
     * 设置全局变量
     * 上报事件时会一并上报这些变量
     *
     * @param key   变量名
     * @param value 变量值
     */
    public synchronized static void setGlobalVariable(@NonNull String key, @Nullable Object value) {
        // A null value removes the key. The lock on the map matches the one reportAdEvent takes
        // when it copies the map.
        synchronized (globalVariables) {
            if (value == null) {
                globalVariables.remove(key);
            } else {
                globalVariables.put(key, value);
            }
        }
    }

    /**
     * 开关调试
     */
    public static void setDebug(boolean debug) {
        IxtafenAdConfig.setDebug(debug);
    }

    /**
     * 开关测试
     */
    public static void setTest(boolean test) {
        IxtafenAdConfig.setTest(test);
    }

    public interface HasAdCallback {
        void onResult(boolean has);
    }

    /**
     * When the config is ready, the callback runs synchronously on the caller's thread; otherwise
     * it runs later on the main thread, after the asset config has been loaded.
     */
    public static void hasAd(Context context, HasAdCallback callback) {
        if (isConfigSuccess) {
            callback.onResult(cardConfig.isReady(context));
        } else {
            IoExecutor.execute(() -> hasAdAfterLoad(context, callback));
        }
    }

    /**
     * Wraps the caller's listener so each dialog event is reported first; the wrapped listener may
     * be null. onAdSelect and onShow both report ad_show, and onClose reports ad_cancel with no
     * card.
     */
    public static class CardListenerWrapper implements OnNativeAdCardListener {
        public final Context context;
        @Nullable
        public final OnNativeAdCardListener listener;

        public CardListenerWrapper(Context context, @Nullable OnNativeAdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onAdClick(CardInfo info) {
            reportAd(context, "ad_click", true, info);
            if (listener != null) {
                listener.onAdClick(info);
            }
        }

        @Override
        public void onAdSelect(CardInfo info) {
            reportAd(context, "ad_show", true, info);
            if (listener != null) {
                listener.onAdSelect(info);
            }
        }

        @Override
        public void onClose() {
            reportAd(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onShow() {
            reportAd(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public static void initYFDataAgent() {
        if (hasYfDataAgent) {
            YfDataReporter.init();
        }
    }

    /**
     * The payload is a snapshot of the global variables, followed by fixed keys that overwrite any
     * global with the same name.
     */
    public static void reportAdEvent(Context context, String eventName, boolean hasAd, @Nullable CardInfo info) {
        if (!hasYfDataAgent) {
            return;
        }

        Map<String, Object> data;
        // Copying under the lock lets setGlobalVariable run while the rest of the event is built.
        synchronized (globalVariables) {
            data = new HashMap<>(globalVariables);
        }
        data.put("ad_type", "ew_card");
        data.put("app_id", IxtafenSdk.getAppId());
        if (abTest != null && !abTest.isEmpty()) {
            data.put("abtest", abTest);
        }
        // ad_call carries only the has_ad/no_ad flag. ad_show and ad_click carry card details, or
        // ad_id card when no card is given. Other events, such as ad_cancel, get only the base
        // keys.
        if (eventName.equals("ad_call")) {
            data.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (eventName.equals("ad_show") || eventName.equals("ad_click")) {
            if (info != null) {
                data.put("ad_id", info.adId);
                data.put("ad_material_type", info.sourceType);
                // Any source type containing local reports the material id local instead of the
                // card's own material id.
                if (info.sourceType.contains("local")) {
                    data.put("ad_material_id", "local");
                } else {
                    data.put("ad_material_id", info.materialId);
                }
                data.put("ad_group_id", info.adGroupId);
            } else {
                data.put("ad_id", "card");
            }
        }

        YfDataReporter.report(eventName, data);
    }

    /**
     * If parsing failed, cardConfig is still null, so the callback is not called and no ad_call
     * event is reported for this request.
     */
    public static void dispatchHasAd(HasAdCallback hasAdCallback, Context context) {
        if (cardConfig != null) {
            IxtafenLog.logLibInfo("IxtafenAdCard", "mConfigInfo!=null");
            hasAdCallback.onResult(cardConfig.isReady(context));
        } else {
            IxtafenLog.logLibInfo("IxtafenAdCard", "mConfigInfo==null");
        }
    }

    /**
     * Runs on an IO thread and loads only the bundled asset config, not the remote one. It then
     * posts the answer to the main thread, so any dialog is created there.
     */
    public static void hasAdAfterLoad(Context context, HasAdCallback hasAdCallback) {
        loadAssetConfig(context);
        new Handler(Looper.getMainLooper()).post(() -> dispatchHasAd(hasAdCallback, context));
        IxtafenLog.logLibInfo("IxtafenAdCard", "SdkThreadPool END");
    }

    /**
     * manual bypasses canShow, so show displays whenever an ad is ready, while showOnResume
     * applies the offset, cooldown and cap. Example with offset 2, cdTime 30 and maxShow 3: count
     * 1 is refused; count 2 with no earlier show is displayed; another call 10 s later is refused
     * because 10000 ms is not over 30000 ms. Both branches report ad_call, with has_ad only when a
     * dialog is opened.
     */
    public static void showAdIfReady(boolean manual, int count, Context context, OnNativeAdCardListener listener, boolean hasAd) {
        IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + hasAd);
        if (hasAd && (manual || canShow(count))) {
            reportAdEvent(context, "ad_call", true, null);
            NativeCardDialog dialog = new NativeCardDialog(context, cardConfig);
            dialog.setListener(new CardListenerWrapper(context, listener));
            dialog.show();
            // The counters move only after a dialog is shown, so a refused call uses up neither
            // the cap nor the cooldown.
            lastShowTime = System.currentTimeMillis();
            loopCount++;
            showCount++;
        } else {
            reportAdEvent(context, "ad_call", false, null);
        }
    }

    /**
     * 显示卡片广告
     *
     * @param context Context
     */
    public static boolean show(Context context) {
        // count -1 is never checked because manual is true.
        return showInternal(context, true, -1, null);
    }

    /**
     * 显示卡片广告
     * @param context Context
     */
    public static boolean show(Context context,OnNativeAdCardListener adCardListener) {
        return showInternal(context, true, -1, adCardListener);
    }

    /**
     * 显示卡片广告 - (自带卡片切换频率控制)
     *
     * @param context Context
     * @param count   切屏次数
     */
    public static boolean showOnResume(Context context, int count) {
        // count is compared with cardConfig.offset, so cards appear only once the switch count
        // reaches that offset.
        return showInternal(context, false, count, null);
    }

    /**
     * 显示卡片广告 - (自带卡片切换频率控制)
     *
     * @param context Context
     * @param count   切屏次数
     */
    public static boolean showOnResume(Context context, int count,OnNativeAdCardListener adCardListener) {
        return showInternal(context, false, count, adCardListener);
    }

    /**
     * Always returns true; whether a card appears is decided later, in the hasAd callback.
     */
    public static boolean showInternal(Context context, boolean manual, int count, OnNativeAdCardListener listener) {
        hasAd(context, hasAd -> showAdIfReady(manual, count, context, listener, hasAd));
        return true;
    }

    /**
     * Reads the bundled ixtafen_ad_card_config.json and parses it the same way as a downloaded
     * config; an IOException is only printed, and the previous state is kept.
     */
    public static void loadAssetConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("ixtafen_ad_card_config.json");
            String config = FileUtils.Text.readStream(is);
            parseConfig(context, config);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds two console toggles when the console library is present.
     */
    public static void registerConsoleSwitches() {
        if (hasConsole) {
            IxtafenConsole.registerSwitch("内推卡片广告测试模式", new SwitchCallback() {
            });
            IxtafenConsole.registerSwitch("内推卡片广告详细日志", new SwitchCallback() {
            });
        }
    }

    /**
     * Any missing required key throws a JSONException that rejects the whole file. cardConfig and
     * isConfigSuccess are set only after the loop, so a partly parsed config is never published.
     */
    public static void parseConfig(Context context, String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String title = LocaleParser.localize(jsonObject.getJSONObject("title"));
            String button = LocaleParser.localize(jsonObject.getJSONObject("button"));
            int cdTime = jsonObject.getInt("cdTime");
            boolean enable = jsonObject.getBoolean("isOpen");
            int offset = jsonObject.getInt("offset");
            int maxShow = jsonObject.getInt("maxShow");
            // This local variable shadows the static loopCount and only fills config.loopCount.
            int loopCount = jsonObject.getInt("loopCount");
            int closeDelay = jsonObject.getInt("closeStartDelay");

            AdConfig config = new AdConfig();
            config.enabled = enable;
            config.title = title;
            config.cdTime = cdTime;
            config.offset = offset;
            config.maxShow = maxShow;
            config.loopCount = loopCount;
            config.closeStartDelay = closeDelay;

            JSONArray jsonArray = jsonObject.getJSONArray("configs");
            int configSize = jsonArray.length();
            for (int i = 0; i < configSize; i++) {
                JSONObject cardObj = jsonArray.getJSONObject(i);
                int weight = cardObj.getInt("weight");
                String adId = cardObj.getString("ad_id");
                String link = null, pkg = null;
                if (cardObj.has("link")) {
                    link = cardObj.getString("link");
                }
                if (cardObj.has("pkg")) {
                    pkg = cardObj.getString("pkg");
                }

                // Cards without a non-empty package name are skipped.
                if (pkg == null || pkg.isEmpty()) continue;

                JSONObject oLocales = cardObj.getJSONObject("locales");
                JSONObject oOriginLocale = LocaleParser.getBaseLocale(oLocales);
                JSONObject oLocale = LocaleParser.getLocale(oLocales);


                String caption, alternativeText, mime, url;
                // Cards for which LocaleParser.getLocale returns null are skipped; oOriginLocale
                // only supplies localHash.
                if (oLocale == null) continue;

                caption = oLocale.getString("caption");
                alternativeText = oLocale.getString("alternativeText");
                mime = oLocale.getString("mime");
                url = oLocale.getString("url");

                CardInfo info = new CardInfo();
                info.adId = adId;
                info.url = url;
                info.adGroupId = cardObj.getString("adgroup_id");
                // The fallback argument is evaluated first, so the card-level file_id must exist
                // even when the locale has its own; otherwise the whole parse fails.
                info.materialId = oLocale.optString("file_id", cardObj.getString("file_id"));
                info.adType = cardObj.getString("ad_type");
                info.content = caption;
                info.alternativeText = alternativeText;
                info.pkg = pkg;
                info.link = link;
                info.weight = weight;
                info.mime = mime;
                info.hash = oLocale.getString("hash");
                if (oOriginLocale != null) {
                    info.localHash = oOriginLocale.getString("hash");
                }
                if (cardObj.has("localFirst")) {
                    info.localFirst = cardObj.getBoolean("localFirst");
                }

                // A mime containing image makes a type 1 card previewed from url. Anything else is
                // a type 0 video, previewed from previewUrl, else from thumbnail, else left unset.
                if (mime.contains("image")) {
                    info.previewUrl = url;
                    // 图片
                    info.type = 1;
                } else {
                    info.videoUrl = url;
                    // 视频
                    info.type = 0;
                    if (oLocale.has("previewUrl")) {
                        info.previewUrl = oLocale.getString("previewUrl");
                    } else if (oLocale.has("thumbnail")) {
                        info.previewUrl = oLocale.getString("thumbnail");
                    }
                }

                // 使用多语言字符串
                String cardButton = oLocale.has("button") ? oLocale.getString("button") : button;
                String cardTitle = oLocale.has("title") ? oLocale.getString("title") : title;

                // The top-level button text serves only as this fallback; it is not stored on
                // config.
                info.buttonText = cardButton;
                info.title = cardTitle;

                config.addCard(context, info);
            }

            // Sorts cards by weight, highest first, then prefetches at most the first two.
            // Example: weights 10, 50, 30 become 50, 30, 10, and the cards weighted 50 and 30 are
            // downloaded.
            Collections.sort(config.cards, (first, second) -> Integer.compare(second.weight, first.weight));
            for (int i = 0; i < 2; i++) {
                if (i < config.cards.size()) {
                    final CardInfo info = config.cards.get(i);
                    downloader.download(info.url);
                }
            }

            // Publishing happens last, so readers see either the previous config or this complete
            // one.
            cardConfig = config;
            isConfigSuccess = true;
            IxtafenLog.logLibInfo("IxtafenAdCard", "解析配置成功");
        } catch (JSONException e) {
            IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
        }
    }
}

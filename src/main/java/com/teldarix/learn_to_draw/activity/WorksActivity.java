/*
 * Shows the pictures stored under the app's files/images folder as a horizontal strip that snaps
 * one work to the screen center, with delete, save-to-gallery, share and home actions for the
 * centered work. onCreate wires the buttons, initData sizes the strip, and loadWorks lists the
 * files on a worker thread and hands them to the adapter through a main-thread handler. The scroll
 * listener sums horizontal deltas into recycleViewOffset, and each action derives the current
 * index by dividing that offset by itemWidth. Interstitial ads may be shown on entry, and deleting
 * a work also removes its data folder and its path from the map returned by
 * MainActivity.getSvgMap.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ixtafen.sdkx.AdType;
import com.umeng.analytics.MobclickAgent;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.BaseDialog;
import app.core.ChoiceDialog;
import app.core.FileUtils;
import app.core.ImageLoader;
import app.core.PermissionUtils;
import app.core.ShareDialog;
import app.core.ShareUtils;
import app.core.SnackbarUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import learn.to.draw.glow.princess.R;

/**
 * Also the click listener for every thumbnail, set in ImageHolder, so a tap reaches onClick.
 */
public class WorksActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for starting PaintingActivity; onActivityResult refreshes the strip when it
     * comes back.
     */
    private static final int REQUEST_CODE = 130;
    private String TAG = "WorksActivity";
    /**
     * Horizontal space one item takes, in pixels: the work_item_height dimension plus 20dp. It is
     * the step that converts the scroll offset to an index.
     */
    private int itemWidth;
    /**
     * Width of each end spacer: half of what the shorter screen side leaves beside one item, e.g.
     * (1080 - 300) / 2 = 390, so work n sits centered when the offset is n * itemWidth.
     */
    private int halfRestWidth;
    private Point windowSize;
    private ValueAnimator scrollAnimator;
    /**
     * Last value the fling snap animator applied, so each frame scrolls only the difference from
     * it.
     */
    private int lastOffset;
    /**
     * Set when an idle-state snap starts and cleared on drag; while set, thumbnails load even if
     * isFlinging is true.
     */
    private boolean isScrollCorrecting;
    /**
     * True from SETTLING until the next IDLE or DRAGGING; thumbnails bound meanwhile keep the
     * placeholder.
     */
    private boolean isFlinging;
    private Drawable mDefaultBitmapDrawable;
    private View mLinearButtons;
    private Handler mHandler;
    /**
     * Total horizontal scroll in pixels, summed from onScrolled deltas and lowered by deleteItem;
     * currentPos is derived from it.
     */
    private int recycleViewOffset = 0;
    /**
     * Index into mList, not an adapter position, of the centered work; recomputed from
     * recycleViewOffset before use.
     */
    private int currentPos;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ThumbnailAdapter mAdapter;
    private ImageLoader mImageLoader;
    /**
     * Absolute paths of the works in descending order; adapter position p shows mList.get(p - 1).
     */
    private List<String> mList;

    private void initData() {

        windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        // Swaps so x holds the shorter side, giving the portrait width even when the display
        // reports landscape.
        if (windowSize.x > windowSize.y) {
            int temp = windowSize.x;
            windowSize.x = windowSize.y;
            windowSize.y = temp;
        }

        mLinearButtons = findViewById(R.id.linear_button);
        mRecyclerView = findViewById(R.id.recycle_view);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ThumbnailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new SnapScrollListener());

        mImageLoader = ImageLoader.getInstance();
        mDefaultBitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet));
        mList = new ArrayList<>();
        mHandler = new Handler();
        if (AdFlags.adsRemoved)
            findViewById(R.id.adv).setVisibility(View.GONE);
        itemWidth = (int) getResources().getDimension(R.dimen.work_item_height) + getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        halfRestWidth = (windowSize.x - itemWidth) / 2;
    }

    /**
     * A missing images folder is created and the empty view shown, with nothing listed and no ad.
     * Otherwise an interstitial may be shown and the folder is listed on a new thread.
     */
    private void loadWorks() {
        final File imagesDir = new File(getFilesDir(), "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
            findViewById(R.id.main_content).setVisibility(View.INVISIBLE);
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            return;
        } else if (!getIntent().getBooleanExtra("evaluate", false)
                && !AdFlags.adsRemoved
                && !AdFlags.interstitialSuppressed
                && !AdFlags.adsBlocked
                && getIntent().getBooleanExtra("showAD", true)
        ) {
            // Reached only when the intent's evaluate extra is false, its showAD extra is true or
            // absent, and none of the three ad flags is set; the shown time feeds the 30 s
            // throttle in onCreate.
            if (AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL)) {
                Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
                AdsManager.INSTANCE.showAd(AdType.INTERSTITIAL, null);
                AdFlags.lastInterstitialTime = System.currentTimeMillis();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> list = new ArrayList<>();
                // The filter is used only to collect every entry into list. Returning true adds
                // nothing else.
                imagesDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        list.add(file.getAbsolutePath());
                        return true;
                    }
                });
                // Reversing compareTo gives descending String order, e.g. .../b.png before
                // .../a.png.
                Collections.sort(list, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return -o1.compareTo(o2);
                    }
                });
                // The list is filled off the main thread; mList and the views are changed only in
                // this posted runnable.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mList.addAll(list);
                        Log.i(TAG, "loadWorks: " + mList.size());
                        // An empty folder hides the strip container and shows the empty view;
                        // otherwise the whole data set is rebound.
                        if (mList.isEmpty()) {
                            findViewById(R.id.linear).setVisibility(View.INVISIBLE);
                            findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Starts MainActivity; this activity is not finished here.
     */
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * The four buttons share one listener: home goes to onBackHome, the others to onOpItem.
     * initData must run before loadWorks, which uses the mList, mHandler and mAdapter that
     * initData creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works);
        View.OnClickListener onOpItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.home) {
                    onBackHome(v);
                } else
                    onOpItem(v);
            }
        };
        findViewById(R.id.delete).setOnClickListener(onOpItem);
        findViewById(R.id.save).setOnClickListener(onOpItem);
        findViewById(R.id.share).setOnClickListener(onOpItem);
        findViewById(R.id.home).setOnClickListener(onOpItem);

        initData();
        loadWorks();


        // Runs after loadWorks, so if loadWorks just showed an interstitial, lastInterstitialTime
        // is already current and this check, which needs more than 30000 ms since the last one,
        // skips a second ad.
        if (!AdFlags.adsRemoved && !AdFlags.adsBlocked) {
            long now = System.currentTimeMillis();
            if (now - AdFlags.lastInterstitialTime > 30000) {
                if (AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL)) {
                    AdsManager.INSTANCE.showAd(AdType.INTERSTITIAL, null);
                    AdFlags.lastInterstitialTime = now;
                    Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView.destroyDrawingCache();
        // Only a request; the runtime may defer or ignore the collection.
        Runtime.getRuntime().gc();
    }

    /**
     * Rounds the offset to the nearest index, e.g. 770 / 300 = 2.57 gives 3. Delete and save ask
     * for confirmation in a ChoiceDialog first; share opens a ShareDialog whose chosen id goes to
     * ShareUtils with the current path.
     */
    public void onOpItem(View v) {
        currentPos = Math.round((float) recycleViewOffset / itemWidth);
        int id = v.getId();
        if (id == R.id.delete || id == R.id.save) {
            final boolean save = v.getId() == R.id.save;
            MobclickAgent.onEvent(this, save ? "save" : "delete");
            ChoiceDialog dialog = new ChoiceDialog(this);
            dialog.setPositiveText(R.string.sure);
            dialog.setNegativeText(R.string.cancel);
            dialog.setOnItemClickListener(new BaseDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int id) {
                    if (id == R.id.dialog_positive) {
                        if (save) {
                            // Result 0 saves the current work and shows a toast, 2 shows a
                            // snackbar leading to settings; other results leave the save to
                            // onRequestPermissionsResult, whose code 1 saves the work at
                            // currentPos.
                            int result = PermissionUtils.checkWritePermission(WorksActivity.this);
                            if (result == 0) {
                                FileUtils.saveToGallery(WorksActivity.this, mList.get(currentPos), true);
                                Toast.makeText(WorksActivity.this, getString(R.string.success_save), Toast.LENGTH_SHORT).show();
                            } else if (result == 2) {
                                SnackbarUtils.showSettings(WorksActivity.this, findViewById(R.id.root),
                                        R.string.permission_never_write);
                            }
                        } else {
                            deleteItem();
                        }
                    }
                }
            });
            dialog.setMessage(save ? R.string.save_confirm : R.string.remove_confirm);
            dialog.setTitleText(save ? R.string.save : R.string.delete);
            dialog.show();
        } else if (id == R.id.share) {
            MobclickAgent.onEvent(this, "share");
            BaseDialog shareDialog = new ShareDialog(WorksActivity.this);
            shareDialog.setOnItemClickListener(new BaseDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int id) {
                    ShareUtils.share(id, WorksActivity.this, mList.get(currentPos));
                }
            });
            shareDialog.show();
        }
    }

    /**
     * Takes the index rounded up, e.g. offset 600 with width 300 gives 2 and 601 gives 3. An index
     * outside mList makes get throw, which shows a failure toast and deletes nothing.
     */
    private void deleteItem() {
        currentPos = (recycleViewOffset + itemWidth - 1) / itemWidth;
        String absolutePath;
        try {
            absolutePath = mList.get(currentPos);
        } catch (Exception e) {
            Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        mList.remove(currentPos);
        // Adapter positions are one ahead of mList indexes because of the leading spacer.
        mAdapter.notifyItemRemoved(currentPos + 1);
        mAdapter.notifyItemRangeChanged(currentPos + 1, mList.size() - currentPos + 1);
        // Unless the first work was removed, the offset drops by one item width, so currentPos
        // below names the previous work, e.g. 600 becomes 300 and index 1.
        if (currentPos != 0)
            recycleViewOffset -= itemWidth;
        currentPos = (recycleViewOffset) / itemWidth;


        File file = new File(absolutePath);
        String name = file.getName();
        // The data folder is named after the file name up to its first dot, e.g. abc.png maps to
        // files/abc.
        name = name.substring(0, name.indexOf('.'));
        File topDir = new File(getFilesDir(), name);
        // Its files go first because File.delete removes a directory only when it is empty;
        // listFiles returns null for an absent folder, which skips the loop.
        File[] files = topDir.listFiles();
        if (files != null) {
            for (File dataFile : files) {
                dataFile.delete();
            }
        }


        file.delete();
        topDir.delete();
        if (mList.size() == 0) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            findViewById(R.id.linear).setVisibility(View.INVISIBLE);
        }

        Log.i(TAG, "deleteItem: " + mList.size() + " " + currentPos);
        // Each list in the map loses its first entry equal to the deleted path; a null map stops
        // here without writing the file.
        HashMap<String, ArrayList<String>> svgMap = MainActivity.getSvgMap();
        if (svgMap == null) return;
        for (String key : svgMap.keySet()) {
            ArrayList<String> paintedPaths = svgMap.get(key);
            for (int i = 0; i < paintedPaths.size(); i++) {
                if (absolutePath.equals(paintedPaths.get(i))) {
                    paintedPaths.remove(i);
                    break;
                }
            }
        }

        // The edited map is written back to files/svg_map, creating the file first if needed; a
        // creation failure is only printed and the write is still attempted.
        File svgMapFile = new File(getFilesDir(), "svg_map");
        if (!svgMapFile.exists()) {
            try {
                svgMapFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtils.writeObject(svgMap, svgMapFile.getAbsolutePath());
    }

    /**
     * A return from PaintingActivity rebinds every thumbnail so edited works reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackHome(View view) {
        MobclickAgent.onEvent(this, "home");
        goHome();
    }

    /**
     * Does not call super, so the default back handling does not run; back opens MainActivity
     * instead.
     */
    @Override
    public void onBackPressed() {
        goHome();
    }

    /**
     * Opens PaintingActivity in color mode for the work at currentPos, passing its file name up to
     * the first dot, e.g. abc.png gives abc. If the lookup throws ArrayIndexOutOfBoundsException,
     * currentPos is recomputed from the offset by truncating division and read again.
     */
    @Override
    public void onClick(View v) {
        String origin;
        try {
            origin = mList.get(currentPos);
        } catch (ArrayIndexOutOfBoundsException e) {
            currentPos = recycleViewOffset / itemWidth;
            origin = mList.get(currentPos);
        }
        origin = new File(origin).getName();
        Intent intent = new Intent(this, PaintingActivity.class);
        Log.i(TAG, "onClick: " + origin);
        intent.putExtra("painting", origin.substring(0, origin.indexOf('.')));
        intent.putExtra("colorMode", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * PermissionUtils.handleResult maps the request to a code: 0 passes it to the default handler,
     * 1 saves the work at currentPos, 2 shows a snackbar asking for write permission and 3 shows
     * one pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int result = PermissionUtils.handleResult(requestCode, grantResults);
        switch (result) {
            case 0:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 1:
                FileUtils.saveToGallery(this, mList.get(currentPos), true);
                Toast.makeText(this, "success", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                SnackbarUtils.show(findViewById(R.id.root),
                        R.string.permission_confirm_write);
                break;
            case 3:
                SnackbarUtils.showSettings(WorksActivity.this, findViewById(R.id.root),
                        R.string.permission_never_write);
                break;
        }
    }

    /**
     * Fades the button bar's alpha from 0 to 1 or 1 to 0 over 200 ms. The bar is made visible at
     * start so a fade-in can be seen, and set invisible when a fade-out ends.
     */
    private void showHideToolBar(final boolean show) {
        final ValueAnimator animatorButton = ValueAnimator.ofFloat(show ? 0F : 1F,
                show ? 1F : 0F);
        animatorButton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mLinearButtons.setAlpha(value);
            }
        });
        animatorButton.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLinearButtons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLinearButtons.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorButton.setDuration(200);
        animatorButton.start();
    }

    /**
     * Snaps the nearest work to the center once scrolling stops. DRAGGING clears both flags and
     * fades the toolbar out, SETTLING marks a fling, and IDLE rebinds all items and snaps. With
     * fewer than two works every state change is ignored.
     */
    public class SnapScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mList.size() < 2) return;
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    boolean fling = isFlinging;
                    isFlinging = false;
                    // Rebinding now loads the images that binds during the fling skipped.
                    mAdapter.notifyDataSetChanged();

                    // With itemWidth 300, offset 740 gives remain 140, under half, so moveDis is
                    // -140 and currentPos stays 2; offset 770 gives remain 170, so moveDis is 130
                    // and currentPos becomes 3.
                    int remain = recycleViewOffset % itemWidth;
                    currentPos = recycleViewOffset / itemWidth;

                    // An exact stop needs no correction and shows the toolbar at once.
                    if (remain == 0) {
                        showHideToolBar(true);
                        break;
                    }
                    // Snap to the nearest item
                    int moveDis = remain < itemWidth / 2 ? -remain : itemWidth - remain;
                    if (remain >= itemWidth / 2) currentPos++;
                    // After a drag the correction uses smoothScrollBy; that scroll ends in another
                    // IDLE with remain 0, which shows the toolbar.
                    if (!fling) {
                        mRecyclerView.smoothScrollBy(moveDis, 0);
                    } else {
                        // After a fling the correction runs through a ValueAnimator; a running one
                        // is cancelled first, and its cancel listener hides the toolbar.
                        if (scrollAnimator != null && scrollAnimator.isRunning()) {
                            scrollAnimator.cancel();
                        }
                        lastOffset = 0;
                        // Duration scales with distance at 200 ms per full item, e.g. 130 px of
                        // 300 gives 86 ms.
                        scrollAnimator = ValueAnimator.ofInt(0, moveDis).setDuration(Math.abs(moveDis) * 200 / itemWidth);
                        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // scrollBy takes a delta, so the previous animated value is
                                // subtracted, e.g. values 0, 40, 90 scroll by 40 then 50.
                                mRecyclerView.scrollBy((int) animation.getAnimatedValue() - lastOffset, 0);
                                lastOffset = (int) animation.getAnimatedValue();
                            }
                        });
                        scrollAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        scrollAnimator.addListener(new Animator.AnimatorListener() {
                            public void onAnimationStart(Animator animation) {
                                mLinearButtons.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationRepeat(Animator animation) {
                            }

                            public void onAnimationEnd(Animator animation) {
                                showHideToolBar(true);
                            }

                            public void onAnimationCancel(Animator animation) {
                                mLinearButtons.setVisibility(View.INVISIBLE);
                            }
                        });
                        scrollAnimator.start();
                    }
                    // smoothScrollBy enters SETTLING and sets isFlinging again; this flag keeps
                    // thumbnails loading during the correction.
                    isScrollCorrecting = true;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    isFlinging = false;
                    isScrollCorrecting = false;
                    showHideToolBar(false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    isFlinging = true;
                    break;
                default:
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Every horizontal delta, including those from the snap scrolls, is added to the
            // running offset.
            recycleViewOffset += dx;
        }
    }

    /**
     * For n works it reports n + 2 positions, a spacer at each end and the works between, e.g. 3
     * works give 5 positions with work k at position k + 1.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter {

        // The first and last positions are spacers that let the edge items be centered
        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == mList.size() + 1) {
                return 1;
            } else
                return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    // Spacer view: halfRestWidth wide, 1 pixel high, with no content.
                    View view = new View(WorksActivity.this);
                    RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                            halfRestWidth, 1);
                    view.setLayoutParams(layoutParams);
                    return new RecyclerView.ViewHolder(view) {
                    };
                case 2:
                default:
                    // ImageHolder casts this inflated root to ImageView, so img_item's root must
                    // be one.
                    return new ImageHolder(getLayoutInflater().inflate(R.layout.img_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Spacers have nothing to bind; work positions read mList one index back.
            if (getItemViewType(position) == 2) {
                ((ImageHolder) holder).onBindView(mList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size() + 2;
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setOnClickListener(WorksActivity.this);
        }


        /**
         * Sets the placeholder first so a recycled view drops its previous image, tags the view
         * with the path, then has the ImageLoader show the file only when not flinging or while a
         * snap correction runs; skipped binds are redone by the idle rebind.
         */
        public void onBindView(String path) {
            imageView.setImageDrawable(mDefaultBitmapDrawable);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (!isFlinging || isScrollCorrecting) {
                if (path == null) return;
                imageView.setTag(path);
                if (mImageLoader != null) {
                    mImageLoader.displayImage(path, imageView, 0, 0);
                }
            }
        }
    }
}

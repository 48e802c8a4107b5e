/*
 * Shows the paintings of one group, picked by the "pos" intent extra, in a RecyclerView of one or
 * two columns that the user toggles and that is kept in preferences. onCreate calls initRes
 * (group, saved-file map, shared scroll table), then initAD (a possible interstitial), then init
 * (views and adapter, wrapped in a native ad adapter while ads are active). A tapped item's
 * position is mapped back to a painting index, and the painting either opens the purchase dialog
 * when locked or starts PaintingActivity, going through a continue-or-restart dialog when svgMap
 * lists a saved file. Each group's scroll offset lives in a static array, so it outlives this
 * screen. The purchase callbacks set the ads-removed flag and rebind, which hides the lock badges.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.SkuDetails;
import com.teldarix.baselibrary.BaseItemImageView;
import com.teldarix.learn_to_draw.bean.Group;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.ixtafen.sdkx.AdType;
import com.umeng.analytics.MobclickAgent;

import app.core.BillingListener;
import app.core.AdFlags;
import app.core.PrefsHelper;
import app.core.BillingHelper;
import app.core.MessageDialog;
import app.core.PurchaseDialog;
import app.core.GroupRepository;
import app.core.LaunchPrompt;
import app.core.ImageLoader;
import app.core.AdsManager;
import app.core.BillingProduct;
import app.core.SavedPaintingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import learn.to.draw.glow.princess.R;

public class PaintingListActivity extends BaseActivity implements
		View.OnClickListener, BillingListener {
	/**
	 * Request code for each PaintingActivity launch; onActivityResult rebinds every item when it
	 * comes back, so bind reads svgMap again for saved thumbnails.
	 */
	private static final int REQUEST_CODE = 292;
	private static final String TAG = "PaintingListActivity";

	/**
	 * Group shown here, taken from GroupRepository at index groupPos; its svg list gives the item
	 * count and is indexed by every click and bind.
	 */
	private Group mGroup;
	/**
	 * Read from the "colorMode" extra; it prefixes analytics events with "color_" or "learn_" and
	 * is passed on when a painting is started fresh.
	 */
	private boolean colorMode;


	/**
	 * Index of the group, used both for GroupRepository and for the slot in scrolledY.
	 */
	private int groupPos;
	/**
	 * Maps a painting name to saved file paths, and only the first path is used; a null map or a
	 * missing or empty list means no saved work.
	 */
	private HashMap<String, ArrayList<String>> svgMap;


	/**
	 * Static, one vertical offset per group, so reopening a group returns to where it was left;
	 * allocated once in initRes, sized by the group count at that time.
	 */
	private static int[] scrolledY;

	/**
	 * Screen width in pixels; init sets it before building SpaceItemDecoration, whose constructor
	 * reads it.
	 */
	private int width;
	private RecyclerView mRecyclerView;
	private GridLayoutManager mLayoutManager;
	private PaintingAdapter mAdapter;
	private ImageLoader mImageLoader;
	private Drawable mDefaultBitmapDrawable;
	/**
	 * Thumbnail edge passed to the image loader in bind.
	 */
	private int itemImgWidth;
	private int itemWidth;
	/**
	 * True means one column; stored under "linear_grid" and read on every getItemOffsets call.
	 */
	private boolean linearGrid = true;

	/**
	 * Needs initRes to have run first, since it reads mGroup, groupPos and scrolledY.
	 */
	private void init() {
		width = getResources().getDisplayMetrics().widthPixels;

		colorMode = getIntent().getBooleanExtra("colorMode", false);

		linearGrid = PrefsHelper.getBoolean(this, "linear_grid", true);

		TextView titleText = findViewById(R.id.title_text);
		// Picks the English, Hong Kong or mainland name from the locale flags that SplashActivity
		// sets.
		titleText.setText(GroupRepository.useEnglishName ? mGroup.getName() : GroupRepository.useTraditionalChinese ? mGroup.getName_HK() : mGroup.getName_CN());

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Half the screen width minus 12dp, then 4dp less for the image; e.g. 1080 px at density 3
		// gives 540 - 36 = 504 and 504 - 12 = 492.
		itemWidth = (size.x / 2) - (int)getResources().getDimension(R.dimen.dimen_12dp);
		itemImgWidth = itemWidth - (int)getResources().getDimension(R.dimen.dimen_4dp);

		mRecyclerView = findViewById(R.id.recyclerView);
		ImageView layoutMode = findViewById(R.id.layout_mode);
		layoutMode.setImageResource(linearGrid ?
				R.drawable.ic_grid_selector : R.drawable.ic_linear_selector);
		mLayoutManager = new GridLayoutManager(this, linearGrid ? 1 : 2);
		mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		mAdapter = new PaintingAdapter();
		// The wrapper inserts ad rows, so its positions differ from painting indexes; onClick
		// converts them back, and data changes are still sent to mAdapter.
		if (!AdFlags.adsRemoved && !AdFlags.adsBlocked) {
			RecyclerView.LayoutParams nativeAdViewParams = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			NativeAdWrapAdapter nativeAdAdapter = new NativeAdWrapAdapter.Builder(this, mAdapter,
					R.layout.list_ad_item).setAdLayoutParams(nativeAdViewParams).build();
			nativeAdAdapter.setShowAds(true);
			mRecyclerView.setAdapter(nativeAdAdapter);
		}else{
			mRecyclerView.setAdapter(mAdapter);
		}



		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new SpaceItemDecoration());
		mImageLoader = ImageLoader.getInstance();
		mDefaultBitmapDrawable = new BitmapDrawable(
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_nointernet));

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Adds each scroll delta to this group's slot, keeping the slot equal to the
				// current offset.
				scrolledY[groupPos] += dy;
			}
		});

		// Restores the stored scroll offset of this group after the first layout; onScrolled then
		// stores it again.
		mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int savedOffset = scrolledY[groupPos];
				// Zeroed before scrollBy because scrollBy fires onScrolled, which adds the
				// distance back; e.g. a saved 900 becomes 0, then 900 again after a full scroll.
				// Without this it would double.
				scrolledY[groupPos] = 0;
				mRecyclerView.scrollBy(0, savedOffset);

				// Removed so the restore runs only after the first layout and not on later ones.
				mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public class MySpanSize extends GridLayoutManager.SpanSizeLookup {

		@Override
		public int getSpanSize(int i) {
			// Every position takes one span, whether there are one or two columns.
			return 1;
		}
	}

	@Override
	public boolean hasAD() {
		return false;
	}

	private void initAD() {
		if (!AdFlags.adsRemoved && !AdFlags.adsBlocked) {
			long currentTimeMillis = System.currentTimeMillis();
			// At most one interstitial per 30,000 ms across screens, measured from the last one
			// shown.
			if (currentTimeMillis - AdFlags.lastInterstitialTime > 30000L) {
				if (AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL)) {
					AdsManager.INSTANCE.showAd(AdType.INTERSTITIAL, null);
					// The time is recorded only when an ad was actually shown, so a missing ad
					// does not restart the wait.
					AdFlags.lastInterstitialTime = currentTimeMillis;
					Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
				}
			}
		}
	}

	private void initRes() {
		// Defaults to the first group when the extra is absent.
		groupPos = getIntent().getIntExtra("pos", 0);
		mGroup = GroupRepository.getGroups().get(groupPos);
		svgMap = MainActivity.getSvgMap();
		// Created only once per process; later instances reuse it, keeping the offsets.
		if (scrolledY == null) {
			scrolledY = new int[GroupRepository.getGroups().size()];
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebinds every item rather than one, since any painting may have been saved.
		if (requestCode == REQUEST_CODE) {
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_painting_list);

		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.layout_mode).setOnClickListener(this);

		initRes();

		initAD();

		init();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mRecyclerView.destroyDrawingCache();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home) {
			onBackPressed();
		} else if (id == R.id.layout_mode) {
			// Flips the mode, stores it, logs "list_span_count_1" or "_2", changes the span count
			// and swaps the icon; the rebind makes the decoration apply the new offsets.
			linearGrid = !linearGrid;
			PrefsHelper.putBoolean(this, "linear_grid", linearGrid);

			MobclickAgent.onEvent(this, "list_span_count_" + (linearGrid ? 1 : 2));

			mLayoutManager.setSpanCount(linearGrid ? 1 : 2);
			((ImageView) v).setImageResource(linearGrid ?
					R.drawable.ic_grid_selector : R.drawable.ic_linear_selector);
			mAdapter.notifyDataSetChanged();
		} else if (null != v.getTag() && v.getTag() instanceof PaintingViewHolder) {
			PaintingViewHolder holder = (PaintingViewHolder)v.getTag();
			int pos = holder.getAdapterPosition();
			RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
			int childPos = pos;
			// With the ad wrapper, the adapter position counts ad rows and is turned into a
			// painting index; NO_POSITION, e.g. during a pending layout, ignores the tap.
			if (pos != RecyclerView.NO_POSITION && adapter instanceof NativeAdWrapAdapter) {
				childPos = ((NativeAdWrapAdapter)adapter).toChildAdapterPosition(pos);
			}

			if (childPos != RecyclerView.NO_POSITION) onItemClick(childPos);
		}
	}

	@Override
	public boolean onConsume(BillingProduct billingProduct) {
		return false;
	}

	@Override
	public void onConsumeConfirm(BillingProduct billingProduct) {

	}

	@Override
	public void onPurchase(BillingProduct billingProduct) {
		// Both purchase callbacks unlock the same way.
		updateAdState(true);
	}

	@Override
	public void onPurchased(BillingProduct billingProduct) {
		updateAdState(true);
	}

	@Override
	public void onSubscribe(BillingProduct billingProduct) {

	}

	@Override
	public void onUnSubscribe() {

	}

	@Override
	public void onBillingMessage(@StringRes int messageResId) {
		// Billing messages are shown in a dialog with a single confirm button.
		showAlertDialog(messageResId);
	}

	/**
	 * A locked item (not free, no VIP, packUnlocked false) opens the purchase dialog. Otherwise
	 * it opens PaintingActivity, going through the saved-painting dialog if svgMap holds a file
	 * for this painting. Always returns true.
	 */
	private boolean onItemClick(final int position) {
		if (!AdFlags.adsRemoved && !mGroup.getSvgs().get(position).isFree() &&
				!AdFlags.packUnlocked) {
			PurchaseDialog.Builder builder = new PurchaseDialog.Builder(PaintingListActivity.this);
			builder.setGroupInfo(mGroup.getLogo(), mGroup.getColor(),
					GroupRepository.useEnglishName ? mGroup.getName() : GroupRepository.useTraditionalChinese ? mGroup.getName_HK() : mGroup.getName_CN());

			BillingHelper.Companion billing = BillingHelper.Companion;
			// Uses the cached price of the VIP product; when it is missing, a refresh is requested
			// and the dialog opens without prices.
			SkuDetails details = billing.getInstance().getInappSkuDetails().get(MainActivity.BillingVip.getSku());
			if (details != null) {
				builder.setPrices(details.getPrice(), details.getOriginalPrice(), null, null, AdFlags.purchaseStyle);
			} else {
				billing.getInstance().refreshSkuDetails(true, false, null);
				builder.setPrices(null, null, null, null, AdFlags.purchaseStyle);
			}

			builder.setCallback(new PurchaseDialog.Callback() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onBuy() {
					BillingHelper.Companion.getInstance().launchPurchaseFlow(
						PaintingListActivity.this, MainActivity.BillingVip, PaintingListActivity.this);

				}
			});
			builder.show();
			return true;
		}
		// Looks up saved files by the painting's name, the same key bind uses.
		ArrayList<String> svgFiles = svgMap != null ? svgMap.get(mGroup.getSvgs().get(position).getName()) : null;
		if (svgFiles != null && svgFiles.size() > 0) {
			final String fileName = new File(svgFiles.get(0)).getName();
			// A saved painting exists: offer to continue it or to start over.
			SavedPaintingDialog.Builder builder = new SavedPaintingDialog.Builder(this);
			builder.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == R.id.continue_) {
						MobclickAgent.onEvent(PaintingListActivity.this, (colorMode ? "color_" : "learn_") + "continue");

						Intent intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
						// Cuts the name at its first dot, so "cat.1.png" gives "cat", and the
						// saved painting is named instead of a resource id.
						intent.putExtra("painting", fileName.substring(0, fileName.indexOf('.')));
						intent.putExtra("colorMode", true);
						intent.putExtra("pos", groupPos);
						startActivityForResult(intent, REQUEST_CODE);
						dialog.dismiss();
					} else if (which == R.id.renew) {
						// Event names count from 1, e.g. position 4 in learn mode logs "learn_5".
						MobclickAgent.onEvent(PaintingListActivity.this, (colorMode ? "color_" : "learn_") + (position + 1));

						Intent intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
						intent.putExtra("resId", mGroup.getSvgs().get(position).getRes());
						intent.putExtra("resName", mGroup.getSvgs().get(position).getName());
						intent.putExtra("colorMode", colorMode);
						intent.putExtra("pos", groupPos);
						startActivityForResult(intent, REQUEST_CODE);
						dialog.dismiss();
					}
				}
			});
			builder.show();
		} else {
			MobclickAgent.onEvent(PaintingListActivity.this, (colorMode ? "color_" : "learn_") + (position + 1));

			Intent intent = new Intent(PaintingListActivity.this, PaintingActivity.class);
			intent.putExtra("resId", mGroup.getSvgs().get(position).getRes());
			intent.putExtra("resName", mGroup.getSvgs().get(position).getName());
			intent.putExtra("colorMode", colorMode);
			intent.putExtra("pos", groupPos);
			startActivityForResult(intent, REQUEST_CODE);
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The prompt shows at most once per process, since the flag is cleared after it appears.
		if (AdFlags.showLaunchPrompt) {
			LaunchPrompt.show(this);
			AdFlags.showLaunchPrompt = false;
		}
	}

	private void showAlertDialog(@StringRes final int messageId) {
		MessageDialog alertDialog = new MessageDialog(this);
		alertDialog.setMessage(messageId);
		alertDialog.setPositiveButton(R.string.sure);
		alertDialog.show();
	}

	/**
	 * Only true marks the purchase (which unlocks paintings) and triggers a rebind; false does nothing.
	 */
	private void updateAdState(boolean adsFree) {
		// Only true changes state; the rebind hides the lock badges because bind checks
		// adsRemoved.
		if (adsFree) {
			AdFlags.adsRemoved = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One item per svg of the group; views come from list_item and binding is done by the holder.
	 */
	public class PaintingAdapter extends RecyclerView.Adapter<PaintingViewHolder> {

		@Override
		public void onBindViewHolder(@NonNull PaintingViewHolder viewHolder, int position) {
			viewHolder.bind(position);
		}

		@NonNull
		@Override
		public PaintingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
			View itemView = getLayoutInflater().inflate(R.layout.list_item, viewGroup, false);
			itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return new PaintingViewHolder(itemView);
		}

		@Override
		public int getItemCount() {
			return mGroup.getSvgs().size();
		}
	}

	public class PaintingViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Set in bind but not read here; clicks use getAdapterPosition instead.
		 */
		public int position;
		public ImageView imageView;
		public View vipView;
		public View adTagView;

		public PaintingViewHolder(View view) {
			super(view);

			imageView = view.findViewById(R.id.img);

			vipView = view.findViewById(R.id.vip);

			adTagView = view.findViewById(R.id.ad_tag);

			view.setOnClickListener(PaintingListActivity.this);
			// Lets onClick, shared by all items, find this holder from the clicked view.
			view.setTag(this);
		}

		public void bind(int position) {
			this.position = position;

			// The ad tag is hidden on every painting item.
			adTagView.setVisibility(View.INVISIBLE);

			ArrayList<String> svgFiles = svgMap != null ? svgMap.get(mGroup.getSvgs().get(position).getName()) : null;
			if (svgFiles != null && svgFiles.size() > 0) {
				// Saved work: the svg is loaded at a third of the edge, then the saved file at
				// full size into the same view, and the lock badge is hidden.
				mImageLoader.loadSvg(mGroup.getSvgs().get(position).getRes(), imageView,
						itemImgWidth / 3, itemImgWidth / 3,
						0, 0);
				mImageLoader.loadFile(svgFiles.get(0), imageView,
						itemImgWidth, itemImgWidth);
				vipView.setVisibility(View.INVISIBLE);
			} else {
				// No saved file: the svg is loaded at full size, the view's separate svg bitmap is
				// cleared, and the badge shows only under the same lock rule as onItemClick.
				mImageLoader.loadSvg(mGroup.getSvgs().get(position).getRes(), imageView, itemImgWidth, itemImgWidth,
						1, 0);

				((BaseItemImageView) imageView).setSvgImageBitmap(null);
				vipView.setVisibility(AdFlags.adsRemoved || AdFlags.packUnlocked || mGroup.getSvgs().get(position).isFree() ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * Spacing between items, worked out again for each item from the current linearGrid value.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int space;
		private int linearSpace;

		public SpaceItemDecoration() {
			space = (int)getResources().getDimension(R.dimen.dimen_6dp);
			// Side margin that centres a single column at dialog_width; e.g. 1080 px screen and
			// 900 px width give 90 on each side.
			linearSpace = (width - getResources().getDimensionPixelSize(R.dimen.dialog_width)) / 2;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int pos = parent.getChildLayoutPosition(view);

			if (linearGrid) {
				outRect.left = outRect.right = linearSpace;
				outRect.top = space * 4;
			} else {
				outRect.top = space * 2;

				// Even layout positions form the left column; outer edges get twice the space of
				// each inner edge, so with space 18 the outer margin is 36, the same as the 18 +
				// 18 gap between the columns.
				if (pos % 2 == 0) {
					outRect.right = space;
					outRect.left = space * 2;
				} else {
					outRect.right = space * 2;
					outRect.left = space;
				}
			}
		}
	}
}

/*
 * Shows the list of drawing groups as a vertical list, titled by the `colorMode` intent extra.
 * Tapping a row opens `PaintingListActivity` with that mode and the row's position. On creation it
 * may first show an interstitial ad, using the static `AdFlags` fields it shares with other
 * screens. The adapter's count and each row's binding both read `GroupRepository.getGroups()`
 * directly, so an adapter position is always an index into that list.
 */
package com.teldarix.learn_to_draw.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.learn_to_draw.bean.Group;
import com.ixtafen.sdkx.AdType;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.GroupRepository;
import app.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import learn.to.draw.glow.princess.R;

public class GroupsActivity extends BaseActivity {
    private static final String TAG = "GroupsActivity";
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private GroupsAdapter mAdapter;
    private ImageLoader mImageLoader;

    /**
     * Set once in `init` from the intent. It picks the title text and is forwarded unchanged to
     * the next screen.
     */
    private boolean colorMode;
    /**
     * Screen width in pixels. Rows are half this tall, and logos are requested at this width
     * squared.
     */
    private int width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        initAds();
        init();

    }

    /**
     * An interstitial is shown only when ads are neither removed nor blocked, more than 30000 ms
     * have passed since the last one, and one is available. For example, if the last one was at t,
     * opening this screen at t+25 s shows nothing.
     */
    private void initAds() {
        if (!AdFlags.adsRemoved && !AdFlags.adsBlocked) {
            long current = System.currentTimeMillis();
            if (current - AdFlags.lastInterstitialTime > 30 * 1000 && AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL)) {
                AdsManager.INSTANCE.showAd(AdType.INTERSTITIAL, null);
                // The timestamp is updated only when an ad is actually shown. Because `AdFlags` is
                // static, the 30 s gap applies across every screen that reads it.
                AdFlags.lastInterstitialTime = current;
                Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
            }
        }
    }

    private void init(){
        colorMode = getIntent().getBooleanExtra("colorMode", false);
        width = getResources().getDisplayMetrics().widthPixels;
        TextView textView = findViewById(R.id.title_text);
        textView.setText(colorMode ? R.string.color_upper : R.string.learn_upper);
        mRecyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter = new GroupsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new TopSpacingDecoration());
        mImageLoader = ImageLoader.getInstance();
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public class TopSpacingDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 5-pixel gap, in raw pixels rather than dp, above every row, including the
            // first one.
            outRect.top = 5;
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView bgImage;
        public TextView nameText;
        public GroupViewHolder(View v){
            super(v);
            v.setOnClickListener(this);
            bgImage = v.findViewById(R.id.bg_img);
            nameText = v.findViewById(R.id.name);
        }

        /**
         * Looks up the group by adapter position. On a null entry it returns early, so a recycled
         * holder keeps its previous name and image.
         */
        public void bind(int pos){
            Group group = GroupRepository.getGroups().get(pos);
            if (group==null){
                return;
            }
            // The English name wins whenever `useEnglishName` is set. Otherwise the
            // traditional-Chinese flag chooses between the HK and CN names.
            nameText.setText(GroupRepository.useEnglishName? group.getName_upper():GroupRepository.useTraditionalChinese?group.getName_HK():group.getName_CN());
            String url = group.getLogo();
            // The URL is stored as the image view's tag. When a recycled holder is rebound to the
            // same logo, the reload is skipped.
            if ( url.equals(bgImage.getTag())){
                return;
            }
            bgImage.setTag(url);
            mImageLoader.loadImage( url, bgImage,width, width,3,group.getColor());

        }

        @Override
        public void onClick(View view) {
            // `NO_POSITION` occurs while the adapter is mid-update. The click is ignored rather
            // than opening a wrong or invalid group.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION){
                return;
            }
            Intent intent = new Intent(GroupsActivity.this, PaintingListActivity.class);
            intent.putExtra("colorMode", colorMode);
            // The position is the index into `GroupRepository.getGroups()` that this row was bound
            // from.
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }

    public class GroupsAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view  = getLayoutInflater().inflate(R.layout.group_item, viewGroup, false);
            // Each row is half the screen width tall. For example, a 1080 px wide screen gives 540
            // px rows.
            view.setLayoutParams(new AbsListView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,width/2));
            return new GroupViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list from the repository counts as zero items, so the list renders empty
            // instead of failing.
            List<Group> groups = GroupRepository.getGroups();
            if (groups == null) {
                groups = new ArrayList<>();
            }
            return groups.size();
        }
    }

    @Override
    public boolean hasAD() {
        return false;
    }
}

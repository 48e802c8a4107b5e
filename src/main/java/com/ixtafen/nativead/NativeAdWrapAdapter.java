/*
 * The Builder collects the wrapped adapter, the ad layout and optional layout params; construction
 * subscribes to the wrapped adapter, so any change refreshes the whole list. With ads shown, every
 * third position is an ad row, and counts, view types and binding all follow from isAdPosition and
 * toChildAdapterPosition. With ads hidden, positions pass through unchanged. Ad rows are inflated
 * here but never bound.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a list's adapter and, while ads are shown, puts a native ad row (the given layout) after
 * every AD_INTERVAL rows of the list. Positions of this adapter count the ad rows;
 * toChildAdapterPosition maps them back to the wrapped adapter's positions.
 */
public class NativeAdWrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Rows of the wrapped list between two ad rows. */
    public static final int AD_INTERVAL = 2;
    /**
     * Must differ from every view type the wrapped adapter returns, or its rows would be given ad
     * views.
     */
    private static final int TYPE_AD = -0x4144;

    private final Context context;
    private final RecyclerView.Adapter child;
    private final int adLayoutId;
    private final RecyclerView.LayoutParams adLayoutParams;
    private boolean showAds;

    private NativeAdWrapAdapter(Builder builder) {
        context = builder.context;
        child = builder.child;
        adLayoutId = builder.adLayoutId;
        adLayoutParams = builder.adLayoutParams;
        // Any change of the wrapped list is passed on whole, since ad rows shift the positions.
        child.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggling changes the count and every position after the first ad, so the whole list is
     * refreshed.
     */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        notifyDataSetChanged();
    }

    private boolean isAdPosition(int position) {
        // With AD_INTERVAL 2, positions 2, 5, 8 and so on are ads, since position + 1 is then a
        // multiple of 3; with ads hidden, none are.
        return showAds && (position + 1) % (AD_INTERVAL + 1) == 0;
    }

    /** The wrapped adapter's position of a row, or NO_POSITION for an ad row. */
    public int toChildAdapterPosition(int position) {
        if (position == RecyclerView.NO_POSITION || isAdPosition(position)) {
            return RecyclerView.NO_POSITION;
        }
        // Each earlier ad row shifts the child position back by one; for example, position 4 has
        // one ad before it (4 / 3 = 1) and maps to child 3.
        return showAds ? position - position / (AD_INTERVAL + 1) : position;
    }

    @Override
    public int getItemCount() {
        int count = child.getItemCount();
        // One ad per full group of AD_INTERVAL rows, so a trailing full group gets an ad after it:
        // 4 rows give 6 positions (ads at 2 and 5), and 3 rows give 4.
        return showAds ? count + count / AD_INTERVAL : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Non-ad rows keep the wrapped adapter's own view type for their mapped position.
        return isAdPosition(position) ? TYPE_AD : child.getItemViewType(toChildAdapterPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(adLayoutId, parent, false);
            if (adLayoutParams != null) {
                // Each ad view gets its own copy of the given params, so ad rows never share one
                // params object.
                view.setLayoutParams(new RecyclerView.LayoutParams(adLayoutParams));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return child.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad rows get no binding here; they show whatever the inflated layout holds.
        if (!isAdPosition(position)) {
            child.onBindViewHolder(holder, toChildAdapterPosition(position));
        }
    }

    public static class Builder {
        private final Context context;
        private final RecyclerView.Adapter child;
        private final int adLayoutId;
        private RecyclerView.LayoutParams adLayoutParams;

        public Builder(Context context, RecyclerView.Adapter child, int adLayoutId) {
            this.context = context;
            this.child = child;
            this.adLayoutId = adLayoutId;
        }

        public Builder setAdLayoutParams(RecyclerView.LayoutParams params) {
            adLayoutParams = params;
            return this;
        }

        public NativeAdWrapAdapter build() {
            return new NativeAdWrapAdapter(this);
        }
    }
}

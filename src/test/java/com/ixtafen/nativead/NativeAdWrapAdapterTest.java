package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import learn.to.draw.glow.princess.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdWrapAdapterTest {
    private int rows = 9;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> list = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return rows;
        }
    };

    @Test
    public void adRowsShiftPositionsAndMapBack() {
        NativeAdWrapAdapter adapter = new NativeAdWrapAdapter.Builder(RuntimeEnvironment.getApplication(),
                list, R.layout.list_ad_item).build();
        // Without ads the positions are the list's own.
        assertEquals(9, adapter.getItemCount());
        assertEquals(4, adapter.toChildAdapterPosition(4));

        adapter.setShowAds(true);
        // An ad row after every two: rows 0-1, ad, 2-3, ad, 4-5, ad, 6-7, ad, 8.
        assertEquals(13, adapter.getItemCount());
        assertEquals(1, adapter.toChildAdapterPosition(1));
        assertEquals(RecyclerView.NO_POSITION, adapter.toChildAdapterPosition(2));
        assertEquals(2, adapter.toChildAdapterPosition(3));
        assertEquals(RecyclerView.NO_POSITION, adapter.toChildAdapterPosition(11));
        assertEquals(8, adapter.toChildAdapterPosition(12));
        assertEquals(RecyclerView.NO_POSITION, adapter.toChildAdapterPosition(RecyclerView.NO_POSITION));

        // A change of the wrapped list reaches whoever observes the wrapper.
        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        rows = 3;
        list.notifyDataSetChanged();
        assertEquals(1, changes[0]);
        assertEquals(4, adapter.getItemCount());
    }
}

/*
 * Binds a list of CardInfo entries to RecyclerView pages of two kinds: video cards for type 0, and
 * image cards, which onCreateViewHolder makes for any other type. Each page has a title, content
 * text and a tvGo button whose clicks go to OnItemClickListener. A video card shows a cover image
 * and, while its entry is selected, plays the video through its own MediaPlayer drawn on a
 * TextureView. Entries without a local source are first fetched through FileDownloader. Background
 * and main-thread work go through runOnIoThread and runOnUiThread, and both skip work once
 * onDestroy has set isDestroyed. The owner calls onDestroy to stop downloads, recycle cached
 * frames and release every video holder's player.
 */
package com.ixtafen.ad.card.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixtafen.ad.card.R;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.lib.log.IxtafenLog;

import app.core.AdConfig;
import app.core.CardInfo;
import app.core.CardInfo.VideoSource;
import app.core.IoExecutor;
import app.core.PerfTrace;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class CardPagerAdapter extends RecyclerView.Adapter<CardPagerAdapter.ViewHolder> {
    /**
     * This adapter's thumbnails, keyed by url and filled from the IO threads. Its onDestroy recycles
     * and clears them, leaving other adapters' thumbnails alone.
     */
    private final Map<String, Bitmap> videoFrameCache = new ConcurrentHashMap<>();
    /**
     * Each VideoViewHolder adds itself here in its constructor and is never removed, so onDestroy
     * can release the players of all holders ever created, including those now off screen.
     */
    private final List<VideoViewHolder> videoHolders = new ArrayList<>();
    /**
     * Bound to the main looper; runOnUiThread posts here when it is called from any other thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FileDownloader fileDownloader = new FileDownloader();
    /**
     * The caller's list is kept by reference and read live for the item count, the view types and
     * click lookups.
     */
    private final List<CardInfo> infoList;
    private final AdConfig configInfo;
    private OnItemClickListener onClickListener;
    /**
     * Once set by onDestroy it is never cleared; the loaders and both run helpers return early on
     * it.
     */
    private boolean isDestroyed = false;

    public CardPagerAdapter(List<CardInfo> infoList, AdConfig configInfo) {
        this.infoList = infoList;
        this.configInfo = configInfo;
    }

    /**
     * Returns the cached frame for url, or decodes a representative frame from the byte range of
     * fd that starts at offset and runs for length bytes, then caches it. The cache is keyed on
     * url alone, so a later call with the same url returns the first frame whatever fd is passed.
     * Returns null when no frame comes out or decoding throws.
     */
    @Nullable
    public Bitmap getVideoThumb(String url, FileDescriptor fd, long offset, long length) {
        PerfTrace.begin("getVideoThumb");
        if (!videoFrameCache.containsKey(url)) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fd, offset, length);
                Bitmap bitmap = retriever.getFrameAtTime();
                retriever.release();
                // A null or recycled frame is not cached, so the next call for this url tries to
                // decode again.
                if (bitmap == null || bitmap.isRecycled()) {
                    return null;
                }
                videoFrameCache.put(url, bitmap);
                return bitmap;
            } catch (Exception e) {
                IxtafenLog.logLibError("IxtafenAdCard","获取视频帧失败",e);
                return null;
            }finally {
                PerfTrace.end("getVideoThumb");
            }
        } else {
            PerfTrace.end("getVideoThumb");
            return videoFrameCache.get(url);
        }

    }

    /**
     * Loads url, a file path or a remote address, center-cropped into imageView on the main
     * thread, so download callbacks can call it from any thread. On failure it shows the
     * placeholder centered and returns true, so Glide does not apply its own failure handling to
     * the target. On success it switches to FIT_XY and returns false, so Glide still sets the
     * drawable.
     */
    private void loadByGlide(Context context, String url, ImageView imageView) {
        if (isDestroyed) return;
        runOnUiThread(() -> {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.nac_ic_no_img);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }
                    }).into(imageView);
        });
    }

    /**
     * Makes the cover visible on the calling thread, then gets the frame on an IO thread and hands
     * the Bitmap to Glide on the main thread. If no frame can be had, the image view keeps
     * whatever it already showed.
     */
    private void loadByGlideVideo(Context context, String url, FileDescriptor fd, long offset, long length, ImageView imageView) {
        if (isDestroyed) return;
        imageView.setVisibility(View.VISIBLE);
        runOnIoThread(() -> {
            if (isDestroyed) return;
            Bitmap frame = getVideoThumb(url, fd, offset, length);
            if (frame == null || frame.isRecycled()) return;
            // Glide starts loads on the main thread only.
            runOnUiThread(() -> Glide.with(context)
                    .load(frame)
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imageView.setImageResource(R.drawable.nac_ic_no_img);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }
                    }).into(imageView));
        });
    }

    /**
     * On an IO thread it resets the holder's player, points it at the source's descriptor range,
     * prepares it synchronously, starts it and then closes the source. The prepared listener turns
     * on looping and hides the cover once video frames actually render, so the cover stays up
     * until the video shows.
     */
    private void playVideo(Context context, final VideoViewHolder holder, final VideoSource source) {
        runOnIoThread(() -> {
            PerfTrace.begin("playVideo");
            try {
                holder.mediaPlayer.setOnPreparedListener(mp -> {
                    mp.setOnInfoListener((player, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            runOnUiThread(() -> holder.imageView.setVisibility(View.GONE));
                        }
                        return true;
                    });
                    mp.setLooping(true);
                });
                // reset puts the player back in the idle state, so setDataSource is allowed even
                // if it was already playing another video.
                holder.mediaPlayer.reset();
                holder.mediaPlayer.setDataSource(source.fileDescriptor, source.offset, source.length);
                holder.mediaPlayer.prepare();
                holder.mediaPlayer.start();
                // The source is closed only on success here; on failure it stays open because the
                // retry below reads the same descriptor.
                source.close();
            }catch (Exception e){
                e.printStackTrace();
                // Recreate the player on the UI thread and try once more
                runOnUiThread(() -> {
                    // initPlayer is a main-thread call because it replaces the TextureView. It
                    // releases the old player and creates a new one, which the new TextureView's
                    // listener attaches to once its surface is ready.
                    holder.initPlayer(context);
                    runOnIoThread(() -> {
                        holder.mediaPlayer.setOnPreparedListener(mp -> {
                            mp.setOnInfoListener((player, what, extra) -> {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    runOnUiThread(() -> holder.imageView.setVisibility(View.GONE));
                                }
                                return true;
                            });
                            mp.setLooping(true);
                        });
                        try {
                            holder.mediaPlayer.setDataSource(source.fileDescriptor, source.offset, source.length);
                            holder.mediaPlayer.prepare();
                            holder.mediaPlayer.start();
                            source.close();
                        }catch (Exception e1){
                            // There is only one retry. If it also fails, the cover image stays
                            // shown and the source is closed.
                            e1.printStackTrace();
                            source.close();
                        }
                    });
                });
            }
            // This closes the trace for the first attempt only; the retry runs in later tasks
            // outside it.
            PerfTrace.end("playVideo");
        });
    }

    /**
     * isDestroyed is checked when the task is submitted and again when it starts. A task still
     * queued at onDestroy is therefore dropped, but one already running is not stopped.
     */
    private void runOnIoThread(Runnable runnable) {
        if (isDestroyed) return;
        IoExecutor.execute(() -> {
            if (isDestroyed) return;
            runnable.run();
        });
    }

    /**
     * On the main thread it runs synchronously, so the effects are done when it returns. From any
     * other thread it posts to the handler and checks isDestroyed again when the post runs.
     */
    private void runOnUiThread(Runnable runnable) {
        if (isDestroyed) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> {
                if (isDestroyed) return;
                runnable.run();
            });
        } else {
            runnable.run();
        }
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    /**
     * The entry's own type becomes the view type; onCreateViewHolder maps 0 to the video layout
     * and everything else to the image layout.
     */
    @Override
    public int getItemViewType(int position) {
        return infoList.get(position).getType();
    }

    /**
     * The flag is set first so that queued tasks, posts and later download callbacks do nothing.
     * Then downloads stop, cached frames are recycled and dropped, and each holder's player is
     * released and set to null.
     */
    public void onDestroy() {
        isDestroyed = true;
        fileDownloader.stop();
        for (Bitmap value : videoFrameCache.values()) {
            if (value != null) {
                value.recycle();
            }
        }
        videoFrameCache.clear();
        for (VideoViewHolder holder : videoHolders) {
            holder.releasePlayer();
        }
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * For a video entry it resets the spinner, sizes and fills the texts and loads the cover. If
     * the entry is selected, it either resumes the holder's existing player or starts a fresh
     * load: a download when there is no local source, otherwise playback. If it is not selected,
     * the player is paused. An image entry fills the same texts and loads its picture, downloading
     * previewUrl first when there is no local source.
     */
    @Override
    public void onBindViewHolder(@NonNull CardPagerAdapter.ViewHolder holder, int position) {
        PerfTrace.begin("onBindViewHolder");
        Context context = holder.itemView.getContext();

        final CardInfo info = infoList.get(position);
        if (info.getType() == 0 /*视频*/) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.GONE);

            String text = info.buttonText;
            // Labels longer than 12 characters (13 or more) drop to 14sp; shorter ones get the
            // layout's 16sp back.
            if (text != null && text.length() > 12) {
                viewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                viewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            viewHolder.titleView.setText(info.getTitle());
            viewHolder.contentView.setText(info.getContent());
            viewHolder.tvGo.setText(text);
            viewHolder.textureViewLayout.setVisibility(View.VISIBLE);

            VideoSource source = info.getLocalSource();
            if (source != null) {
                // Only paths containing "android_asset" get a frame taken from the open descriptor
                // range; any other path is handed straight to Glide.
                if (!source.path.contains("android_asset")) {
                    loadByGlide(context, source.path, viewHolder.imageView);
                } else {
                    loadByGlideVideo(context, source.path, source.fileDescriptor, source.offset, source.length, viewHolder.imageView);
                }
            } else {
                // With no local source yet, the cover comes from previewUrl.
                loadByGlide(context, info.previewUrl, viewHolder.imageView);
            }

            if (info.selected) {
                // The holder already holds this url from an earlier bind, so its player was set up
                // for this video; it is resumed with start() instead of being loaded again.
                // onViewRecycled clears url, so a recycled holder always takes the full path.
                if (viewHolder.url != null && viewHolder.url.equals(info.videoUrl)) {
                    viewHolder.imageView.setVisibility(View.GONE);
                    runOnIoThread(() -> {
                        try {
                            viewHolder.mediaPlayer.start();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    });
                } else {
                    // The url is stored before the download or playback begins, so any later bind
                    // of the same url on this holder takes the resume branch above.
                    viewHolder.setUrl(info.videoUrl);
                    if (source == null) {
                        // INVISIBLE keeps the view's layout space while the spinner shows over it.
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        viewHolder.imageView.setImageResource(R.drawable.nac_ic_no_img);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        fileDownloader.download(info.videoUrl, new FileDownloader.DownloadCallback() {
                            @Override
                            public void onStatus(@NonNull FileDownloader.DownloadTask task, @NonNull FileDownloader.DownloadStatus status) {
                                // 2: download finished, -1: download failed
                                if (status.code == 2) {
                                    runOnUiThread(() -> {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    });
                                    // The local source is read again after the download, and
                                    // info.selected is checked again at callback time, because the
                                    // page may have been selected or deselected while the download
                                    // ran.
                                    VideoSource localSource = info.getLocalSource();
                                    if (info.selected) {
                                        info.sourceType="vid_online";
                                        playVideo(context, viewHolder, localSource);
                                    } else {
                                        info.sourceType="vid_online";
                                        loadByGlide(context, localSource.path, viewHolder.imageView);
                                        localSource.close();
                                    }
                                }else if (status.code == -1){
                                    runOnUiThread(() -> {
                                        viewHolder.imageView.setVisibility(View.VISIBLE);
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    });
                                    // After a failed download, playback or the cover falls back to
                                    // whatever local source the entry has now; with none, the
                                    // cover keeps the placeholder.
                                    VideoSource localSource = info.getLocalSource();
                                    if (localSource == null) return;
                                    info.sourceType="vid_local";
                                    if (info.selected) {
                                        playVideo(context, viewHolder, localSource);
                                    } else {
                                        loadByGlide(context, localSource.path, viewHolder.imageView);
                                        localSource.close();
                                    }
                                }
                            }
                        });
                    } else {
                        playVideo(context, viewHolder, source);
                    }
                }
            } else {
                // Deselected pages pause on an IO thread. If the player throws, for example once
                // it has been released, the cover is shown again.
                runOnIoThread(() -> {
                    try {
                        if (viewHolder.mediaPlayer.isPlaying()) {
                            viewHolder.mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        runOnUiThread(() -> viewHolder.imageView.setVisibility(View.VISIBLE));
                    }
                });
            }
        } else if (info.getType() == 1 /*图片*/) {
            // Mirrors the video branch for the label size and texts; image cards have no player.
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            viewHolder.progressBar.setVisibility(View.GONE);

            String text = info.buttonText;
            if (text != null && text.length() > 12) {
                viewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                viewHolder.tvGo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            viewHolder.titleView.setText(info.getTitle());
            viewHolder.contentView.setText(info.getContent());
            viewHolder.tvGo.setText(text);

            VideoSource source = info.getLocalSource();
            if (source == null) {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.imageView.setImageResource(R.drawable.nac_ic_no_img);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                fileDownloader.download(info.previewUrl, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onStatus(@NonNull FileDownloader.DownloadTask task, @NonNull FileDownloader.DownloadStatus status) {
                        // 2: download finished, -1: download failed
                        if (status.code == 2) {
                            info.sourceType="img_online";
                            runOnUiThread(() -> {
                                viewHolder.progressBar.setVisibility(View.GONE);
                            });
                            // The downloaded file is loaded from the task's filePath rather than
                            // from a re-read local source.
                            loadByGlide(context, task.filePath, viewHolder.imageView);
                        }else if (status.code == -1){
                            runOnUiThread(() -> {
                                viewHolder.imageView.setVisibility(View.VISIBLE);
                                viewHolder.progressBar.setVisibility(View.GONE);
                            });
                            // On failure the entry's local source, if there is one, is shown
                            // instead and then closed; otherwise the placeholder stays.
                            VideoSource localSource = info.getLocalSource();
                            if (localSource != null) {
                                info.sourceType="img_local";
                                loadByGlide(context, localSource.path, viewHolder.imageView);
                                localSource.close();
                            }
                        }
                    }
                });
            }else{
                loadByGlide(context, source.path, viewHolder.imageView);
            }
        }
        PerfTrace.end("onBindViewHolder");
    }

    /**
     * viewType 0 inflates the video layout; any other value falls through to the image layout.
     */
    @NonNull
    @Override
    public CardPagerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_video_layout, parent, false);
            return new VideoViewHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_image_layout, parent, false);
            return new ImageViewHolder(rootView);
        }
    }

    /**
     * Clearing url makes the next bind of this holder take the full load path instead of resuming.
     * The player itself is kept until onDestroy.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).setUrl(null);
        }
    }

    /**
     * Called from a tvGo click with the holder, its entry and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(CardPagerAdapter.ViewHolder holder, CardInfo info, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvGo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGo = itemView.findViewById(R.id.tvGo);
            tvGo.setOnClickListener(v -> {
                // getAdapterPosition returns -1 while the item is being removed or a layout is
                // pending. The bounds check drops those clicks, as well as clicks whose position
                // is past the end of a shrunken list.
                int position = getAdapterPosition();
                if (position < 0 || position >= infoList.size()) return;
                onClickListener.onItemClick(ViewHolder.this, infoList.get(position), position);
            });
        }
    }

    /**
     * Owns one MediaPlayer and one TextureView; url is the video url last set for playback on this
     * holder.
     */
    public class VideoViewHolder extends ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;
        public FrameLayout textureViewLayout;
        public ProgressBar progressBar;
        public String url = null;
        public MediaPlayer mediaPlayer;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoHolders.add(this);
            Context context = itemView.getContext();
            imageView = itemView.findViewById(R.id.ivImage);
            titleView = itemView.findViewById(R.id.tvTitle);
            contentView = itemView.findViewById(R.id.tvContent);
            textureViewLayout = itemView.findViewById(R.id.textureViewLayout);
            progressBar = itemView.findViewById(R.id.progressBar);

            initPlayer(context);
        }

        /**
         * Releases any old player, creates a looping player with an error listener and puts a
         * fresh TextureView in the container. The new SurfaceListener then attaches its surface to
         * whichever player is current when the texture becomes available.
         */
        @UiThread
        public void initPlayer(Context context) {
            releasePlayer();

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            // Returning false from the error listener means MediaPlayer will call its completion
            // listener after an error.
            mediaPlayer.setOnErrorListener(CardPagerAdapter.VideoViewHolder::onPlayerError);

            // The old TextureView is removed so the container holds exactly one texture for the
            // current player.
            textureViewLayout.removeAllViews();
            SurfaceListener surfaceListener = new SurfaceListener();
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(surfaceListener);
            textureViewLayout.addView(textureView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        }

        public static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        /**
         * Stops the player if it is playing, then resets, releases and nulls it. Any exception is
         * swallowed, so it can be called on a player in any state, including from onDestroy.
         */
        public final void releasePlayer() {
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }catch (Exception ignored){}
        }

        public void setUrl(String newUrl) {
            this.url = newUrl;
        }

        /**
         * Wraps the TextureView's SurfaceTexture in a Surface and gives it to the holder's current
         * player, creating a player first if there is none.
         */
        public class SurfaceListener implements TextureView.SurfaceTextureListener {
            public Surface surface;

            public SurfaceListener() {
            }

            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                this.surface = new Surface(surface);
                try {
                    if (mediaPlayer == null) {
                        initPlayer(itemView.getContext());
                    }
                    mediaPlayer.setSurface(this.surface);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // The Surface made for this texture is released here; returning true lets the
                // TextureView release the SurfaceTexture.
                if (this.surface != null) this.surface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        }
    }

    /**
     * Holds the same views as the video holder but has no player; its picture comes only through
     * Glide.
     */
    public class ImageViewHolder extends ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView contentView;
        public FrameLayout textureViewLayout;
        public ProgressBar progressBar;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.ivImage);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            this.contentView = itemView.findViewById(R.id.tvContent);
            this.textureViewLayout = itemView.findViewById(R.id.textureViewLayout);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}

/*
 * Drives a live grid of recorder channels from an open-channel mask and a frame type that shows
 * either one cell or pages of four. While the fragment is resumed, a Handler loop polls
 * BaseBiz.mDvrNet every FRAME_INTERVAL for a bitmap per open channel. It caches each bitmap in
 * mFrames, paints the visible cell, and appends a JPEG to that channel's recording stream if one
 * is open. The setters update the fields and call layoutCells(), which rebuilds the current page
 * and the per-channel view maps that the polling loop writes into.
 */
package com.symetia.videoview.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.symetia.videoview.utils.LogManager;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the open channels of the connected recorder: a page of four in a grid, or one alone, and
 * captures and records their frames. Open channels are a bitmask (bit i is channel i). Every
 * setter works before the view exists; the view is built from the state when it is created.
 */
public class FragmentVideoView extends Fragment {
    private static final String TAG = "FragmentVideoView";
    private static final String ARG_ACCOUNT = "account";
    private static final int MSG_FRAME = 1;
    /** 200 ms between frames: 5 frames a second. */
    private static final int FRAME_INTERVAL = 200;
    /**
     * Bounds the bit shifts and arrays: an int mask holds 32 bits, so channel indexes run from 0
     * to 31.
     */
    private static final int MAX_CHANNEL = 32;

    private String mDevName;
    private int mChannelCount;
    /**
     * Open-channel mask; only the low mChannelCount bits are read.
     */
    private int mChannel;
    /**
     * The channel shown in SINGLE mode; it also decides the page there.
     */
    private int mCurrentChannel;
    private VideoFrameType mFrameType = VideoFrameType.GROUP;
    /**
     * Zero-based page among the open channels, counted in units of mFrameType.get().
     */
    private int mPage;
    /**
     * Mask of channels to record; recordingVideo() opens files only for the bits set here.
     */
    private int mRecordingChannel;
    /**
     * REC label state per channel, kept apart from the views so that rebuilt cells show it again.
     */
    private final boolean[] mRecordIcon = new boolean[MAX_CHANNEL];
    /**
     * Last good frame per channel, used to fill new cells and by CaptureImage().
     */
    private final Bitmap[] mFrames = new Bitmap[MAX_CHANNEL];
    /**
     * Open .mjpeg stream per recorded channel; setmRecordingChannel() closes and removes entries.
     */
    private final Map<Integer, OutputStream> mRecordFiles = new HashMap<Integer, OutputStream>();
    /**
     * Views of the cells now on screen, keyed by channel; layoutCells() rebuilds them and
     * onDestroyView() empties them.
     */
    private final SparseArray<ImageView> mCellImages = new SparseArray<ImageView>();
    private final SparseArray<TextView> mCellRecordIcons = new SparseArray<TextView>();
    private LinearLayout mGrid;
    private OnVideoFrameChangedListener mOnVideoFrameChangedListener;
    private OnVideoPageChangeListener mOnVideoPageChangeListener;

    /**
     * The handler uses the looper of the thread that creates the fragment. Each MSG_FRAME
     * schedules the next one, giving one poll per FRAME_INTERVAL until onPause() removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FRAME) {
                pullFrames();
                mHandler.sendEmptyMessageDelayed(MSG_FRAME, FRAME_INTERVAL);
            }
        }
    };

    public static FragmentVideoView newInstance(Account account) {
        FragmentVideoView fragment = new FragmentVideoView();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ACCOUNT, account);
        fragment.setArguments(args);
        // The fields are also set directly, so setters called before onCreate() already see the
        // account.
        fragment.setAccount(account);
        return fragment;
    }

    private void setAccount(Account account) {
        mDevName = account.getDevName();
        mChannelCount = account.getChannelCount();
        mChannel = account.getChannel();
        mCurrentChannel = account.getCurrentChannel();
        mFrameType = VideoFrameType.fromValue(account.getFrameType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates has only its arguments.
        if (mDevName == null && getArguments() != null) {
            setAccount((Account) getArguments().getSerializable(ARG_ACCOUNT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGrid = new LinearLayout(getActivity());
        mGrid.setOrientation(LinearLayout.VERTICAL);
        mGrid.setBackgroundColor(Color.BLACK);
        // Builds the cells from whatever state the setters left before the view existed.
        layoutCells();
        return mGrid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the mask again on every resume, which reopens the streams after stopVideo() set
        // them to 0.
        VideoPreviewControl.getInstance().setChannels(mChannel);
        mHandler.sendEmptyMessage(MSG_FRAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the polling stops; the mask held by VideoPreviewControl is left as it is.
        mHandler.removeMessages(MSG_FRAME);
    }

    @Override
    public void onDestroy() {
        // Closes any open recording files before the fragment goes.
        stoprecordingVideo();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the grid and the cell maps makes layoutCells() and pullFrames() skip views that
        // no longer exist.
        mGrid = null;
        mCellImages.clear();
        mCellRecordIcons.clear();
    }

    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener listener) {
        mOnVideoFrameChangedListener = listener;
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener) {
        mOnVideoPageChangeListener = listener;
    }

    /**
     * Opens the streams of channel (a mask) and closes the others. A new device (isChangeConnDev, or another
     * name) ends recording and starts again from the first page.
     */
    public void showVideo(String devName, int channelCount, int channel, boolean isChangeConnDev) {
        LogManager.d(TAG, "showVideo() devName=" + devName + " channel=" + channel);
        // A null devName without isChangeConnDev keeps both the recording and the page.
        if (isChangeConnDev || (devName != null && !devName.equals(mDevName))) {
            stoprecordingVideo();
            mPage = 0;
            // Old frames must not fill the cells of the new device.
            Arrays.fill(mFrames, null);
        }
        mDevName = devName;
        mChannelCount = channelCount;
        mChannel = channel;
        // A closed channel has nothing left to record.
        setmRecordingChannel(mRecordingChannel & mChannel);
        VideoPreviewControl.getInstance().setChannels(mChannel);
        // If the new mask leaves fewer open channels, layoutCells() falls back to page 0; for
        // example, page 1 in GROUP with 3 open channels.
        layoutCells();
    }

    /**
     * Closes every stream; the mask is kept.
     */
    public void stopVideo() {
        // The streams close, but mChannel is untouched, so onResume() or showVideo() opens them
        // again.
        VideoPreviewControl.getInstance().setChannels(0);
        Arrays.fill(mFrames, null);
        layoutCells();
    }

    /**
     * Shows page mPage of the open channels; a page past the last is ignored.
     */
    public void setPager(int page) {
        List<Integer> open = openChannels();
        int perPage = mFrameType.get();
        // Example: 5 open channels in GROUP allow pages 0 and 1 (1*4 < 5, 2*4 >= 5); with none
        // open, only page 0 passes.
        if (page < 0 || page * perPage >= Math.max(open.size(), 1)) {
            return;
        }
        mPage = page;
        if (mFrameType == VideoFrameType.SINGLE && !open.isEmpty()) {
            // In SINGLE each page is one channel, so the page index selects it directly.
            mCurrentChannel = open.get(page);
        }
        layoutCells();
        if (mOnVideoPageChangeListener != null) {
            // Reports the first channel on the new page, or 0 when no channel is open.
            mOnVideoPageChangeListener.onVideoPageChangeListener(mFrameType, open.isEmpty() ? 0 : open.get(page * perPage));
        }
    }

    public void setMute(boolean isMute) {
        BaseBiz.mDvrNet.SetMute(isMute);
    }

    /**
     * Writes the current frame of each open channel to dir + "_" + channel number + ".jpg" and
     * returns a map with its "path" for each.
     */
    public List<Map<String, Object>> CaptureImage(String dir) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int ch : openChannels()) {
            // Falls back to a fresh frame when nothing is cached; channels with neither are left
            // out of the result.
            Bitmap frame = mFrames[ch] != null ? mFrames[ch] : BaseBiz.mDvrNet.GetFrame(ch);
            if (frame == null) {
                continue;
            }
            // Channel numbers in file names are 1-based: channel 0 writes dir + "_1.jpg".
            File file = new File(dir + "_" + (ch + 1) + ".jpg");
            file.getParentFile().mkdirs();
            // try-with-resources closes the stream whether or not the write succeeds.
            try (OutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("path", file.getPath());
                list.add(map);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Starts a file in dir for each open channel of the recording mask; every frame of the channel
     * is added to it as a JPEG until recording stops or the channel leaves the mask.
     */
    public void recordingVideo(String dir) {
        new File(dir).mkdirs();
        // One timestamp per call, shared by every file this call opens.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        for (int ch : openChannels()) {
            // A channel already being recorded keeps its file, so repeated calls do not restart
            // it.
            if (((mRecordingChannel >> ch) & 1) != 0 && !mRecordFiles.containsKey(ch)) {
                try {
                    // dir is joined directly to the name, so it must end with its own separator;
                    // for example, channel 2 gives dir + devName + "_3_" + time + ".mjpeg".
                    mRecordFiles.put(ch, new FileOutputStream(dir + mDevName + "_" + (ch + 1) + "_" + time + ".mjpeg"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stoprecordingVideo() {
        // Mask 0 closes and drops every open recording file.
        setmRecordingChannel(0);
    }

    /**
     * Sets the recording mask; the files of channels that leave it are closed.
     */
    public void setmRecordingChannel(int recordingChannel) {
        mRecordingChannel = recordingChannel;
        // The explicit iterator allows it.remove(); removing from the map inside a for-each would
        // throw ConcurrentModificationException.
        Iterator<Map.Entry<Integer, OutputStream>> it = mRecordFiles.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, OutputStream> entry = it.next();
            // Example: mask 0b101 keeps the files of channels 0 and 2 and closes the file of
            // channel 1.
            if (((recordingChannel >> entry.getKey()) & 1) == 0) {
                try {
                    entry.getValue().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                it.remove();
            }
        }
    }

    public void setmRecordIcon(int channel, boolean isRecording) {
        // channel must be 0 to 31, or the array access throws.
        mRecordIcon[channel] = isRecording;
        TextView icon = mCellRecordIcons.get(channel);
        // Only cells on screen have an icon; other cells read mRecordIcon when they are rebuilt.
        if (icon != null) {
            icon.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }
    }

    private List<Integer> openChannels() {
        List<Integer> open = new ArrayList<Integer>();
        // Example: mChannelCount 4 and mask 0b1011 give [0, 1, 3]; bits at or above the count are
        // ignored.
        for (int i = 0; i < mChannelCount && i < MAX_CHANNEL; i++) {
            if (((mChannel >> i) & 1) != 0) {
                open.add(i);
            }
        }
        return open;
    }

    private void pullFrames() {
        for (int ch : openChannels()) {
            // A null frame keeps the last cached frame and writes nothing, so a recording only
            // receives new frames.
            Bitmap frame = BaseBiz.mDvrNet.GetFrame(ch);
            if (frame == null) {
                continue;
            }
            mFrames[ch] = frame;
            ImageView image = mCellImages.get(ch);
            if (image != null) {
                image.setImageBitmap(frame);
            }
            OutputStream out = mRecordFiles.get(ch);
            if (out != null) {
                // Each frame is appended as one whole JPEG and flushed, so the file holds complete
                // frames as it grows.
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                try {
                    out.write(jpeg.toByteArray());
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the grid of the current page: two cells a row in GROUP, one cell in SINGLE.
     */
    private void layoutCells() {
        if (mGrid == null) {
            return;
        }
        mGrid.removeAllViews();
        mCellImages.clear();
        mCellRecordIcons.clear();
        List<Integer> open = openChannels();
        if (mFrameType == VideoFrameType.SINGLE) {
            // In SINGLE the page follows mCurrentChannel; if that channel is closed, indexOf gives
            // -1 and the page becomes 0.
            mPage = Math.max(open.indexOf(mCurrentChannel), 0);
        }
        int perPage = mFrameType.get();
        // Resets a page left past the end, e.g. page 1 after the mask drops to 4 open channels in
        // GROUP.
        if (mPage * perPage >= open.size()) {
            mPage = 0;
        }
        // Both bounds are clamped, so the last page may be short: with 6 open channels in GROUP,
        // page 1 shows the 5th and 6th in a single row.
        List<Integer> shown = open.subList(Math.min(mPage * perPage, open.size()), Math.min(mPage * perPage + perPage, open.size()));
        // Rows and cells get equal weights, so four cells in GROUP form a 2x2 grid.
        int columns = perPage == 1 ? 1 : 2;
        LinearLayout row = null;
        for (int i = 0; i < shown.size(); i++) {
            // A new row starts at every even index in GROUP and at every index in SINGLE.
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                mGrid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            row.addView(makeCell(shown.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View makeCell(final int ch) {
        FrameLayout cell = new FrameLayout(getActivity());
        cell.setPadding(1, 1, 1, 1);
        ImageView image = new ImageView(getActivity());
        // FIT_XY stretches the frame to fill the cell whatever its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(mFrames[ch]);
        cell.addView(image);
        TextView label = new TextView(getActivity());
        label.setTextColor(Color.WHITE);
        label.setText(mDevName + " CH" + (ch + 1));
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        TextView record = new TextView(getActivity());
        record.setTextColor(Color.WHITE);
        record.setBackgroundColor(Color.RED);
        record.setText("REC");
        record.setVisibility(mRecordIcon[ch] ? View.VISIBLE : View.GONE);
        cell.addView(record, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Registered so that pullFrames() and setmRecordIcon() can reach this cell.
        mCellImages.put(ch, image);
        mCellRecordIcons.put(ch, record);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap switches between the page of four and this channel alone.
                mFrameType = mFrameType == VideoFrameType.GROUP ? VideoFrameType.SINGLE : VideoFrameType.GROUP;
                mCurrentChannel = ch;
                if (mFrameType == VideoFrameType.GROUP) {
                    // Back in GROUP, this opens the page that holds the tapped channel: the 6th
                    // open channel (index 5) gives page 1. In SINGLE, layoutCells() sets the page
                    // from mCurrentChannel.
                    mPage = openChannels().indexOf(ch) / VideoFrameType.GROUP.get();
                }
                layoutCells();
                if (mOnVideoFrameChangedListener != null) {
                    mOnVideoFrameChangedListener.onVideoFrameChangedListener(ch, mFrameType);
                }
            }
        });
        return cell;
    }
}

/*
 * Shows live video from the connected car's cameras and drives it from a row of channel checkboxes
 * and a toolbar with open-all, snapshot, recording and mute buttons. Open channels are kept as a
 * bit mask (bit i set means channel i+1 is shown). The mask is held in mChannel and in the car
 * entity, and showVideo pushes it to the child FragmentVideoView that renders the streams. The car
 * entity, the recording mask, the mute flag and the last layout and channel are shared with
 * CeibaiiApplication. A handler loop runs between onResume and onPause and closes every channel
 * after a preference-set idle time.
 */
package com.symetia.ceibaii.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.view.VideoChannelHorizontalScrollView;
import com.symetia.ceibaiilite.R;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.fragment.FragmentVideoView;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for toolbar clicks, toolbar touches and the child video view's
 * layout and page callbacks.
 */
public class FragmentRealTimeVideo extends Fragment implements
		OnClickListener, OnVideoFrameChangedListener,
		OnVideoPageChangeListener, OnTouchListener {
	private static final String TAG = "FragmentRealTimeVideo";
	private CeibaiiApplication myApp;
	private FragmentVideoView mFragmentVideoView;
	private MainActivity mMainActivity;
	/**
	 * True while a recording started from the recording button is running. It decides what the
	 * recording button and channel clicks do.
	 */
	private boolean isrecording = false;
	/**
	 * Bit mask of open channels. For example, 0b0101 means channels 1 and 3 are shown.
	 */
	private int mChannel = 0;
	/**
	 * Number of channels on the car. Every per-channel array and loop is sized by it.
	 */
	private int mChannelCount = 0;

	private RelativeLayout mOpenAllRelativeLayout;
	private ImageView mOpenAllImageView;
	private TextView mOpenAllTextView;

	/**
	 * Recomputed from the checkboxes by checkOpenStatus. It picks whether the open-all button
	 * closes or opens everything.
	 */
	private boolean isAllOpen = true;

	private RelativeLayout mSnapshotRelativeLayout;
	private ImageView mSnapshotImageView;

	private RelativeLayout mVideoRecordingRelativeLayout;
	private ImageView mVideotapeImageView;
	private TextView mVideotapeTextView;

	private RelativeLayout mMuteRelativeLayout;
	private ImageView mMuteImageView;
	private TextView mMuteTextView;

	/**
	 * Static, so it is shared by every instance of this fragment. It is set from the application
	 * in onCreate and showVideo, and written back in onPause and showVideo.
	 */
	private static ConnectedCarInfoEntity mConnectedCarInfoEntity;

	private ImageView mLeftImageView;
	private ImageView mRightImageView;

	private String devName;

	private VideoChannelHorizontalScrollView mVideoChannelHorizontalScrollView;
	/**
	 * Width of one channel cell in pixels. The scroll view uses it with the channel count to page
	 * the channel row.
	 */
	private int mPageScrollWidth;
	private LinearLayout mChannelCountLinearLayout;

	/**
	 * Index i of these three arrays is the cell, checkbox and label for channel i+1.
	 */
	private RelativeLayout[] mChannelRelativeLayout;
	private CheckBox[] mChannelCheckBox;
	private TextView[] mChannelTextView;

	private ImageView mFullScreenImageView;
	private RelativeLayout mFullScreenRelativeLayout;

	private static final int CHECK_VIDEO = 0;
	/**
	 * Time of the last showVideo. The auto-close check measures idle time from it, so any channel
	 * change restarts the countdown.
	 */
	private long lPlayvideoTime = System.currentTimeMillis();
	/**
	 * Auto-close loop that runs once per second while the fragment is resumed. It acts only if the
	 * close-video preference is on, a car is connected and at least one channel is open.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHECK_VIDEO) {
				LogManager.d(TAG, "Check Video");
				LogManager.d(TAG, "CloseVideo"
						+ SharedPreferencesUtil.getInstance().isCloseVideo()
						+ "CHN" + mChannel);
				if (SharedPreferencesUtil.getInstance().isCloseVideo()
						&& mConnectedCarInfoEntity != null && mChannel > 0) {

					long currentTime = System.currentTimeMillis();
					// The preference is in minutes, so 5 gives 5 * 60 * 1000 = 300000 ms.
					int comparetime = SharedPreferencesUtil.getInstance()
							.getCloseVideoTime() * 60 * 1000;
					if ((currentTime - lPlayvideoTime) > comparetime) {
						// Closing all channels and resetting the timestamp stops the streams once,
						// and the loop then idles until a channel is opened again.
						mChannel = 0;
						mConnectedCarInfoEntity.setChannel(mChannel);
						showVideo(false);
						lPlayvideoTime = System.currentTimeMillis();
					}

				}
				// The message reposts itself, so one loop keeps running until onPause removes
				// CHECK_VIDEO.
				mHandler.sendEmptyMessageDelayed(CHECK_VIDEO, 1000);
			}

		}

	};

	/**
	 * Handles a tap on one channel cell: it toggles that channel's bit, narrows any running
	 * recording to the channels still open, then calls showVideo to sync the checkboxes and the
	 * child view.
	 */
	private OnClickListener mChannelRelativeLayoutOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(myApp, getResources()
						.getString(R.string.video_request_target_car),
						Toast.LENGTH_SHORT).show();
			} else {
				// The tag is the channel index set when the cell was built.
				int mIndex = (Integer) v.getTag();
				LogManager.d(TAG, "mIndex=" + mIndex);
				// An unchecked box sets bit mIndex and a checked one clears it, whatever the bit was.
				boolean isChecked = mChannelCheckBox[mIndex].isChecked();
				if (!isChecked) {
					mChannel |= 1 << mIndex;
				} else {
					mChannel &= ~(1 << mIndex);
				}
				LogManager.d(TAG, "mChannel = " + mChannel);
				mConnectedCarInfoEntity.setChannel(mChannel);
				mChannelCount = mConnectedCarInfoEntity.getChannelCount();
				int recordingchannel = myApp.getRecordingchannel();
				// With no recording running, the only work is to reset the recording state if the
				// application's recording mask is already 0.
				if (!isrecording || recordingchannel == 0) {
					if (recordingchannel == 0) {
						myApp.setRecordingchannel(0);
						isrecording = false;
						mFragmentVideoView.setmRecordingChannel(0);
						mVideotapeTextView
								.setText(R.string.video_recording);
					}
				} else {
					// The recording mask is narrowed to channels that are still open. For example,
					// open 0b0111 to 0b0101 with recording 0b0011 leaves recording 0b0001, with
					// the icon only on channel 1.
					for (int i = 0; i < mChannelCount; i++) {
						if ((((mChannel >> i) & 1) != 0)
								&& (((recordingchannel >> i) & 1) != 0)) {
							LogManager.d(TAG, "i=" + i);
							mFragmentVideoView.setmRecordIcon(i, true);
						} else {
							mFragmentVideoView.setmRecordIcon(i, false);
						}
					}
					myApp.setRecordingchannel((mChannel & recordingchannel));

					// Closing the last channel, or leaving no recorded channel open, ends the
					// recording state and restores the button label.
					if (mChannel == 0) {
						myApp.setRecordingchannel(0);
						isrecording = false;
						mVideotapeTextView.setText(R.string.video_recording);
					}

					if (myApp.getRecordingchannel() == 0) {
						myApp.setRecordingchannel(0);
						isrecording = false;
						mVideotapeTextView
								.setText(R.string.video_recording);
					}
					mFragmentVideoView.setmRecordingChannel(myApp
							.getRecordingchannel());
				}

				showVideo(false);
			}
		}
	};

	/**
	 * Creates the fragment with an empty argument bundle. The car entity is picked up from the
	 * application in onCreate.
	 */
	public static FragmentRealTimeVideo newInstance() {
		FragmentRealTimeVideo fragment = new FragmentRealTimeVideo();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Stores the entity in the static field rather than in the arguments. onCreate then replaces
	 * it with the application's entity.
	 */
	public static FragmentRealTimeVideo newInstance(
			ConnectedCarInfoEntity carinfo) {
		FragmentRealTimeVideo fragment = new FragmentRealTimeVideo();
		mConnectedCarInfoEntity = carinfo;
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Loads the car entity, name, channel count and open mask before the views are built. With no
	 * car connected, four empty channel slots are laid out.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = CeibaiiApplication.getInstance();
		mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
		if (mConnectedCarInfoEntity != null) {
			devName = mConnectedCarInfoEntity.getName();
			mChannelCount = mConnectedCarInfoEntity.getChannelCount();
			// After recreation the mask saved under KEY_CHANNEL wins over the entity's, and is
			// written back so both agree; getInt gives 0 if nothing was saved.
			if (savedInstanceState != null) {
				mChannel = savedInstanceState.getInt(KEY_CHANNEL);
				mConnectedCarInfoEntity.setChannel(mChannel);
			} else {
				mChannel = mConnectedCarInfoEntity.getChannel();
			}

		} else {
			mChannelCount = 4;
		}
	}

	/**
	 * Builds the toolbar and one checkbox cell per channel, then adds the child FragmentVideoView
	 * that plays the streams.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");
		View v = inflater.inflate(R.layout.fragment_realtime_video, container,
				false);
		final TextView title = (TextView) v.findViewById(R.id.title_name);
		title.setText(R.string.realtime_video);

		mOpenAllRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_open_all);
		mOpenAllRelativeLayout.setOnClickListener(this);
		mOpenAllRelativeLayout.setOnTouchListener(this);

		mSnapshotRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_snapshot);
		mSnapshotRelativeLayout.setOnClickListener(this);
		mSnapshotRelativeLayout.setOnTouchListener(this);

		mVideoRecordingRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_recording);
		mVideoRecordingRelativeLayout.setOnClickListener(this);
		mVideoRecordingRelativeLayout.setOnTouchListener(this);

		mOpenAllImageView = (ImageView) v.findViewById(R.id.video_open_all_icon);
		mOpenAllTextView = (TextView) v.findViewById(R.id.video_open_all_tv);

		mMuteRelativeLayout = (RelativeLayout) v.findViewById(R.id.video_mute);
		mMuteRelativeLayout.setOnClickListener(this);
		mMuteRelativeLayout.setOnTouchListener(this);
		mMuteImageView = (ImageView) v.findViewById(R.id.video_mute_icon);
		mMuteTextView = (TextView) v.findViewById(R.id.video_mute_tv);

		mVideotapeImageView = (ImageView) v.findViewById(R.id.video_recording_icon);
		mVideotapeTextView = (TextView) v.findViewById(R.id.video_recording_tv);

		// The mute button shows the saved application mute flag. Pressed artwork means muted.
		if (myApp.isMute()) {
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_press);
			mMuteTextView.setText(getResources().getString(
					R.string.video_mute_open));
		} else {
			mMuteImageView.setBackgroundResource(R.drawable.video_mute_normal);
			mMuteTextView.setText(getResources().getString(
					R.string.video_mute_close));
		}
		mLeftImageView = (ImageView) v.findViewById(R.id.video_left);
		mLeftImageView.setOnClickListener(this);
		mRightImageView = (ImageView) v.findViewById(R.id.video_right);
		mRightImageView.setOnClickListener(this);

		mVideoChannelHorizontalScrollView = (VideoChannelHorizontalScrollView) v
				.findViewById(R.id.video_videochannelhorizontalscrollview);

		mPageScrollWidth = (int) getActivity().getResources().getDimension(
				R.dimen.video_channel_select_width);

		// The scroll view needs the cell width and count for the left and right paging in onClick.
		mVideoChannelHorizontalScrollView.setPagesScrollParms(mPageScrollWidth,
				mChannelCount);

		mChannelCountLinearLayout = (LinearLayout) v
				.findViewById(R.id.video_channelcount_contianer);

		mChannelRelativeLayout = new RelativeLayout[mChannelCount];
		mChannelCheckBox = new CheckBox[mChannelCount];

		mChannelTextView = new TextView[mChannelCount];

		// Each cell is inflated separately and tagged with its index so the shared click listener
		// knows which bit to toggle.
		for (int i = 0; i < mChannelCount; i++) {

			mChannelRelativeLayout[i] = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.video_channel_item,
							null);

			mChannelRelativeLayout[i]
					.setOnClickListener(mChannelRelativeLayoutOnClickListener);

			mChannelRelativeLayout[i].setTag(i);
			mChannelCheckBox[i] = (CheckBox) mChannelRelativeLayout[i]
					.findViewById(R.id.video_channel_cb);

			final int channel = i;
			// Checkbox states are applied in a posted runnable. For open channels, the runnable
			// also refreshes the open-all button, which reads every checkbox.
			if (((mChannel >> i) & 1) != 0) {

				mChannelCheckBox[i].postDelayed(new Runnable() {

					@Override
					public void run() {
						mChannelCheckBox[channel].setChecked(true);
						checkOpenStatus();
					}
				}, 1);

				LogManager.d(TAG, "i=" + i);
			} else {
				mChannelCheckBox[i].postDelayed(new Runnable() {

					@Override
					public void run() {
						mChannelCheckBox[channel].setChecked(false);
					}
				}, 1);
				LogManager.d(TAG, "i=" + i);
			}
			mChannelTextView[i] = (TextView) mChannelRelativeLayout[i]
					.findViewById(R.id.video_channel_tv);
			mChannelTextView[i].setText("" + (i + 1));
			mChannelCountLinearLayout.addView(mChannelRelativeLayout[i]);
		}

		FragmentManager.enableDebugLogging(true);

		// devName is null when no car is connected. The current channel and frame type come from
		// the application, where the frame callbacks below save them.
		Account mAccount = new Account(devName, mChannelCount, mChannel,
				myApp.getmCurrentChannel(), myApp.getmVideoFrameType().get());
		mFragmentVideoView = FragmentVideoView.newInstance(mAccount);
		// After recreation the child manager already holds a restored "fragmentvideo" fragment, so
		// replace is used to leave only the new instance in the container.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.video_container, mFragmentVideoView, "fragmentvideo").commit();

		} else {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.video_container, mFragmentVideoView, "fragmentvideo").commit();
		}

		// These calls reach the new child directly because the commit is asynchronous and the
		// child is not yet attached.
		mFragmentVideoView.setOnVideoFrameChangedListener(this);
		mFragmentVideoView.setOnVideoPageChangeListener(this);
		mFragmentVideoView.setmRecordingChannel(myApp.getRecordingchannel());

		return v;
	}

	/**
	 * Sets isAllOpen only if every checkbox is checked, which is also true when there are zero
	 * channels. It then shows the matching open-all icon and label.
	 */
	private void checkOpenStatus() {
		isAllOpen = true;
		for (int i = 0; i < mChannelCount; i++) {
			if (!mChannelCheckBox[i].isChecked()) {
				isAllOpen = false;
				break;
			}
		}
		if (isAllOpen) {
			mOpenAllImageView.setBackgroundResource(R.drawable.video_allopen_press);
			mOpenAllTextView.setText(getResources().getString(
					R.string.video_all_close));
		} else {
			mOpenAllImageView
					.setBackgroundResource(R.drawable.video_allopen_normal);
			mOpenAllTextView.setText(getResources().getString(
					R.string.video_all_open));
		}
	}

	/**
	 * Every car-dependent button shows a toast and does nothing while no car is connected.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_right:
			// Argument 2 pages the channel row right and 1 pages it left, as defined by
			// VideoChannelHorizontalScrollView.
			mVideoChannelHorizontalScrollView.onScrollPages(2);
			break;
		case R.id.video_left:
			mVideoChannelHorizontalScrollView.onScrollPages(1);
			break;
		case R.id.video_open_all:

			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car), Toast.LENGTH_SHORT).show();
			}else{
				
				// When all channels are open, this closes them and ends any recording. Otherwise
				// it opens every channel. isAllOpen itself is recomputed from the checkboxes by
				// showVideo through checkOpenStatus.
				if (isAllOpen) {
					myApp.setAllOpen(false);
					mOpenAllImageView.setBackgroundResource(R.drawable.video_allopen_normal);
					mOpenAllTextView.setText(getResources().getString(
							R.string.video_all_open));
					
					
					mChannel = 0;
					
					if(isrecording){
						mVideotapeTextView.setText(R.string.video_recording);
						mChannelCount = mConnectedCarInfoEntity.getChannelCount();
						for (int i = 0; i < mChannelCount; i++) {
							mFragmentVideoView.setmRecordIcon(i, false);
						}
						isrecording = false;
						myApp.setRecordingchannel(-1);
					}
				} else {
					myApp.setAllOpen(true);
					mOpenAllImageView
					.setBackgroundResource(R.drawable.video_allopen_press);
					mOpenAllTextView.setText(getResources().getString(
							R.string.video_all_close));
					mChannel = 0;
					// Builds a mask with the low mChannelCount bits set. For example, 4 channels
					// give 1+2+4+8 = 15.
					for (int i = 0; i < mChannelCount; i++) {
						mChannel += 1 << i;
					}
				}
				
				LogManager.d(TAG, "isAllOpen=" + isAllOpen + " mChannelCount=" + mChannelCount + " mChannel=" + mChannel);
				mConnectedCarInfoEntity.setChannel(mChannel);
				showVideo(false);
			}
			break;
		case R.id.video_snapshot:
			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car), Toast.LENGTH_SHORT).show();
			}else{
				if (mFragmentVideoView == null) {

				} else {
					String appName = getResources().getString(com.symetia.videoview.R.string.app_name);
					// Snapshots go under external storage in <app name>/snapshot/<car name>/
					// followed by a yyyyMMddHHmmss time tag. The month gets +1 because
					// Calendar.MONTH counts from 0.
					String dirPath = Environment.getExternalStorageDirectory()
							+ "/" + appName + "/snapshot/"
							+ mConnectedCarInfoEntity.getName() + "/";

					Calendar calendar = Calendar.getInstance();
					String timeTag = String.format("%04d%02d%02d%02d%02d%02d",
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND));
					dirPath = dirPath + timeTag;

					// The child saves one image per open channel under this path and returns maps
					// whose "path" entry is the image file. popImageViewer shows them.
					List<Map<String, Object>> bitmaplist = mFragmentVideoView
							.CaptureImage(dirPath);
					popImageViewer(bitmaplist);
				}
			}
			break;
		case R.id.video_mute:
			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car), Toast.LENGTH_SHORT).show();
			}else{
				// The application flag is flipped first, and the child and the button are then set
				// from the new value.
				myApp.setMute(!myApp.isMute());

				if (mFragmentVideoView == null) {

				} else {
					mFragmentVideoView.setMute(myApp.isMute());
					if (myApp.isMute()) {
						mMuteImageView
								.setBackgroundResource(R.drawable.video_mute_press);
						mMuteTextView.setText(getResources().getString(
								R.string.video_mute_open));
					} else {
						mMuteImageView
								.setBackgroundResource(R.drawable.video_mute_normal);
						mMuteTextView.setText(getResources().getString(
								R.string.video_mute_close));
					}
				}
			}
			break;
		case R.id.video_recording:
			if (mConnectedCarInfoEntity == null) {
				Toast.makeText(myApp, getResources().getString(R.string.video_request_target_car), Toast.LENGTH_SHORT).show();
			}else{
				String appName = getResources().getString(com.symetia.videoview.R.string.app_name);
				String dirPath = Environment.getExternalStorageDirectory() + "/"
						+ appName + "/record/";

				// The mask is reread from the entity. With no open channel the button does
				// nothing.
				mChannel = mConnectedCarInfoEntity.getChannel();
				if(mChannel == 0){
					
				}else{
					mChannelCount = mConnectedCarInfoEntity.getChannelCount();
					// A second press stops recording: it clears the icons on open channels, zeroes
					// the recording mask in the application and the child, and stops the child's
					// recorder.
					if (isrecording) {
						mVideotapeTextView.setText(R.string.video_recording);
						for (int i = 0; i < mChannelCount; i++) {
							if (((mChannel >> i) & 1) != 0) {
								LogManager.d(TAG, "i=" + i);
								mFragmentVideoView.setmRecordIcon(i, false);
							}
						}
						myApp.setRecordingchannel(0);
						mFragmentVideoView.stoprecordingVideo();
						mFragmentVideoView.setmRecordingChannel(0);
						isrecording = false;
					} else {
						// Starting a recording marks exactly the open channels with a record icon.
						// It stores the mask in the application and the child, then records into
						// <app name>/record/.
						isrecording = true;
						mVideotapeTextView.setText(R.string.video_stop_recording);
		
						if (mFragmentVideoView == null) {
		
						} else {
							for (int i = 0; i < mChannelCount; i++) {
								if (((mChannel >> i) & 1) != 0) {
									LogManager.d(TAG, "i=" + i);
									mFragmentVideoView.setmRecordIcon(i, true);
								} else {
									mFragmentVideoView.setmRecordIcon(i, false);
								}
							}
							myApp.setRecordingchannel(mChannel);
							mFragmentVideoView.setmRecordingChannel(mChannel);
							mFragmentVideoView.recordingVideo(dirPath);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Gives the open-all button a pressed look while a finger is down. Returning false leaves the
	 * click handling in place, so onClick still fires.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (v.getId()) {
		case R.id.video_open_all:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mOpenAllImageView.setBackgroundResource(R.drawable.video_allopen_press);
				mOpenAllTextView.setTextColor(getResources().getColor(R.color.text_blue_color));
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mOpenAllImageView.setBackgroundResource(R.drawable.video_allopen_normal);
				mOpenAllTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			}
			break;
		case R.id.video_mute:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

			}

			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Starts the auto-close loop. onPause stops it, so at most one loop runs per resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogManager.d(TAG, "onResume()");
		mHandler.sendEmptyMessageDelayed(CHECK_VIDEO, 1000);
	}

	/**
	 * Hands the entity, with its current mask, back to the application before the loop is stopped.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogManager.d(TAG, "onPause()");
		if (mConnectedCarInfoEntity != null) {
			myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);
		}
		mHandler.removeMessages(CHECK_VIDEO);
		LogManager.d(TAG, "onPause()");
	}

	/**
	 * Leaving the screen closes every channel, so no stream keeps playing while the fragment is
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LogManager.d(TAG, "onStop()");
		if (mConnectedCarInfoEntity != null) {
			mChannel = 0;
			mConnectedCarInfoEntity.setChannel(mChannel);
			showVideo(false);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	/**
	 * Sets the support Fragment's private mChildFragmentManager field to null through reflection.
	 * If the field is missing or cannot be written, the exception is rethrown unchecked.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");

			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears the application's recording mask, so a new instance starts with no recording icons.
	 */
	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		myApp.setRecordingchannel(0);
		super.onDestroy();
	}

	/**
	 * Saves the child view's layout type and selected channel in the application, which
	 * onCreateView passes to the next Account.
	 */
	@Override
	public void onVideoFrameChangedListener(int channel,
			VideoFrameType videoFrameType) {
		LogManager.d(TAG, "frameType=" + videoFrameType.get() + "  channel="
				+ channel);
		myApp.setmVideoFrameType(videoFrameType);
		myApp.setmCurrentChannel(channel);
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType frameType, int channel) {
		LogManager.d(TAG, "frameType=" + frameType.get() + "  channel="
				+ channel);
		myApp.setmVideoFrameType(frameType);
		myApp.setmCurrentChannel(channel);
	}

	/**
	 * Popup with a grid of the latest snapshots and buttons to keep or discard them. mbmpList
	 * holds the list that the buttons act on, and each call replaces it.
	 */
	public PopupWindow mPopupCapture;
	public View mpopViewer;
	List<Map<String, Object>> mbmpList;

	/**
	 * An empty list returns without showing a popup. Otherwise the images are laid out in a square
	 * grid, a full-screen popup is shown over the video view, and the save and cancel buttons are
	 * wired to the same list.
	 */
	public void popImageViewer(List<Map<String, Object>> bmpList) {
		if (bmpList.size() == 0) {
			return;
		}
		mbmpList = bmpList;

		int imageCount = mbmpList.size();
		BitmapFactory.Options options = new Options();
		options.inSampleSize = 1;
		options.inTempStorage = new byte[829440];

		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mpopViewer = mInflater.inflate(R.layout.captureimageviewer, null);

		LinearLayout layout = new LinearLayout(mInflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.argb(200, 40, 40, 40));
		layout.setPadding(0, 0, 0, 0);
		LayoutParams params = new LayoutParams();
		params.weight = 1.0f;

		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		params.setMargins(1, 1, 1, 1);

		// Grid side is ceil(sqrt(n)): 1 image gives 1x1, 2 to 4 give 2x2, 5 to 9 give 3x3.
		// Cells past the end of the list get an empty ImageView.
		int nCell = (int) Math.ceil(Math.sqrt(imageCount));

		LayoutParams subparams;
		DisplayMetrics dm = mInflater.getContext().getResources()
				.getDisplayMetrics();
		for (int i = 0; i < nCell; i++) {

			LinearLayout subLayout = new LinearLayout(mInflater.getContext());
			subLayout.setOrientation(LinearLayout.HORIZONTAL);
			subLayout.setPadding(0, 0, 0, 0);
			subLayout.setBackgroundColor(Color.WHITE);

			subparams = new LayoutParams();

			subparams.weight = 1.0f;

			// Cell size comes from the screen width. In portrait, 1080 px and a 2x2 grid give 540
			// wide by 540/4*3 = 405 high. In landscape, 1920 px gives 1920/2*3/4 = 720 wide by 360
			// high.
			if (mInflater.getContext().getResources().getConfiguration()
					.orientation == Configuration.ORIENTATION_PORTRAIT) {
				subparams.width = dm.widthPixels / nCell;
				subparams.height = subparams.width / 4 * 3;
			} else {
				subparams.width = dm.widthPixels / nCell * 3 / 4;
				subparams.height = subparams.width / 2;
			}

			for (int j = 0; j < nCell; j++) {
				ImageView image = new ImageView(mInflater.getContext());

				// The list is read row by row, so cell (i, j) shows image i*nCell+j.
				if ((i * nCell + j) < imageCount) {
					Map<String, Object> map = bmpList.get(i * nCell + j);
					String path = map.get("path").toString();

					image.setScaleType(ImageView.ScaleType.FIT_XY);

					// The bitmap is decoded from the saved file at full size.
					image.setImageBitmap(BitmapFactory.decodeFile(path));
					subLayout.addView(image, subparams);
				} else {
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setPadding(0, 0, 0, 0);
					subLayout.addView(image, subparams);
				}
			}
			layout.addView(subLayout, params);
		}

		LinearLayout imageViewGroup = (LinearLayout) mpopViewer
				.findViewById(R.id.preview_capture_imagegroup);
		imageViewGroup.addView(layout);
		mPopupCapture = new PopupWindow(mpopViewer, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);

		mPopupCapture.setOutsideTouchable(false);
		mPopupCapture.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.select_device_bg));
		mPopupCapture.showAtLocation(mFragmentVideoView.getView(), Gravity.CENTER,
				0, 0);
		mPopupCapture.update();

		// Save keeps every image file and hands it to the media scanner. Cancel deletes the files.
		// Both then close the popup.
		mpopViewer.findViewById(R.id.preview_capture_save).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < mbmpList.size(); i++) {
							Map<String, Object> map = mbmpList.get(i);
							String path = map.get("path").toString();
							if (path != null) {
								saveCaptureImage(path, true);
							}
						}
						mPopupCapture.dismiss();
					}
				});
		mpopViewer.findViewById(R.id.preview_capture_cancel)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < mbmpList.size(); i++) {
							Map<String, Object> map = mbmpList.get(i);
							String path = map.get("path").toString();
							if (path != null) {
								File file = new File(path);
								file.delete();
							}
						}

						mPopupCapture.dismiss();
					}
				});
	}

	/**
	 * With isSave false the image file is deleted. With isSave true, a media-scanner broadcast for
	 * the file's URI lets it be indexed as media.
	 */
	public void saveCaptureImage(String imgPath, boolean isSave) {
		if (!isSave) {
			try {
				File file = new File(imgPath);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(imgPath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Syncs the channel checkboxes, the child video view and the open-all button with the car
	 * entity, and restarts the auto-close countdown. With isChangeConnDev true, the whole channel
	 * row is rebuilt from the application's entity for a newly connected car.
	 */
	public void showVideo(boolean isChangeConnDev) {
		LogManager.d(TAG, "showVideo()");
		if (isChangeConnDev) {
			// The old cells are removed first. If the application has no entity, the row is left
			// empty and nothing else changes.
			mChannelCountLinearLayout.removeAllViews();
			mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
			if (mConnectedCarInfoEntity == null) {
				
			} else {
				devName = mConnectedCarInfoEntity.getName();
				mChannel = mConnectedCarInfoEntity.getChannel();
				mChannelCount = mConnectedCarInfoEntity.getChannelCount();
				mVideoChannelHorizontalScrollView.setPagesScrollParms(
						mPageScrollWidth, mChannelCount);

				// New arrays are sized to the new car's channel count, since the old ones may be
				// shorter or longer.
				mChannelRelativeLayout = new RelativeLayout[mChannelCount];
				mChannelCheckBox = new CheckBox[mChannelCount];

				mChannelTextView = new TextView[mChannelCount];

				for (int i = 0; i < mChannelCount; i++) {
					mChannelRelativeLayout[i] = (RelativeLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.video_channel_item, null);

					mChannelRelativeLayout[i]
							.setOnClickListener(mChannelRelativeLayoutOnClickListener);

					mChannelRelativeLayout[i].setTag(i);
					mChannelCheckBox[i] = (CheckBox) mChannelRelativeLayout[i]
							.findViewById(R.id.video_channel_cb);

					if (((mChannel >> i) & 1) != 0) {
						LogManager.d(TAG, "i=" + i);
						mChannelCheckBox[i].setChecked(true);
					}
					mChannelTextView[i] = (TextView) mChannelRelativeLayout[i]
							.findViewById(R.id.video_channel_tv);
					mChannelTextView[i].setText("" + (i + 1));
					mChannelCountLinearLayout
							.addView(mChannelRelativeLayout[i]);
				}

				if (mFragmentVideoView == null) {

				} else {
					mFragmentVideoView.showVideo(myApp
							.getmConnectedCarInfoEntity().getName(), myApp
							.getmConnectedCarInfoEntity().getChannelCount(),
							myApp.getmConnectedCarInfoEntity().getChannel(),
							isChangeConnDev);

				}
				lPlayvideoTime = System.currentTimeMillis();
				checkOpenStatus();
			}

		} else {

			if (mFragmentVideoView == null) {

			} else {
				// The application's entity is replaced by this one, which the calls below read: the
				// connect task may clear the application's copy on its own thread meanwhile.
				myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);

				// With no car, every box is cleared and the child view is left as it is.
				if (mConnectedCarInfoEntity == null) {
					for (int i = 0; i < mChannelCount; i++) {
						mChannelCheckBox[i].setChecked(false);
					}
				} else {

					mChannel = mConnectedCarInfoEntity.getChannel();
					for (int i = 0; i < mChannelCount; i++) {
						if (((mChannel >> i) & 1) != 0) {
							LogManager.d(TAG, "i=" + i);
							mChannelCheckBox[i].setChecked(true);
						} else {
							mChannelCheckBox[i].setChecked(false);
						}
					}

					mFragmentVideoView.showVideo(
							mConnectedCarInfoEntity.getName(),
							mConnectedCarInfoEntity.getChannelCount(),
							mConnectedCarInfoEntity.getChannel(),
							isChangeConnDev);
				}
				lPlayvideoTime = System.currentTimeMillis();
				checkOpenStatus();
			}
		}

	}

	/**
	 * Refreshes the mute button from the application's mute flag, which may have been changed
	 * outside this fragment. It does nothing without a car or a child view.
	 */
	public void setMute() {
		LogManager.d(TAG, "setMute()");
		mConnectedCarInfoEntity = myApp.getmConnectedCarInfoEntity();
		if (mConnectedCarInfoEntity == null) {

		} else {
			if (mFragmentVideoView == null) {

			} else {
				if (myApp.isMute()) {
					mMuteImageView
							.setBackgroundResource(R.drawable.video_mute_press);
					mMuteTextView.setText(getResources().getString(
							R.string.video_mute_open));
				} else {
					mMuteImageView
							.setBackgroundResource(R.drawable.video_mute_normal);
					mMuteTextView.setText(getResources().getString(
							R.string.video_mute_close));
				}
			}
		}

	}

	/**
	 * Clears every checkbox and stops the child's streams. mChannel and the entity's mask are left
	 * unchanged.
	 */
	public void stopVideo() {
		for (int i = 0; i < mChannelCount; i++) {
			mChannelCheckBox[i].setChecked(false);
		}
		checkOpenStatus();
		LogManager.d(TAG, "stopVideo()");
		if (mFragmentVideoView == null) {

		} else {
			mFragmentVideoView.stopVideo();
		}
	}

	/**
	 * Passes the page number to the child video view, if there is one.
	 */
	public void setPager(int mPage) {
		if (mFragmentVideoView == null) {

		} else {
			mFragmentVideoView.setPager(mPage);
		}
	}

	/**
	 * Bundle key for the open-channel mask that is saved here and read back in onCreate.
	 */
	public static final String KEY_CHANNEL = "CurrentCount";

	/**
	 * Saves the entity's mask only when a car is connected. onCreate reads the key only in that
	 * case too.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(KEY_CHANNEL, "onSaveInstanceState");
		if (mConnectedCarInfoEntity != null) {
			outState.putInt(KEY_CHANNEL, mConnectedCarInfoEntity.getChannel());
		}
	}
}

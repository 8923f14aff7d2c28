/*
 * Hosts a four-tab bar that swaps map, live video, warnings and settings child fragments inside
 * one container. It also keeps the selected tab in the application object so the same tab comes
 * back after recreation. Tab clicks, toOptions, switchToMap and showVideo each build one child
 * transaction: the map fragment is hidden when left, while the video, warning and settings
 * fragments are removed and later found again by tag or created anew. Leaving the video tab saves
 * the connected device's channel in curChannel and sets it to 0, and entering the tab again puts a
 * non-zero saved channel back. onAttach must run before onCreateView, because the MainActivity it
 * stores is used there to toggle touch scrolling and map locking.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.callback.ToOptionsListener;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaiilite.R;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.lang.reflect.Field;

/**
 * Acts as the click and touch listener for all four tab layouts, and as the ToOptionsListener
 * through which other code can switch tabs.
 */
public class FragmentOptions extends Fragment implements View.OnClickListener, ToOptionsListener, View.OnTouchListener {
	private final static String TAG = "FragmentOptions";
	private RelativeLayout mRealTimeMapRelativeLayout;
	private RelativeLayout mRealTimeVideoRelativeLayout;
	private RelativeLayout mWarningRelativeLayout;
	private RelativeLayout mRealTimeSetRelativeLayout;
	private ImageView mRealTimeMapImageView;
	private ImageView mRealTimeVideoImageView;
	private ImageView mWarningImageView;
	private ImageView mRealTimeSetImageView;
	private TextView mRealTimeMapTextView;
	private TextView mRealTimeVideoTextView;
	private TextView mWarningTextView;
	private TextView mRealTimeSetTextView;
	private RelativeLayout mWarningBubble;
	private LinearLayout mtab_ll;

	/**
	 * Set in onAttach. Every tab switch relies on it being non-null, so none of them may run
	 * before the fragment is attached.
	 */
	private MainActivity mMainActivity;
	/**
	 * Application singleton whose current-options value outlives this fragment and is read back in
	 * onCreateView and showVideo.
	 */
	private CeibaiiApplication myApp;
	private VideoPreviewControl mVideoPreviewControl;
	/**
	 * Channel saved when the video tab is left. It is written back on the next entry to video only
	 * if it is non-zero, so 0 means nothing to restore.
	 */
	private int curChannel = 0;
	// selected tab: 1 map, 2 video, 3 settings, 4 warnings
	private int currentOptions;
	/**
	 * Typed as Fragment because it holds either map class. It is nulled when the map is hidden, so
	 * each switch re-finds the fragment by the "fragmentmap" tag.
	 */
	private Fragment mMapFragment;
	/**
	 * These three are nulled right after their fragment is removed, so each one is non-null only
	 * while its tab is shown or after a tag lookup.
	 */
	private FragmentRealTimeVideo mFragmentRealTimeVideo;
	private FragmentOptionWarning mFragmentOptionWarning;
	private FragmentOptionSetting mFragmentOptionSetting;
	private FragmentGoogleMap mFragmentGoogleMap;
	private FragmentRealTimeMap mFragmentRealTimeMap;
	/**
	 * Read once in onCreate, and decides which map class is created and which class the tag lookup
	 * is cast to.
	 */
	private boolean isThisBaiduMap;
	/**
	 * Message code whose only handling is hiding the warning bubble. onDestroy clears any pending
	 * copies of it.
	 */
	private static final int MSG_ALARM_INFO = 1;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ALARM_INFO:
				hideBubble();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Attaches an empty argument Bundle, so the fragment needs no parameters and can be re-created
	 * by the framework.
	 */
	public static FragmentOptions newInstance() {
		FragmentOptions fragment = new FragmentOptions();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		myApp = CeibaiiApplication.getInstance();

		mVideoPreviewControl = VideoPreviewControl.getInstance();
		// Picks the map implementation. True means FragmentRealTimeMap and false means
		// FragmentGoogleMap everywhere below.
		isThisBaiduMap=myApp.getIsThisBaiduMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");
		// attachToRoot is false because the fragment manager inserts the returned view into the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_options, container, false);

		mtab_ll = (LinearLayout) v.findViewById(R.id.tab_ll);
		// map tab
		mRealTimeMapRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_realtimemap_relativelayout);
		mRealTimeMapRelativeLayout.setOnClickListener(this);
		mRealTimeMapRelativeLayout.setOnTouchListener(this);
		mRealTimeMapImageView = (ImageView) v.findViewById(R.id.tab_realtimemap);
		// Map is the default look. The currentOptions block below overwrites it, but for a value
		// outside 1–4 this default stays and no child fragment is added.
		mRealTimeMapImageView.setSelected(true);
		mRealTimeMapTextView = (TextView) v.findViewById(R.id.tab_realtimemap_tv);
		mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
		// video tab
		mRealTimeVideoRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_realtimevideo_relativelayout);
		mRealTimeVideoRelativeLayout.setOnClickListener(this);
		mRealTimeVideoRelativeLayout.setOnTouchListener(this);
		mRealTimeVideoImageView = (ImageView) v.findViewById(R.id.tab_realtimevideo);
		mRealTimeVideoImageView.setSelected(false);
		mRealTimeVideoTextView = (TextView) v.findViewById(R.id.tab_realtimevideo_tv);

		// warning tab
		mWarningRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_warning_relativelayout);
		mWarningRelativeLayout.setOnClickListener(this);
		mWarningRelativeLayout.setOnTouchListener(this);
		mWarningImageView = (ImageView) v.findViewById(R.id.tab_warning);
		mWarningImageView.setSelected(false);
		mWarningTextView = (TextView) v.findViewById(R.id.tab_warning_tv);
		// Bubble on the warnings tab. It is shown while any other tab is active and hidden on the
		// warnings tab itself.
		mWarningBubble = (RelativeLayout) v.findViewById(R.id.tab_warning_bubble);

		// set tab
		mRealTimeSetRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_realtimeset_relativelayout);
		mRealTimeSetRelativeLayout.setOnClickListener(this);
		mRealTimeSetRelativeLayout.setOnTouchListener(this);
		mRealTimeSetImageView = (ImageView) v.findViewById(R.id.tab_realtimeset);
		mRealTimeSetImageView.setSelected(false);
		mRealTimeSetTextView = (TextView) v.findViewById(R.id.tab_realtimeset_tv);

		// Restores the tab chosen before recreation. For example, 4 selects the warnings icon,
		// hides the bubble, and adds or restores the fragment tagged "fragmentwarning".
		currentOptions = myApp.getCurrentOptions();
		LogManager.d(TAG, "onCreateView() currentOptions=" + currentOptions);
		if (currentOptions == 1) {
			// The map tab allows touch scrolling and locks the map screen. Video allows scrolling
			// without the lock, and warnings and settings allow neither.
			mMainActivity.setAllowTouchScroll(true);
			mMainActivity.setLockMapScreen(true);
			mRealTimeMapImageView.setSelected(true);
			mRealTimeVideoImageView.setSelected(false);
			mWarningImageView.setSelected(false);
			mRealTimeSetImageView.setSelected(false);
			mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
			mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			showBubble();
			// A null bundle means a fresh start, so the child is added. Otherwise the child
			// manager has already restored its fragments, and they are looked up by tag so no
			// duplicate is added.
			if (savedInstanceState == null) {
				if (isThisBaiduMap) {
					mMapFragment = FragmentRealTimeMap.newInstance();
				}else {
					mMapFragment = FragmentGoogleMap.newInstance();
				}
				// The tag "fragmentmap" is the key that toOptions, switchToMap and the restore
				// paths use to find the map again.
				getChildFragmentManager().beginTransaction().add(R.id.tab_container, mMapFragment, "fragmentmap").commit();
			} else {
				if(isThisBaiduMap){
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}
				else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}
			}
		} else if (currentOptions == 2) {
			mMainActivity.setAllowTouchScroll(true);
			mMainActivity.setLockMapScreen(false);
			mRealTimeMapImageView.setSelected(false);
			mRealTimeVideoImageView.setSelected(true);
			mWarningImageView.setSelected(false);
			mRealTimeSetImageView.setSelected(false);
			mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_green_color));
			mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			showBubble();
			if (savedInstanceState == null) {
				mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
				getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentRealTimeVideo, "fragmentvideo").commit();
			} else {
				// After a restore, every child that still exists is looked up by tag so the right
				// ones can be hidden and the video one shown.
				mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag("fragmentvideo");
				if(isThisBaiduMap){
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}
				mFragmentOptionWarning = (FragmentOptionWarning) getChildFragmentManager().findFragmentByTag("fragmentwarning");
				mFragmentOptionSetting = (FragmentOptionSetting) getChildFragmentManager().findFragmentByTag("fragmentsetting");
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				// Only the first non-null fragment in this order is hidden. For example, if both
				// map and warning exist, only the map is hidden.
				if (mMapFragment != null) {
					transaction.hide(mMapFragment);
				} else if (mFragmentOptionWarning != null) {
					transaction.hide(mFragmentOptionWarning);
				} else if (mFragmentOptionSetting != null) {
					transaction.hide(mFragmentOptionSetting);
				}
				transaction.show(mFragmentRealTimeVideo);
				transaction.commit();
			}
		} else if (currentOptions == 4) {
			mMainActivity.setAllowTouchScroll(false);
			mMainActivity.setLockMapScreen(false);
			mRealTimeMapImageView.setSelected(false);
			mRealTimeVideoImageView.setSelected(false);
			mWarningImageView.setSelected(true);
			mRealTimeSetImageView.setSelected(false);
			mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
			mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			hideBubble();
			if (savedInstanceState == null) {
				LogManager.d(TAG, "onCreateView(null)");
				// A fresh warnings screen is created with the argument false. toOptions and this
				// path pass the same value.
				mFragmentOptionWarning = FragmentOptionWarning.newInstance(false);
				getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionWarning, "fragmentwarning").commit();
			} else {
				mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag("fragmentvideo");
				if(isThisBaiduMap){
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}
				mFragmentOptionWarning = (FragmentOptionWarning) getChildFragmentManager().findFragmentByTag("fragmentwarning");
				mFragmentOptionSetting = (FragmentOptionSetting) getChildFragmentManager().findFragmentByTag("fragmentsetting");
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				// Same rule as the video restore: only the first non-null other fragment, checked
				// in this order, is hidden before warnings is shown.
				if (mMapFragment != null) {
					transaction.hide(mMapFragment);
				} else if (mFragmentRealTimeVideo != null) {
					transaction.hide(mFragmentRealTimeVideo);
				} else if (mFragmentOptionSetting != null) {
					transaction.hide(mFragmentOptionSetting);
				}
				transaction.show(mFragmentOptionWarning);
				transaction.commit();
			}

		} else if (currentOptions == 3) {
			mMainActivity.setAllowTouchScroll(false);
			mMainActivity.setLockMapScreen(false);
			mRealTimeMapImageView.setSelected(false);
			mRealTimeVideoImageView.setSelected(false);
			mWarningImageView.setSelected(false);
			mRealTimeSetImageView.setSelected(true);
			mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_green_color));
			showBubble();
			if (savedInstanceState == null) {
				mFragmentOptionSetting = FragmentOptionSetting.newInstance();
				getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionSetting, "fragmentsetting").commit();
			} else {
				mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag("fragmentvideo");
				if(isThisBaiduMap){
					mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}else {
					mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
				}
				mFragmentOptionWarning = (FragmentOptionWarning) getChildFragmentManager().findFragmentByTag("fragmentwarning");
				mFragmentOptionSetting = (FragmentOptionSetting) getChildFragmentManager().findFragmentByTag("fragmentsetting");
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				if (mMapFragment != null) {
					transaction.hide(mMapFragment);
				} else if (mFragmentRealTimeVideo != null) {
					transaction.hide(mFragmentRealTimeVideo);
				} else if (mFragmentOptionWarning != null) {
					transaction.hide(mFragmentOptionWarning);
				}
				// The settings fragment is shown here after the first non-null of map, video or
				// warning has been hidden.
				transaction.show(mFragmentOptionSetting);
				transaction.commit();
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_realtimemap_relativelayout:
			// A click on the tab that is already current does nothing. Otherwise the visuals
			// change first, then toOptions swaps the fragment.
			if (currentOptions != 1) {
				mRealTimeMapImageView.setSelected(true);
				mRealTimeVideoImageView.setSelected(false);
				mWarningImageView.setSelected(false);
				mRealTimeSetImageView.setSelected(false);
				mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				// Every tab except warnings shows the bubble.
				showBubble();
				toOptions(1);
			}
			break;
		case R.id.tab_realtimevideo_relativelayout:
			if (currentOptions != 2) {
				mRealTimeMapImageView.setSelected(false);
				mRealTimeVideoImageView.setSelected(true);
				mWarningImageView.setSelected(false);
				mRealTimeSetImageView.setSelected(false);
				mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				showBubble();
				toOptions(2);
			}
			break;
		case R.id.tab_warning_relativelayout:
			if (currentOptions != 4) {
				mRealTimeMapImageView.setSelected(false);
				mRealTimeVideoImageView.setSelected(false);
				mWarningImageView.setSelected(true);
				mRealTimeSetImageView.setSelected(false);
				mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				// Entering the warnings tab hides the bubble.
				hideBubble();
				toOptions(4);
			}
			break;
		case R.id.tab_realtimeset_relativelayout:
			if (currentOptions != 3) {
				mRealTimeMapImageView.setSelected(false);
				mRealTimeVideoImageView.setSelected(false);
				mWarningImageView.setSelected(false);
				mRealTimeSetImageView.setSelected(true);
				mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				showBubble();
				toOptions(3);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Gives press feedback only. ACTION_DOWN tints the label green at half opacity, and
		// ACTION_UP restores the label.
		switch (v.getId()) {
		case R.id.tab_realtimemap_relativelayout:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mRealTimeMapImageView.setPressed(true);
				mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mRealTimeMapTextView.setAlpha(0.5f);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mRealTimeMapImageView.setPressed(false);
				// On release, the colour depends on whether this tab is current. A non-current tab
				// goes back to grey even though the click that follows may select it.
				if (currentOptions == 1) {
					mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				} else {
					mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				}
				mRealTimeMapTextView.setAlpha(1);
			}
			break;
		case R.id.tab_realtimevideo_relativelayout:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mRealTimeVideoImageView.setPressed(true);
				mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mRealTimeVideoTextView.setAlpha(0.5f);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mRealTimeVideoImageView.setPressed(false);
				if (currentOptions == 2) {
					mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				} else {
					mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				}
				mRealTimeVideoTextView.setAlpha(1);
			}
			break;
		case R.id.tab_warning_relativelayout:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mWarningImageView.setPressed(true);
				mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mWarningTextView.setAlpha(0.5f);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mWarningImageView.setPressed(false);
				if (currentOptions == 4) {
					mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				} else {
					mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				}
				mWarningTextView.setAlpha(1);
			}
			break;
		case R.id.tab_realtimeset_relativelayout:
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mRealTimeSetImageView.setPressed(true);
				mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				mRealTimeSetTextView.setAlpha(0.5f);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				mRealTimeSetImageView.setPressed(false);
				if (currentOptions == 3) {
					mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_green_color));
				} else {
					mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
				}
				mRealTimeSetTextView.setAlpha(1);
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap and onClick runs.
		return false;
	}

	@Override
	public void toOptions(int itemOption) {
		// Moves from the old tab in currentOptions to itemOption, then saves the result to the
		// application. Across all branches, a move to a later tab in the order map, video,
		// warning, settings uses push_right_in/push_left_out. A move to an earlier tab uses
		// push_left_in/push_right_out.
		LogManager.d(TAG, "currentOptions=" + currentOptions + "  itemOption=" + itemOption);
		if (itemOption == 1) {
			if (currentOptions == 1) {
				// Selecting the tab that is already current returns before any transaction, and
				// before setCurrentOptions at the end.
				return;
			}
			mMainActivity.setAllowTouchScroll(true);
			mMainActivity.setLockMapScreen(true);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// setCustomAnimations affects the operations queued after it. A newly added fragment
			// therefore takes this pair, while the operations in the branch below take the pair
			// that the branch sets.
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			if(isThisBaiduMap){
				// The field may have been nulled when the map was hidden, so the hidden fragment
				// is found again through the manager.
				mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
			}else {
				mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
			}
			// Only when no map fragment exists under the tag is a new one created and added.
			// Otherwise the hidden one is simply shown.
			if (mMapFragment == null) {
				if (isThisBaiduMap) {
					mMapFragment = FragmentRealTimeMap.newInstance();
				}else {
					mMapFragment = FragmentGoogleMap.newInstance();
				}
				transaction.add(R.id.tab_container, mMapFragment, "fragmentmap");
			}
			if (currentOptions == 2) {
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				// Before the video fragment goes, the live channel is stored in curChannel and
				// zeroed on the connected device entity, and playback is told to stop.
				if (myApp.getmConnectedCarInfoEntity() != null) {
					curChannel = myApp.getmConnectedCarInfoEntity().getChannel();
					myApp.getmConnectedCarInfoEntity().setChannel(0);
					if (mFragmentRealTimeVideo != null) {
						mFragmentRealTimeVideo.showVideo(false);
					}
				}
				// The video fragment is removed, not hidden, so a later return to video gets a
				// fresh instance from newInstance.
				transaction.remove(mFragmentRealTimeVideo);
				transaction.show(mMapFragment);
				transaction.commit();
				mFragmentRealTimeVideo = null;
			} else if (currentOptions == 4) {
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				transaction.remove(mFragmentOptionWarning);
				transaction.show(mMapFragment);
				transaction.commit();
				mFragmentOptionWarning = null;
			} else if (currentOptions == 3) {
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				transaction.remove(mFragmentOptionSetting);
				transaction.show(mMapFragment);
				transaction.commit();
				mFragmentOptionSetting = null;
			}
			// Asks the VM for a collection after dropping the removed fragment's reference. The
			// request is only a hint.
			System.gc();
			currentOptions = 1;
		} else if (itemOption == 2) {
			if (currentOptions == 2) {
				return;
			}
			mMainActivity.setAllowTouchScroll(true);
			mMainActivity.setLockMapScreen(false);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag("fragmentvideo");
			if (mFragmentRealTimeVideo == null) {
				mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
				transaction.add(R.id.tab_container, mFragmentRealTimeVideo, "fragmentvideo");
			}

			// From the map, the fragment is hidden rather than removed, so it stays in the manager
			// under its tag. Only the local reference is cleared.
			if (currentOptions == 1) {
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				transaction.hide(mMapFragment);
				transaction.show(mFragmentRealTimeVideo);
				transaction.commit();
				mMapFragment = null;
			} else if (currentOptions == 4) {
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				transaction.remove(mFragmentOptionWarning);
				transaction.show(mFragmentRealTimeVideo);
				transaction.commit();
				mFragmentOptionWarning = null;
			} else if (currentOptions == 3) {
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				transaction.remove(mFragmentOptionSetting);
				transaction.show(mFragmentRealTimeVideo);
				transaction.commit();
				mFragmentOptionSetting = null;
			}
			// On a return to video, a non-zero channel saved on the way out is written back to the
			// device entity before the fragment is told to show video.
			if (mFragmentRealTimeVideo != null && myApp.getmConnectedCarInfoEntity() != null) {
				if (curChannel != 0) {
					myApp.getmConnectedCarInfoEntity().setChannel(curChannel);
				}
				if (mFragmentRealTimeVideo != null) {
					mFragmentRealTimeVideo.showVideo(false);
				}
			}
			System.gc();
			currentOptions = 2;
		} else if (itemOption == 4) {
			if (currentOptions == 4) {
				return;
			}
			mMainActivity.setAllowTouchScroll(false);
			mMainActivity.setLockMapScreen(false);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			mFragmentOptionWarning = (FragmentOptionWarning) getChildFragmentManager().findFragmentByTag("fragmentwarning");
			if (mFragmentOptionWarning == null) {
				mFragmentOptionWarning = FragmentOptionWarning.newInstance(false);
				transaction.add(R.id.tab_container, mFragmentOptionWarning, "fragmentwarning");
			}
			if (currentOptions == 1) {
				// Warnings comes after map and video in the order, so it slides in from the right
				// here. Coming from settings uses the opposite pair.
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				transaction.hide(mMapFragment);
				transaction.show(mFragmentOptionWarning);
				transaction.commit();
				mMapFragment = null;
			} else if (currentOptions == 2) {
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				if (myApp.getmConnectedCarInfoEntity() != null) {
					curChannel = myApp.getmConnectedCarInfoEntity().getChannel();
					myApp.getmConnectedCarInfoEntity().setChannel(0);
					if (mFragmentRealTimeVideo != null) {
						mFragmentRealTimeVideo.showVideo(false);
					}
				}
				transaction.remove(mFragmentRealTimeVideo);
				transaction.show(mFragmentOptionWarning);
				transaction.commit();
				mFragmentRealTimeVideo = null;
			} else if (currentOptions == 3) {
				// Settings comes after warnings in the order, so moving back to warnings uses the
				// left-in pair.
				transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
				transaction.remove(mFragmentOptionSetting);
				transaction.show(mFragmentOptionWarning);
				transaction.commit();
				mFragmentOptionSetting = null;
			}
			System.gc();
			currentOptions = 4;
		} else if (itemOption == 3) {
			if (currentOptions == 3) {
				return;
			}
			mMainActivity.setAllowTouchScroll(false);
			mMainActivity.setLockMapScreen(false);
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			mFragmentOptionSetting = (FragmentOptionSetting) getChildFragmentManager().findFragmentByTag("fragmentsetting");
			if (mFragmentOptionSetting == null) {
				mFragmentOptionSetting = FragmentOptionSetting.newInstance();
				transaction.add(R.id.tab_container, mFragmentOptionSetting, "fragmentsetting");
			}
			if (currentOptions == 1) {
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				transaction.hide(mMapFragment);
				transaction.show(mFragmentOptionSetting);
				transaction.commit();
				mMapFragment = null;
			} else if (currentOptions == 2) {
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				if (myApp.getmConnectedCarInfoEntity() != null) {
					curChannel = myApp.getmConnectedCarInfoEntity().getChannel();
					myApp.getmConnectedCarInfoEntity().setChannel(0);
					if (mFragmentRealTimeVideo != null) {
						// Calls this class's own showVideo with isOpenVideo false. While the
						// application's stored option is still 2, as the last entry to video set
						// it, that forwards to the video fragment's showVideo(false).
						showVideo(false, false);
					}
				}
				transaction.remove(mFragmentRealTimeVideo);
				transaction.show(mFragmentOptionSetting);
				transaction.commit();
				mFragmentRealTimeVideo = null;
			} else if (currentOptions == 4) {
				transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
				transaction.remove(mFragmentOptionWarning);
				transaction.show(mFragmentOptionSetting);
				transaction.commit();
				mFragmentOptionWarning = null;
			}
			System.gc();
			currentOptions = 3;
		}
		// Runs after every completed switch, so onCreateView and showVideo read the tab that is
		// now current.
		myApp.setCurrentOptions(currentOptions);
	}

	/**
	 * Always ends on the map tab, passing the alarm to the map fragment through setAlarmPointer.
	 * Unlike toOptions it does not return early, and when currentOptions is already 1 no branch
	 * below commits the transaction.
	 */
	public void switchToMap(AlarmEntity alarmEntity) {
		mMainActivity.setAllowTouchScroll(true);
		mMainActivity.setLockMapScreen(true);
		mRealTimeMapImageView.setSelected(true);
		mRealTimeVideoImageView.setSelected(false);
		mWarningImageView.setSelected(false);
		mRealTimeSetImageView.setSelected(false);
		mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_green_color));
		mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
		mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
		mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
		showBubble();

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
		if(isThisBaiduMap){
			mMapFragment = (FragmentRealTimeMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
			// An existing map fragment receives the alarm at once, whether it is visible or
			// hidden.
			if(mMapFragment != null){
				((FragmentRealTimeMap) mMapFragment).setAlarmPointer(alarmEntity);
			}
		}else {
			mMapFragment = (FragmentGoogleMap) getChildFragmentManager().findFragmentByTag("fragmentmap");
			if(mMapFragment != null){
				((FragmentGoogleMap) mMapFragment).setAlarmPointer(alarmEntity);
			}
		}
		// When no map fragment exists yet, a new one gets the alarm before it is added under the
		// shared tag.
		if (mMapFragment == null) {
			if (isThisBaiduMap) {
				mMapFragment = FragmentRealTimeMap.newInstance();
				if(mMapFragment != null){
					((FragmentRealTimeMap) mMapFragment).setAlarmPointer(alarmEntity);
				}
			}else {
				mMapFragment = FragmentGoogleMap.newInstance();
				if(mMapFragment != null){
					((FragmentGoogleMap) mMapFragment).setAlarmPointer(alarmEntity);
				}
			}
			transaction.add(R.id.tab_container, mMapFragment, "fragmentmap");
		}
		// Same teardown as toOptions(1) from video: the channel is saved and zeroed, then the
		// video fragment is removed. The single animation pair set above covers every branch.
		if (currentOptions == 2) {
			if (myApp.getmConnectedCarInfoEntity() != null) {
				curChannel = myApp.getmConnectedCarInfoEntity().getChannel();
				myApp.getmConnectedCarInfoEntity().setChannel(0);
				if (mFragmentRealTimeVideo != null) {
					mFragmentRealTimeVideo.showVideo(false);
				}
			}
			transaction.remove(mFragmentRealTimeVideo);
			transaction.show(mMapFragment);
			transaction.commit();
			mFragmentRealTimeVideo = null;
		} else if (currentOptions == 4) {
			transaction.remove(mFragmentOptionWarning);
			transaction.show(mMapFragment);
			transaction.commit();
			mFragmentOptionWarning = null;
		} else if (currentOptions == 3) {
			transaction.remove(mFragmentOptionSetting);
			transaction.show(mMapFragment);
			transaction.commit();
			mFragmentOptionSetting = null;
		}
		System.gc();
		currentOptions = 1;
		// Saved right away so the next recreation opens on the map.
		myApp.setCurrentOptions(currentOptions);
		LogManager.d(TAG, "switchToMap(void)");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a MainActivity.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pushes the current tab to the application, because onCreateView reads the tab from there
		// rather than from the bundle.
		myApp.setCurrentOptions(currentOptions);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detach, the support Fragment's private child-manager field is set to null by
			// reflection, so a later getChildFragmentManager() call builds a new manager. A
			// missing or inaccessible field is rethrown unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued bubble-hide messages so none reach the views once the fragment is
		// destroyed.
		handler.removeMessages(MSG_ALARM_INFO);
		super.onDestroy();
	}

	/**
	 * If the stored tab is already video, only isChangeConnDev is forwarded to the video fragment.
	 * Otherwise, with isOpenVideo true, it switches to the video tab and then starts playback.
	 * With isOpenVideo false on another tab, it does nothing.
	 */
	public void showVideo(boolean isOpenVideo, boolean isChangeConnDev) {
		LogManager.d(TAG, "showVideo()  myApp.getCurrentOptions()=" + myApp.getCurrentOptions());
		if (myApp.getCurrentOptions() == 2) {
			if (mFragmentRealTimeVideo != null) {
				mFragmentRealTimeVideo.showVideo(isChangeConnDev);
			}
		} else if (isOpenVideo) {
			mMainActivity.setAllowTouchScroll(true);
			mMainActivity.setLockMapScreen(false);
			// currentOptions is overwritten here before the old tab is known. For that reason the
			// branches below read the previous tab from the application, which still holds it.
			currentOptions = 2;
			mRealTimeMapImageView.setSelected(false);
			mRealTimeVideoImageView.setSelected(true);
			mWarningImageView.setSelected(false);
			mRealTimeSetImageView.setSelected(false);
			mRealTimeMapTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeVideoTextView.setTextColor(getResources().getColor(R.color.text_green_color));
			mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			mRealTimeSetTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
			showBubble();
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
			mFragmentRealTimeVideo = (FragmentRealTimeVideo) getChildFragmentManager().findFragmentByTag("fragmentvideo");
			if (mFragmentRealTimeVideo == null) {
				mFragmentRealTimeVideo = FragmentRealTimeVideo.newInstance();
				transaction.add(R.id.tab_container, mFragmentRealTimeVideo, "fragmentvideo");
			}
			// From the map, the fragment is hidden and kept. From warnings or settings, that
			// fragment is removed, matching the rules in toOptions.
			if (myApp.getCurrentOptions() == 1) {
				transaction.hide(mMapFragment);
			} else if (myApp.getCurrentOptions() == 4) {
				transaction.remove(mFragmentOptionWarning);
			} else if (myApp.getCurrentOptions() == 3) {
				transaction.remove(mFragmentOptionSetting);
			}
			transaction.show(mFragmentRealTimeVideo);
			transaction.commit();
			// Playback starts after the commit is queued, on the instance found by tag or just
			// created.
			mFragmentRealTimeVideo.showVideo(isChangeConnDev);
			myApp.setCurrentOptions(currentOptions);
		}
	}

	public void setMute() {
		LogManager.d(TAG, "setMute()");
		// Forwards the mute request only while the video tab is current and its fragment exists.
		// Otherwise it is a no-op.
		if (currentOptions == 2) {
			if (mFragmentRealTimeVideo != null) {
				mFragmentRealTimeVideo.setMute();
			}
		}
	}

	public void stopVideo() {
		// Like setMute, stopping video is a no-op unless the video tab is current.
		if (currentOptions == 2) {
			if (mFragmentRealTimeVideo != null) {
				mFragmentRealTimeVideo.stopVideo();
			}
		}
	}

	public void setPager(int mPage) {
		// The page index reaches the video fragment only on the video tab. On other tabs it is
		// dropped.
		if (currentOptions == 2) {
			if (mFragmentRealTimeVideo != null) {
				mFragmentRealTimeVideo.setPager(mPage);
			}
		}
	}

	public void showBubble() {
		LogManager.d(TAG, "showBubble()");
		// Called whenever a tab other than warnings becomes current.
		mWarningBubble.setVisibility(View.VISIBLE);
	}

	public void hideBubble() {
		// INVISIBLE keeps the bubble's space in the layout, so the tab row does not shift when the
		// bubble hides.
		mWarningBubble.setVisibility(View.INVISIBLE);
	}
	public void showTab(boolean isShow){
		// Before onCreateView has run, mtab_ll is null and the call is ignored. GONE removes the
		// bar from the layout entirely.
		if(mtab_ll!=null){
			if(isShow)
				mtab_ll.setVisibility(View.VISIBLE);
			else {
				mtab_ll.setVisibility(View.GONE);
			}
		}
	}
}

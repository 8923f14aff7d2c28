/*
 * Robolectric tests of the real-time video tab, driven by taps on the vehicle tree and checked
 * against the recorder SDK's open-channel mask, BaseBiz.mDvrNet.GetOpenChannel(). Bit i of that
 * mask is channel i, so 15 means four channels are open and 255 means eight. connect taps a group
 * row and then a vehicle row, and polls until the app reports that vehicle as connected and the
 * video fragment shows with some channel open. Connection answers come from BaseBiz's executor,
 * while the screen updates they post run only when the tests advance the main looper. Snapshot and
 * recording files are read back from FleetVideo under external storage.
 */
package com.symetia.ceibaii;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetia.ceibaii.fragment.FragmentRealTimeVideo;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.VideoFrameType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.symetia.ceibaii.MainScreenTest.clickTreeRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTestSupport {

    /**
     * The video fragment is nested: it is the "fragmentvideo" child of the fragment tagged
     * "fragmentoptions" in the activity's manager.
     */
    static FragmentRealTimeVideo video(MainActivity main) {
        return (FragmentRealTimeVideo) main.getSupportFragmentManager().findFragmentByTag("fragmentoptions")
                .getChildFragmentManager().findFragmentByTag("fragmentvideo");
    }

    /** Taps the vehicle in the tree and waits for its channels on the video tab. */
    static FragmentRealTimeVideo connect(MainActivity main, String group, String vehicle) throws Exception {
        clickTreeRow(main, group);
        clickTreeRow(main, vehicle);
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        // The connected entity's name plus " (" must prefix the tapped tree label; for example
        // "Bus 1001" matches "Bus 1001 (online)". This keeps a previous vehicle's connection from
        // satisfying the wait. The nonzero mask means at least one channel has opened, since the
        // device handle starts with none open.
        waitFor(() -> app.getmConnectedCarInfoEntity() != null
                && vehicle.startsWith(app.getmConnectedCarInfoEntity().getName() + " (")
                && video(main) != null && video(main).isVisible() && BaseBiz.mDvrNet.GetOpenChannel() != 0);
        // Advances the main looper by 10 ms so UI work posted after the channels opened runs
        // before callers read the checkboxes.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        return video(main);
    }

    static ViewGroup channels(FragmentRealTimeVideo video) {
        return (ViewGroup) video.getView().findViewById(R.id.video_channelcount_contianer);
    }

    static boolean[] checked(FragmentRealTimeVideo video) {
        // Child i of the channel row is checkbox i. Tapping child 1 is what takes the mask from
        // 255 to 253, so index i lines up with bit i of the mask.
        boolean[] checked = new boolean[channels(video).getChildCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = ((CheckBox) channels(video).getChildAt(i).findViewById(R.id.video_channel_cb)).isChecked();
        }
        return checked;
    }

    static File[] files(String dir) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "FleetVideo/" + dir).listFiles();
        // Sorting by name keeps indexes stable between calls; for example, the image ending
        // "_1.jpg" comes first.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void tappingAnOnlineVehicleShowsItsChannelsAndAnOfflineOneToastsItsName() throws Exception {
        MainActivity main = loginToMain();
        FragmentRealTimeVideo video = connect(main, "+ North depot", "Bus 1001 (online)");
        // Four checked boxes and mask 15 (binary 1111) mean that all of Bus 1001's four channels
        // open on connect.
        assertEquals("[true, true, true, true]", Arrays.toString(checked(video)));
        assertEquals(15, BaseBiz.mDvrNet.GetOpenChannel());
        assertEquals("Bus 1001", CeibaiiApplication.getInstance().getmConnectedCarInfoEntity().getName());
        // Another vehicle while the video tab shows: its row of channels replaces the first.
        assertEquals(video, connect(main, "+ Night buses", "Bus 1002 (online)"));
        assertEquals(8, checked(video).length);
        assertEquals(255, BaseBiz.mDvrNet.GetOpenChannel());
        clickTreeRow(main, "+ South depot");
        clickTreeRow(main, "Truck 2001 (offline)");
        // The offline answer arrives through background work, so this polls for the toast instead
        // of reading it at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Truck 2001: The vehicle is offline", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the app's background work to end, without running what it posts to the screen. */
    static void waitForBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseBiz.getMultiExe();
        // Pending tasks remain while completed is below the task count. The loop gives up silently
        // after 500 × 10 ms, or 5 s, so a stuck task surfaces later as a failed wait or assert.
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void connectAnswerReachesTheScreenThroughHomeRotationAndTheWarningsTab() throws Exception {
        ActivityController<MainActivity> controller = loginToMainController();
        MainActivity main = controller.get();
        // Home while connecting: the answer comes while the screen is away and shows on its return.
        clickTreeRow(main, "+ North depot");
        clickTreeRow(main, "Bus 1001 (online)");
        // The activity leaves the screen before the connect answer is in, so the answer lands
        // while the screen is stopped.
        controller.pause().stop();
        waitForBackgroundWork();
        // Runs whatever the background work posted while the screen was stopped; the restart then
        // has to show that result.
        shadowOf(getMainLooper()).idle();
        controller.restart().resume();
        waitFor(() -> video(main) != null && video(main).isVisible() && BaseBiz.mDvrNet.GetOpenChannel() == 15);

        // A rotation while connecting: the new screen shows the next vehicle.
        clickTreeRow(main, "+ Night buses");
        clickTreeRow(main, "Bus 1002 (online)");
        waitForBackgroundWork();
        // The background answer is already in before recreate, and the new activity instance must
        // still end with Bus 1002's eight channels (mask 255).
        controller.recreate();
        MainActivity rotated = controller.get();
        waitFor(() -> video(rotated) != null && video(rotated).isVisible() && BaseBiz.mDvrNet.GetOpenChannel() == 255);

        // A vehicle tapped while the warnings tab shows opens the video tab in its place.
        TabsTest.open(rotated, R.id.tab_warning_relativelayout);
        // After the warnings tab opens, the tree must have rows again before its rows can be
        // tapped.
        waitFor(() -> !MainScreenTest.treeRows(rotated).isEmpty());
        clickTreeRow(rotated, "+ North depot");
        clickTreeRow(rotated, "Bus 1001 (online)");
        waitFor(() -> video(rotated) != null && video(rotated).isVisible() && BaseBiz.mDvrNet.GetOpenChannel() == 15);
        assertNull(TabsTest.tab(rotated, "fragmentwarning"));
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.tab_warning_bubble).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) rotated.findViewById(R.id.main_drawer))
                .getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void checkboxesOpenAllCloseAllAndPaging() throws Exception {
        MainActivity main = loginToMain();
        clickTreeRow(main, "+ North depot");
        FragmentRealTimeVideo video = connect(main, "+ Night buses", "Bus 1002 (online)");
        View root = video.getView();
        channels(video).getChildAt(1).performClick();
        assertEquals("[true, false, true, true, true, true, true, true]", Arrays.toString(checked(video)));
        // 253 = 255 − 2: the second checkbox cleared bit 1 and left the other seven channels open.
        assertEquals(253, BaseBiz.mDvrNet.GetOpenChannel());
        // Stopped playback keeps the mask: a tap opens its channel and leaves the others as they were.
        video.stopVideo();
        channels(video).getChildAt(0).performClick();
        assertEquals(253, BaseBiz.mDvrNet.GetOpenChannel());
        // With one channel closed, the first tap opens all channels (255). The second tap, with
        // all open, closes all of them (0).
        root.findViewById(R.id.video_open_all).performClick();
        assertEquals(255, BaseBiz.mDvrNet.GetOpenChannel());
        root.findViewById(R.id.video_open_all).performClick();
        assertEquals(0, BaseBiz.mDvrNet.GetOpenChannel());
        assertEquals("Open all", ((TextView) root.findViewById(R.id.video_open_all_tv)).getText().toString());
        View row = root.findViewById(R.id.video_videochannelhorizontalscrollview);
        // The arrows page the channel row: right scrolls it away from 0 and left returns it to 0.
        root.findViewById(R.id.video_right).performClick();
        assertTrue(row.getScrollX() > 0);
        root.findViewById(R.id.video_left).performClick();
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void tappingACellShowsThatChannelAloneAndTappingAgainTheGroup() throws Exception {
        FragmentRealTimeVideo video = connect(loginToMain(), "+ North depot", "Bus 1001 (online)");
        // This "fragmentvideo" is the grid fragment inside the video fragment's own child manager,
        // not the outer fragment of the same tag.
        ViewGroup grid = (ViewGroup) video.getChildFragmentManager().findFragmentByTag("fragmentvideo").getView();
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        // Tapping the first cell of the second grid row switches to single view on channel 2, with
        // a single grid row left; tapping that cell restores the two-row group.
        assertEquals(VideoFrameType.SINGLE, app.getmVideoFrameType());
        assertEquals(2, app.getmCurrentChannel());
        assertEquals(1, grid.getChildCount());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(VideoFrameType.GROUP, app.getmVideoFrameType());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void muteSwitchesTheRecordersSound() throws Exception {
        FragmentRealTimeVideo video = connect(loginToMain(), "+ North depot", "Bus 1001 (online)");
        video.getView().findViewById(R.id.video_mute).performClick();
        assertTrue(BaseBiz.mDvrNet.IsMute());
        // While sound is muted, the button offers "Sound on".
        assertEquals("Sound on", ((TextView) video.getView().findViewById(R.id.video_mute_tv)).getText().toString());
        video.getView().findViewById(R.id.video_mute).performClick();
        assertFalse(BaseBiz.mDvrNet.IsMute());
    }

    @Test
    @Config(instrumentedPackages = "com.symetia.ceibaii.fragment")
    public void autoCloseClosesOpenChannelsAfterTheSetMinutes() throws Exception {
        FragmentRealTimeVideo video = connect(loginToMain(), "+ North depot", "Bus 1001 (online)");
        SharedPreferencesUtil.getInstance().setCloseVideo(true);
        SharedPreferencesUtil.getInstance().setCloseVideoTime(1);
        // With a one-minute setting, 50 s is not enough to close the channels but 65 s is, so the
        // close falls between those two times.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals(15, BaseBiz.mDvrNet.GetOpenChannel());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(0, BaseBiz.mDvrNet.GetOpenChannel());
        assertEquals("[false, false, false, false]", Arrays.toString(checked(video)));
    }

    @Test
    public void snapshotWritesOneImagePerOpenChannelThatSaveScansAndCancelDeletes() throws Exception {
        MainActivity main = loginToMain();
        FragmentRealTimeVideo video = connect(main, "+ North depot", "Bus 1001 (online)");
        // Closing child 3 leaves mask 7 (channels 0 to 2), hence three images.
        channels(video).getChildAt(3).performClick();
        video.getView().findViewById(R.id.video_snapshot).performClick();
        assertEquals(3, files("snapshot/Bus 1001").length);
        // Cancel deletes that snapshot's three files.
        video.mpopViewer.findViewById(R.id.preview_capture_cancel).performClick();
        assertEquals(0, files("snapshot/Bus 1001").length);

        video.getView().findViewById(R.id.video_snapshot).performClick();
        File[] shots = files("snapshot/Bus 1001");
        assertTrue(shots[0].getName().endsWith("_1.jpg") && shots[0].length() > 0);
        video.mpopViewer.findViewById(R.id.preview_capture_save).performClick();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Save sends one media-scanner broadcast per image, three in all.
        assertEquals(3, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(3, files("snapshot/Bus 1001").length);

        // Five open channels: the viewer shows all five images.
        video = connect(main, "+ Night buses", "Bus 1002 (online)");
        for (int i = 5; i < 8; i++) {
            // Bus 1002 opens all eight channels; closing 5, 6 and 7 leaves mask 31, so five
            // channels and five images.
            channels(video).getChildAt(i).performClick();
        }
        video.getView().findViewById(R.id.video_snapshot).performClick();
        assertEquals(5, files("snapshot/Bus 1002").length);
        // The image group's first child holds rows of ImageViews, and an image counts as shown
        // only if its drawable is set.
        ViewGroup grid = (ViewGroup) ((ViewGroup) video.mpopViewer.findViewById(R.id.preview_capture_imagegroup)).getChildAt(0);
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                shown += ((ImageView) row.getChildAt(j)).getDrawable() != null ? 1 : 0;
            }
        }
        assertEquals(5, shown);
    }

    @Test
    public void recordGrowsAFilePerChannelUntilStoppedAndClosingAChannelNarrowsIt() throws Exception {
        FragmentRealTimeVideo video = connect(loginToMain(), "+ North depot", "Bus 1001 (online)");
        View record = video.getView().findViewById(R.id.video_recording);
        record.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File[] recordings = files("record");
        // After one second of recording there is one file per open channel, four for Bus 1001.
        assertEquals(4, recordings.length);
        long second = recordings[1].length();
        assertTrue(second > 0);
        channels(video).getChildAt(1).performClick();
        // Closing channel 1 narrows the recording mask from 15 to 13 (15 − 2), and that channel's
        // file stops growing.
        assertEquals(13, CeibaiiApplication.getInstance().getRecordingchannel());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(second, recordings[1].length());
        long first = recordings[0].length();
        // Channel 0 kept recording through the second second, so its file outgrew channel 1's.
        assertTrue(first > second);
        record.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(first, recordings[0].length());
        // Stopping clears the recording mask to 0, and the files stop growing.
        assertEquals(0, CeibaiiApplication.getInstance().getRecordingchannel());

        // Recording again, then open all and close all: closing all ends it.
        record.performClick();
        // Channels 0, 2 and 3 are open, so this tap opens all four; the next tap closes all of
        // them, and the tap after that reopens them.
        video.getView().findViewById(R.id.video_open_all).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        video.getView().findViewById(R.id.video_open_all).performClick();
        long last = files("record")[3].length();
        video.getView().findViewById(R.id.video_open_all).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The file did not grow after the reopen, so closing all ended the recording and opening
        // again did not resume it.
        assertEquals(last, files("record")[3].length());
    }
}

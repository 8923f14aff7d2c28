/*
 * Four small checks of app helpers, each run against an activity started through startLogin where
 * it needs one. They cover the capture list adapter's selected-row marker, the local service's
 * text-file writer, the saved server history together with the naming of an unknown error code,
 * and deep cloning by serialization.
 */
package com.symetia.ceibaii;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symetia.ceibaii.adapter.MapCaptureListAdapter;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;

import org.junit.Test;

import java.io.File;
import java.io.NotSerializableException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class UtilsTest extends AppTestSupport {

    @Test
    public void mapCaptureListAdapterMarksOnlyTheChosenRow() {
        LoginActivity activity = startLogin();
        MapCaptureListAdapter adapter = new MapCaptureListAdapter(activity, Arrays.asList("first", "second"), "map");
        adapter.setIndex(1);
        FrameLayout parent = new FrameLayout(activity);
        View first = adapter.getView(0, null, parent);
        // Row 0's view is offered for reuse, so the asserts also cover a recycled view being
        // refilled for row 1.
        View second = adapter.getView(1, first, parent);
        assertEquals("second", ((TextView) second.findViewById(R.id.map_cap_list_item_tv)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.select_icon).getVisibility());
        // A fresh view for row 0 must hide the icon, because setIndex(1) chose only the second
        // row.
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.select_icon).getVisibility());
    }

    @Test
    public void writeTxtToFileWritesTheLineIntoANewFolder() throws Exception {
        CeibaiiLocalService service = startLogin().getmCeibaiiLocalService();
        File dir = Files.createTempDirectory("log").toFile();
        // The "sub" folder does not exist yet, so this also checks that the writer creates the
        // missing folder.
        service.writeTxtToFile("hello", dir.getPath() + "/sub/", "a.txt");
        // The expected content shows that the writer ends each line with CR LF.
        assertEquals("hello\r\n", new String(Files.readAllBytes(new File(dir, "sub/a.txt").toPath())));
    }

    @Test
    public void historyKeepsEachServerOnceNewestFirstAndUnknownCodesAreNamed() {
        startLogin();
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        preferences.saveServer(new ServerEntity("10.0.0.1", "6605"));
        preferences.saveServer(new ServerEntity("127.0.0.1", "6605"));
        preferences.saveServer(new ServerEntity("10.0.0.1", "7000"));
        List<ServerEntity> servers = preferences.getServerList();
        assertEquals(2, servers.size());
        assertEquals("7000", servers.get(0).getPort());
        assertEquals("127.0.0.1", servers.get(1).getServerName());
        // 999 is not a code that parseCode names, so it falls back to a generic text with the
        // number.
        assertEquals("Unknown error (999)", ErrorCode.parseCode(999));
    }

    @Test
    public void deepCloneCopiesTheGraphAndRefusesWhatIsNotSerializable() throws Exception {
        List<AlarmEntity> alarms = new ArrayList<AlarmEntity>();
        alarms.add(new AlarmEntity("1001", "Bus 1001", "12:00", 22.5, 114.0));
        List<AlarmEntity> copy = (List<AlarmEntity>) CeibaiiApplication.deepClone(alarms);
        // Clearing the original after cloning shows that the copy holds its own list and entries.
        alarms.clear();
        assertEquals("Bus 1001", copy.get(0).getDevName());
        assertNotSame(alarms, copy);
        try {
            // A plain Object is not Serializable, so the clone's serialization step throws, and
            // the message carries the class name.
            CeibaiiApplication.deepClone(new Object());
            fail();
        } catch (NotSerializableException e) {
            assertTrue(e.getMessage().contains("Object"));
        }
    }
}

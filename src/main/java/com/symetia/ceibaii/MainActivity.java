package com.symetia.ceibaii;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symetia.ceibaii.asynctask.ConnectCarAsyncTask;
import com.symetia.ceibaii.asynctask.LogoutWorkAsyncTask;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.fragment.FragmentOptions;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaiilite.R;
import com.symetia.treeview.helper.Node;
import com.symetia.videoview.biz.BaseBiz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: FragmentOptions with its tabs, and the device tree in a panel that slides in
 * from the left. Attached to CeibaiiLocalService while it lives, it gets the tree, the online
 * states, the alarms and a forced logout from it.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";

    private CeibaiiApplication myApp;
    private CeibaiiLocalService mCeibaiiLocalService;
    private DrawerLayout mDrawerLayout;
    private TreeAdapter mTreeAdapter;
    private List<Node> mAllNodes = new ArrayList<Node>();
    private Map<String, Integer> mOLStatus = new HashMap<String, Integer>();
    private FragmentOptions mFragmentOptions;
    private ConnectCarAsyncTask mConnectCarAsyncTask;
    private boolean isAllowTouchScroll = true;
    private boolean isLockMapScreen = true;
    private float mDownX;
    private float mDownY;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service).getService();
            mCeibaiiLocalService.setmMainActivity(MainActivity.this);
            // The service has shown the loading dialog again if the tree is still on its way.
            if (mAllNodes.isEmpty() && myApp.getmAPIs() != null && getFragmentManager().findFragmentByTag("Loading") == null) {
                mCeibaiiLocalService.showLoadingTreeDialog();
                myApp.getmAPIs().GetDevSiteTree(myApp.getmAPIsHandle());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCeibaiiLocalService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.d(TAG, "onCreate()");
        myApp = CeibaiiApplication.getInstance();
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        ListView treeListView = (ListView) findViewById(R.id.main_tree);
        mTreeAdapter = new TreeAdapter();
        treeListView.setAdapter(mTreeAdapter);
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mTreeAdapter.getItem(position);
                if (node.isGroup()) {
                    node.setExpand(!node.isExpand());
                    mTreeAdapter.notifyDataSetChanged();
                } else {
                    connectCar(node);
                }
            }
        });

        mFragmentOptions = (FragmentOptions) getSupportFragmentManager().findFragmentByTag("fragmentoptions");
        if (mFragmentOptions == null) {
            mFragmentOptions = FragmentOptions.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, mFragmentOptions, "fragmentoptions").commit();
        }
        // A vehicle still connecting across a rotation comes back here, and follows from onResume.
        mConnectCarAsyncTask = (ConnectCarAsyncTask) getLastCustomNonConfigurationInstance();
        if (savedInstanceState != null && getFragmentManager().findFragmentByTag("Loading") != null) {
            // A tree still loading gets a new dialog from the service once this activity attaches.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("Loading")).commit();
        }

        Intent i = new Intent();
        i.setAction("com.symetia.ceibaii.CEIBAII_SERVICE");
        i.setPackage("com.symetia.ceibaiilite");
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Back ends the session, as the settings logout does.
     */
    @Override
    public void onBackPressed() {
        settingLogOut();
    }

    /**
     * The connect task follows this screen while it is in front: its dialog goes before the state
     * is saved, and an answer that came meanwhile is delivered on the return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mConnectCarAsyncTask != null) {
            mConnectCarAsyncTask.setActivity(this);
        }
    }

    @Override
    protected void onPause() {
        if (mConnectCarAsyncTask != null) {
            mConnectCarAsyncTask.setActivity(null);
        }
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mConnectCarAsyncTask;
    }

    @Override
    protected void onDestroy() {
        if (mCeibaiiLocalService != null) {
            mCeibaiiLocalService.setmMainActivity(null);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * Connects to the vehicle's recorder with the session's server and account.
     */
    private void connectCar(Node node) {
        LoginUserEntity user = myApp.getmLoginUserEntity();
        if (user == null) {
            return;
        }
        mConnectCarAsyncTask = new ConnectCarAsyncTask(this, getString(R.string.progressbar_dialog_connect),
                true, myApp.getCurrentOptions() == 2);
        mConnectCarAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), user.getServerIp(),
                String.valueOf(myApp.getMsgPort()), user.getServerIp(), String.valueOf(myApp.getGtPort()),
                String.valueOf(myApp.getmAPIsHandle()), node.getId(), user.getUserName(), user.getPassword(),
                node.getName(), String.valueOf(node.getChannelCount()));
    }

    public void onConnectCarCompleted(Map<String, Object> result) {
        // Delivered: a later return or rotation does not show it again.
        mConnectCarAsyncTask = null;
        if (result == null) {
            return;
        }
        int errorcode = (Integer) result.get("errorcode");
        if (errorcode == ErrorCode.ERR_CLTDA_SUCCESS.getCode()) {
            int channelCount = Integer.parseInt((String) result.get("channelcount"));
            // Every channel of the newly connected vehicle opens.
            myApp.setmConnectedCarInfoEntity(new ConnectedCarInfoEntity((String) result.get("failname"),
                    channelCount, (1 << channelCount) - 1));
            mDrawerLayout.closeDrawer(GravityCompat.START);
            mFragmentOptions.showVideo((Boolean) result.get("openvideo"), (Boolean) result.get("changeconndev"));
        } else {
            Toast.makeText(this, getString(R.string.main_connect_failed, result.get("failname"),
                    ErrorCode.parseCode(errorcode)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the session and goes back to the login screen under this one; the service calls it, on
     * its SDK's thread, for a forced logout.
     */
    public void settingLogOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new LogoutWorkAsyncTask(MainActivity.this, getString(R.string.progressbar_dialog_logout)).execute();
                finish();
            }
        });
    }

    public void onParseTreeInfoTaskCompleted(List<Node> list) {
        mAllNodes = new ArrayList<Node>(list);
        updateTreeOLStatus(mOLStatus);
    }

    public void updateTreeOLStatus(Map<String, Integer> map) {
        mOLStatus = new HashMap<String, Integer>(map);
        for (Node node : mAllNodes) {
            Integer status = mOLStatus.get(node.getId());
            if (!node.isGroup() && status != null) {
                node.setOnline(status == 1);
            }
        }
        mTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the vehicles of ids and adds an alarm for each to the application's alarm list.
     */
    public void updateTreeAlarmStatus(Set<String> ids) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (Node node : mAllNodes) {
            if (!node.isGroup() && ids.contains(node.getId())) {
                node.setAlarm(true);
                myApp.getAllAlarmInfoList().add(new AlarmEntity(node.getId(), node.getName(), time,
                        node.getLat(), node.getLng()));
            }
        }
        mTreeAdapter.notifyDataSetChanged();
    }

    /**
     * false keeps the device tree panel shut.
     */
    public void setAllowTouchScroll(boolean isAllow) {
        isAllowTouchScroll = isAllow;
        mDrawerLayout.setDrawerLockMode(isAllow ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true opens the panel only from the screen's left edge, so the map keeps its drags; false
     * also from a swipe to the right anywhere.
     */
    public void setLockMapScreen(boolean isLock) {
        isLockMapScreen = isLock;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && isAllowTouchScroll && !isLockMapScreen) {
            float dx = ev.getX() - mDownX;
            // A swipe is a move to the right of a fifth of the screen, mostly horizontal.
            if (dx > mDrawerLayout.getWidth() / 5 && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The visible rows of the tree: the roots, and the children of each expanded group.
     */
    private class TreeAdapter extends BaseAdapter {
        private List<Node> mVisibleNodes = new ArrayList<Node>();

        @Override
        public void notifyDataSetChanged() {
            mVisibleNodes.clear();
            for (Node node : mAllNodes) {
                if (node.isRoot()) {
                    addVisible(node);
                }
            }
            super.notifyDataSetChanged();
        }

        private void addVisible(Node node) {
            mVisibleNodes.add(node);
            if (node.isExpand()) {
                for (Node child : node.getChildren()) {
                    addVisible(child);
                }
            }
        }

        @Override
        public int getCount() {
            return mVisibleNodes.size();
        }

        @Override
        public Node getItem(int position) {
            return mVisibleNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.tree_item, parent, false));
            Node node = getItem(position);
            tv.setPadding(20 + 40 * node.getLevel(), tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
            if (node.isGroup()) {
                tv.setText((node.isExpand() ? "- " : "+ ") + node.getName());
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setText(getString(node.isAlarm() ? R.string.tree_vehicle_alarm : node.isOnline()
                        ? R.string.tree_vehicle_online : R.string.tree_vehicle_offline, node.getName()));
                tv.setTextColor(getResources().getColor(node.isAlarm() ? R.color.text_red_color
                        : node.isOnline() ? R.color.text_green_color : R.color.text_gray_color));
            }
            return tv;
        }
    }
}

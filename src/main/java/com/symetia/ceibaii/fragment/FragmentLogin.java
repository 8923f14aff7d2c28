/*
 * Builds the login form and two history lists loaded from SharedPreferencesUtil, and reloads both
 * lists on each resume. A row's delete icon goes through DeleteItemListener, which removes the row
 * from its adapter's list and writes that whole list back. The login button resets the activity's
 * toast count and opens a new CeibaAPIs session. It stores the session, its handle and the entered
 * account in CeibaiiApplication, registers the IO listener and asks the service for the login
 * dialog. Only then does it send the login request.
 */
package com.symetia.ceibaii.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ceiba.apis.CeibaAPIs;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.LoginActivity;
import com.symetia.ceibaii.adapter.ServerListAdapter;
import com.symetia.ceibaii.adapter.UserListAdapter;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;

import java.util.Map;

/**
 * The login form: server address, port, user and password, with the saved servers and users
 * below it. A row fills its field; its delete icon removes the record.
 */
public class FragmentLogin extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentLogin";
    /**
     * These type strings go to the adapters and come back in each delete icon's tag, telling
     * DeleteItemListener which list to change.
     */
    private static final String TYPE_SERVER = "server";
    private static final String TYPE_USER = "user";

    private EditText mServerEditText;
    private EditText mPortEditText;
    private EditText mUserEditText;
    private EditText mPasswordEditText;
    private ServerListAdapter mServerListAdapter;
    private UserListAdapter mUserListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        mServerEditText = (EditText) v.findViewById(R.id.login_server);
        mPortEditText = (EditText) v.findViewById(R.id.login_port);
        mUserEditText = (EditText) v.findViewById(R.id.login_user);
        mPasswordEditText = (EditText) v.findViewById(R.id.login_password);
        v.findViewById(R.id.login_button).setOnClickListener(this);

        // One listener serves both lists, since the tag's type tells them apart.
        DeleteItemListener deleteItemListener = new DeleteItemListener();
        mServerListAdapter = new ServerListAdapter(getActivity(),
                SharedPreferencesUtil.getInstance().getServerList(), TYPE_SERVER, deleteItemListener);
        ListView serverListView = (ListView) v.findViewById(R.id.login_server_list);
        serverListView.setAdapter(mServerListAdapter);
        serverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter's current list, so positions still match the rows after a
                // delete or a resume reload.
                mServerEditText.setText(mServerListAdapter.getmAdapterlist().get(position).getServerName());
                mPortEditText.setText(mServerListAdapter.getmAdapterlist().get(position).getPort());
            }
        });

        mUserListAdapter = new UserListAdapter(getActivity(),
                SharedPreferencesUtil.getInstance().getUserList(), TYPE_USER, deleteItemListener);
        ListView userListView = (ListView) v.findViewById(R.id.login_user_list);
        userListView.setAdapter(mUserListAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUserEditText.setText(mUserListAdapter.getmAdapterlist().get(position).getUserName());
            }
        });
        return v;
    }

    /**
     * The history shows what the last login saved when the main screen closes over this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        mServerListAdapter.setmAdapterlist(SharedPreferencesUtil.getInstance().getServerList());
        mServerListAdapter.notifyDataSetChanged();
        mUserListAdapter.setmAdapterlist(SharedPreferencesUtil.getInstance().getUserList());
        mUserListAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a login: a new CeibaAPIs session is handed to the service, which shows the progress
     * dialog and waits for the server's answer.
     */
    @Override
    public void onClick(View v) {
        LoginActivity activity = (LoginActivity) getActivity();
        String ip = mServerEditText.getText().toString().trim();
        String user = mUserEditText.getText().toString().trim();
        // The address and user are trimmed, but the password is sent exactly as typed.
        String password = mPasswordEditText.getText().toString();
        int port;
        try {
            port = Integer.parseInt(mPortEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An empty or non-numeric port, such as "80a", does not stop the login; it is sent as
            // 0.
            port = 0;
        }
        // With the count at 0, the service may show one error toast for this attempt.
        activity.setCount(0);

        CeibaiiApplication app = CeibaiiApplication.getInstance();
        CeibaAPIs mAPIs = new CeibaAPIs();
        // The session, its handle and the account go into the application before the request,
        // because the service and MainActivity read them from there.
        app.setmAPIs(mAPIs);
        app.setmAPIsHandle(mAPIs.CreateSession());
        app.setmLoginUserEntity(new LoginUserEntity(ip, port, user, password));
        app.registerIOListener();
        // The service must already be attached, since the activity's service field is null until
        // onServiceConnected runs.
        activity.getmCeibaiiLocalService().showLoginDialog();
        // Sent last, so the dialog is already up when the server's answer arrives.
        mAPIs.LoginServer(app.getmAPIsHandle(), ip, port, user, password);
    }

    /**
     * The delete icon of a history row: its tag map gives the row's position and list type.
     */
    public class DeleteItemListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each adapter puts a map with "position" and "type" keys on the icon's tag.
            Map<String, Object> mMap = (Map<String, Object>) v.getTag();
            int position = (Integer) mMap.get("position");
            String type = (String) mMap.get("type");
            if (TYPE_SERVER.equals(type)) {
                // remove(int) drops the row at that index. The position must still be within the
                // list.
                mServerListAdapter.getmAdapterlist().remove(position);
                // The whole list is written back, so the stored history matches what the list
                // shows.
                SharedPreferencesUtil.getInstance().setServerList(mServerListAdapter.getmAdapterlist());
                mServerListAdapter.notifyDataSetChanged();
            } else if (TYPE_USER.equals(type)) {
                mUserListAdapter.getmAdapterlist().remove(position);
                SharedPreferencesUtil.getInstance().setUserList(mUserListAdapter.getmAdapterlist());
                mUserListAdapter.notifyDataSetChanged();
            }
        }
    }
}

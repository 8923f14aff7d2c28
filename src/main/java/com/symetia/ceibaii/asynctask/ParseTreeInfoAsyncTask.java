/*
 * Reads groups, then vehicles, from the "response" object into one flat list of nodes, on a
 * background thread. It then links each node to the group named by its parent or group field. The
 * list is handed to the service on the main thread, in array order with groups before vehicles. A
 * failed parse or a non-success error code reaches the service as null.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.treeview.helper.Node;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the getdevsitetree response (groups and vehicles) into the tree's nodes off the main
 * thread and hands them to the service; null for a response with an error code or one that does
 * not parse.
 */
public class ParseTreeInfoAsyncTask extends AsyncTask<String, Void, List<Node>>
{
    private static final String TAG = "ParseTreeInfoAsyncTask";

    private CeibaiiLocalService service;

    public ParseTreeInfoAsyncTask(CeibaiiLocalService service)
    {
        this.service = service;
    }

    @Override
    protected List<Node> doInBackground(String... params)
    {
        try
        {
            // A missing "response", "groups" or "vehicles" member throws, and the task then
            // delivers null.
            JSONObject resp = new JSONObject(params[0]).getJSONObject("response");
            // A response with no errorcode counts as success. Only a present code other than
            // success gives null.
            if (resp.optInt("errorcode", ErrorCode.ERR_CLTDA_SUCCESS.getCode()) != ErrorCode.ERR_CLTDA_SUCCESS.getCode())
            {
                return null;
            }
            List<Node> nodes = new ArrayList<Node>();
            // Only groups are indexed by id, so a node can be linked under a group but never under
            // a vehicle.
            Map<String, Node> groups = new HashMap<String, Node>();
            JSONArray groupArray = resp.getJSONArray("groups");
            for (int i = 0; i < groupArray.length(); i++)
            {
                JSONObject group = groupArray.getJSONObject(i);
                // A missing parent comes back from optString as the empty string. It links only if
                // some group has that id.
                Node node = new Node(group.getString("id"), group.optString("parent"), group.getString("name"), true);
                groups.put(node.getId(), node);
                nodes.add(node);
            }
            JSONArray vehicleArray = resp.getJSONArray("vehicles");
            for (int i = 0; i < vehicleArray.length(); i++)
            {
                JSONObject vehicle = vehicleArray.getJSONObject(i);
                Node node = new Node(vehicle.getString("id"), vehicle.optString("group"), vehicle.getString("name"), false);
                // A missing channels value becomes 0, and a missing lat or lng becomes NaN.
                node.setVehicleInfo(vehicle.optInt("channels"), vehicle.optDouble("lat"), vehicle.optDouble("lng"));
                nodes.add(node);
            }
            // Links come last, as a group may be listed after its children.
            for (Node node : nodes)
            {
                Node parent = groups.get(node.getpId());
                // A group that names itself as its parent is left unlinked rather than made its
                // own child.
                if (parent != null && parent != node)
                {
                    node.setParent(parent);
                }
            }
            return nodes;
        }
        catch (JSONException e)
        {
            LogManager.d(TAG, "doInBackground() " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Node> result)
    {
        super.onPostExecute(result);
        service.onParseTreeInfoTaskCompleted(result);
    }
}

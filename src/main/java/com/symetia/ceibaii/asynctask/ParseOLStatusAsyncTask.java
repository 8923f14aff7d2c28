/*
 * Turns a JSON array of objects, each with an id under d and a state under s, into a map on a
 * background thread. The map is handed to the service on the main thread.
 */
package com.symetia.ceibaii.asynctask;

import android.os.AsyncTask;

import com.symetia.ceibaii.CeibaiiLocalService;
import com.symetia.ceibaii.utils.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the online states of cmd 11, [{"d":vehicle id,"s":1 online or 0 offline}], off the main
 * thread and hands the map of vehicle id to state to the service.
 */
public class ParseOLStatusAsyncTask extends AsyncTask<String, Void, Map<String, Integer>>
{
    private static final String TAG = "ParseOLStatusAsyncTask";

    private CeibaiiLocalService service;

    public ParseOLStatusAsyncTask(CeibaiiLocalService service)
    {
        this.service = service;
    }

    @Override
    protected Map<String, Integer> doInBackground(String... params)
    {
        // The map is made before the try, so a failure partway keeps the items read so far. If the
        // third item lacks "s", the first two are still delivered.
        Map<String, Integer> map = new HashMap<String, Integer>();
        try
        {
            JSONArray status = new JSONArray(params[0]);
            for (int i = 0; i < status.length(); i++)
            {
                JSONObject item = status.getJSONObject(i);
                // A repeated id keeps the state of its last occurrence in the array.
                map.put(item.getString("d"), item.getInt("s"));
            }
        }
        catch (JSONException e)
        {
            LogManager.d(TAG, "doInBackground() " + e);
        }
        return map;
    }

    @Override
    protected void onPostExecute(Map<String, Integer> result)
    {
        super.onPostExecute(result);
        // Called on the main thread. The service gets an empty map, never null, when nothing
        // parsed.
        service.onParseOLStatusTaskCompleted(result);
    }
}

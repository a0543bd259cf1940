/*
 * Shows the user's notifications from the backend and checks which apps recorded in the local
 * database are now installed. When the view is built, the saved app rows are copied into three
 * index-aligned arrays holding package name, app id and row id. getNotifications then fills the
 * list from the server, and checkInstalledAppAndSend walks those arrays. For each package found
 * installed, its app id goes to sendAppID, which only logs it, and the matching row is deleted
 * from the database. Both steps run on the calling thread, one after the other.
 */
package com.alvavio.earndogecoin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvavio.earndogecoin.adapter.NotificationAdapter;
import com.alvavio.earndogecoin.model.NotificationListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;


    private List<NotificationListItem> notificationListItems;
    private DatabaseHelper databaseHelper;
    Keystore keystore;

    private InstallAppChecker installAppChecker;
    /**
     * Rows from DatabaseHelper.apps(), each a map with the keys package_name, app_id and id.
     */
    ArrayList<HashMap<String,String>> appList;
    /**
     * These three arrays share one index: entry i of each comes from row i of appList.
     */
    String[] packagenames;
    String[] appIDs;
    int[] ids;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.notification,container,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        databaseHelper = new DatabaseHelper(getContext());
        appList = databaseHelper.apps();

        Log.i("row count",String.valueOf(databaseHelper.getRowCount()));

        // With no saved rows the arrays stay null. That does no harm, because
        // checkInstalledAppAndSend loops over appList.size() and so runs zero times.
        if(appList.size()>0){
            Log.i("appsize",String.valueOf(appList.size()));

            appIDs = new String[appList.size()];
            ids = new int[appList.size()];
            packagenames = new String[appList.size()];

            for(int i=0;i<appList.size();i++){
                packagenames[i] = appList.get(i).get("package_name");
                appIDs[i] = appList.get(i).get("app_id");
                // The id column is parsed to an int here so deleteApp can later take it. A
                // non-numeric value would throw NumberFormatException out of onCreateView.
                ids[i] = Integer.parseInt(appList.get(i).get("id"));
            }

        }

        notificationListItems = new ArrayList<>();

        keystore = Keystore.getInstance(getContext());

        final String api_token = keystore.get("api_token").toString();

        // The order matters: the arrays above must be filled before checkInstalledAppAndSend reads
        // them.
        getNotifications(api_token);
        checkInstalledAppAndSend();

        return view;
    }

    /**
     * Shows a progress dialog during the request and dismisses it on every path, whether it
     * succeeds or throws. On status "success", each notification's title and topic become a
     * NotificationListItem. Otherwise the server's message field is toasted.
     */
    public void getNotifications(String api_token){
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading Notifications");
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://backend.example/public/notifications?api_token="+api_token)
                .get()
                .addHeader("cache-control", "no-cache")
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
            String mResponse = responseBodyCopy.string();

            progressDialog.dismiss();
            if (mResponse != null) {
                JSONObject jsonObject = new JSONObject(mResponse);
                String status = jsonObject.getString("status");

                if (status.equals("success")) {
                    JSONArray notificationsArray = jsonObject.getJSONArray("notifications");

                    for(int i=0;i<notificationsArray.length();i++){
                        JSONObject notification = notificationsArray.getJSONObject(i);

                        NotificationListItem notificationListItem = new NotificationListItem(
                                notification.getString("title"),
                                notification.getString("topic")
                        );

                        Log.i("response",notification.getString("title")+" "+notification.getString("topic"));

                        notificationListItems.add(notificationListItem);
                    }
                    adapter = new NotificationAdapter(notificationListItems,getContext());
                    recyclerView.setAdapter(adapter);
                }else{
                    String message = jsonObject.getString("message");
                    Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                }

            }
            // Reads the original body, which peekBody left unconsumed, only to log it.
            Log.i("response",response.body().string());
        }catch (IllegalStateException i){
            progressDialog.dismiss();
            Log.i("response il",""+i.getMessage());
        }
        catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(getContext(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            Log.i("response ex",""+e);
        }
    }

    /**
     * Each installed package is reported and its row removed, so it is not reported again the next
     * time this screen opens.
     */
    private void checkInstalledAppAndSend() {
        installAppChecker = new InstallAppChecker();
        for (int i = 0;i<appList.size();i++){
            Log.i("install",String.valueOf(installAppChecker.isAppInstalled(packagenames[i],getContext())));
            if (installAppChecker.isAppInstalled(packagenames[i],getContext()) ){
                Log.d("TEXT", "checkInstalledAppAndSend:" + packagenames[i]);
                sendAppID(appIDs[i]);
                // Deletes by the numeric row id, so only this exact row is removed.
                databaseHelper.deleteApp(ids[i]);
                Log.i("package_name",packagenames[i]);
            }
        }
    }

    /**
     * Only logs the id; no request is made.
     */
    private void sendAppID(String appID){
        Log.i("sending app...",appID);
    }
}

/*
 * Fetches the list of apps offered for download from the backend and shows them in a scrolling
 * list. When the view is built, the stored api_token is read and passed to getDownloadableApp.
 * That method runs the request on the calling thread, parses the JSON reply into AppListItem
 * objects and hands them to an AppAdapter. A reply whose status is not "success" swaps this screen
 * for the Notification fragment, and any failure is shown as a toast.
 */
package com.alvavio.earndogecoin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvavio.earndogecoin.adapter.AppAdapter;
import com.alvavio.earndogecoin.model.AppListItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadActivity extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<AppListItem> appListItems;
    Keystore keystore;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.activity_download,container,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewDownload);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The list must exist before getDownloadableApp runs, because that method appends to it.
        appListItems = new ArrayList<>();

        keystore = Keystore.getInstance(getContext());
        String api_token = keystore.get("api_token");

        getDownloadableApp(api_token);

        return view;
    }

    /**
     * Blocks until the reply arrives or the call fails, since execute() is synchronous.
     */
    public void getDownloadableApp(String api_token){
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://backend.example/public/apps?api_token="+api_token)
                .get()
                .addHeader("cache-control", "no-cache")
                .build();

        try {
            Response response = client.newCall(request).execute();
            // peekBody with Long.MAX_VALUE copies the whole body into memory, so the response can
            // be closed right after reading without losing the text.
            ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
            String mResponse = responseBodyCopy.string();
            response.close();

            JSONObject jsonObject = new JSONObject(mResponse);
            String status = jsonObject.getString("status");

            if(status.equals("success")){
                JSONArray downloadAppArray = jsonObject.getJSONArray("apps");

                Log.i("downResponse",downloadAppArray.toString());

                // Each element must carry all seven string fields. A missing one makes getString
                // throw and jumps to the catch block, so items added so far stay in the list but
                // no adapter is set.
                for(int i=0;i<downloadAppArray.length();i++){
                    JSONObject downloadAppArrayJSONObject = downloadAppArray.getJSONObject(i);

                    AppListItem appListItem = new AppListItem(
                            downloadAppArrayJSONObject.getString("title"),
                            downloadAppArrayJSONObject.getString("photo"),
                            downloadAppArrayJSONObject.getString("link"),
                            downloadAppArrayJSONObject.getString("limit"),
                            downloadAppArrayJSONObject.getString("price"),
                            downloadAppArrayJSONObject.getString("package_name"),
                            downloadAppArrayJSONObject.getString("id")
                    );

                    appListItems.add(appListItem);
                }

                // The adapter is attached only after the whole array has parsed, so the list
                // appears all at once.
                adapter = new AppAdapter(appListItems,getContext());

                recyclerView.setAdapter(adapter);


            }
            else{
                // Any status other than "success" is treated as no apps being available: a toast
                // shows and the Notification fragment replaces whatever is in content_main.
                Toast.makeText(getContext(),"App Coming Soon...",Toast.LENGTH_LONG).show();
                Notification notification = new Notification();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_main,notification).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows the signed-in user's profile and lets them change their wallet value and Google Play name.
 * On view creation it reads the api_token from Keystore and loads the user record with
 * getUserInfo. That method fills the text views and edit fields and caches username, email and
 * balance back into Keystore. The two buttons send form-encoded PUT requests that carry the token
 * in the query string. Every request runs synchronously on the calling thread; the update methods
 * report results and errors through toasts, while getUserInfo only logs its exceptions.
 */
package com.alvavio.earndogecoin;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Profile extends Fragment {
    Keystore keystore;

    ImageButton walletBtn;
    ImageButton gNameBtn;
    EditText walletEt;
    EditText gNameEt;

    TextView mailTv;
    TextView balanceTv;
    TextView userNameTv;
    TextView headerBalance;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.profile,container,false);
        keystore = Keystore.getInstance(getContext());
        // The token is final so both click listeners below can capture it; every request in this
        // class uses it.
        final String api_token = keystore.get("api_token").toString();

        walletBtn = (ImageButton) view.findViewById(R.id.updateWalletBtn);
        gNameBtn = (ImageButton) view.findViewById(R.id.updateGnameBtn);
        walletEt = (EditText) view.findViewById(R.id.dogeWallet);
        gNameEt = (EditText) view.findViewById(R.id.googlePlayName);

        mailTv = (TextView) view.findViewById(R.id.profileMail);
        balanceTv = (TextView) view.findViewById(R.id.profileBalance);
        userNameTv = (TextView) view.findViewById(R.id.profileUsername);

        // getUserInfo runs before the listeners are set, so the edit fields may already hold the
        // stored values when the user first taps a button.
        getUserInfo(api_token);

        walletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateWallet(api_token);
            }
        });

        gNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Google name is read from the field at click time and passed in, whereas
                // updateWallet reads walletEt itself.
                updateGooglePlayName(api_token,gNameEt.getText().toString());
            }
        });

        return view;
    }

    /**
     * Sends the current walletEt text as a PUT form body. Only a "success" status gets a toast,
     * and any other status passes silently. Exceptions from the network, from the JSON or from a
     * missing status are toasted.
     */
    public void updateWallet(String api_token){
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // Uri.encode percent-escapes the value so characters such as & or = cannot split the form
        // body; for example, a&b is sent as a%26b.
        RequestBody body = RequestBody.create(mediaType, "wallet=" +Uri.encode(walletEt.getText().toString()));
        Request request = new Request.Builder()
                .url("http://backend.example/public/user/wallet?api_token="+api_token)
                .put(body)
                .addHeader("cache-control", "no-cache")
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .build();

        try {
            Response response = client.newCall(request).execute();
            ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
            String mResponse = responseBodyCopy.string();
            // The body was already copied by peekBody, so closing here frees the connection
            // without losing the text.
            response.close();

            if(mResponse!=null){
                JSONObject jsonObject = new JSONObject(mResponse);

                String status = jsonObject.getString("status");

                if(status.equals("success")){
                    Toast.makeText(getContext(),"wallet is created",Toast.LENGTH_LONG).show();
                }

            }

        }catch (Exception e){
            Toast.makeText(getContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }

    }
     /**
      * Same flow as updateWallet against the googlename endpoint, with the encoded name sent as
      * the google_name field.
      */
     public void updateGooglePlayName(String api_token,String gName){
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, "google_name="+Uri.encode(gName));
        Request request = new Request.Builder()
                .url("http://backend.example/public/user/googlename?api_token="+api_token)
                .put(body)
                .addHeader("cache-control", "no-cache")
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .build();

        try {
            Response response = client.newCall(request).execute();

            ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);
            String mResponse = responseBodyCopy.string();
            response.close();

            if(mResponse!=null){
                JSONObject jsonObject = new JSONObject(mResponse);

                String status = jsonObject.getString("status");

                if(status.equals("success")){
                    Toast.makeText(getContext(),"Google name is added",Toast.LENGTH_LONG).show();
                }

            }

        }catch (Exception e){
            Toast.makeText(getContext(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the user record and copies it into Keystore and the views. A non-success status toasts
     * the server's message. Exceptions are only logged, so a failure leaves the fields as they
     * were.
     */
    public void getUserInfo(String apiToken){
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("http://backend.example/public/getuserinfo?api_token="+apiToken)
                .get()
                .addHeader("cache-control", "no-cache")
                .build();
        try {
            Response response = client.newCall(request).execute();

            ResponseBody responseBodyCopy = response.peekBody(Long.MAX_VALUE);

            String mResponse = responseBodyCopy.string();
            response.close();


            if(mResponse!=null){
                JSONObject jsonObject = new JSONObject(mResponse);

                String status = jsonObject.getString("status");

                if(status.equals("success")){
                    JSONObject user = jsonObject.getJSONObject("user");

                    String username = user.getString("username");
                    String email = user.getString("email");
                    String balance = user.getString("balance");
                    String is_banned = user.getString("is_banned");
                    String google_name = user.getString("google_name");
                    String doge_wallet = user.getString("doge_wallet");

                    // is_banned is compared as the string "1". On a ban, a toast shows and logout
                    // is called, but the method does not return, so the values below are still
                    // stored and displayed.
                    if(is_banned.equals("1")){
                        Toast.makeText(getContext(),"You Have Been Banned!",Toast.LENGTH_LONG).show();
                        MainActivity mainActivity = new MainActivity();
                        mainActivity.logoutAndClearSharedPreferences();
                    }

                    // Caches these three values in Keystore, overwriting any earlier ones.
                    keystore.put("username",username);
                    keystore.put("email",email);
                    keystore.put("balance",balance);

                    mailTv.setText(email);
                    balanceTv.setText(balance);
                    userNameTv.setText(username);

                    // The edit fields are filled only when the JSON value is not null, so a null
                    // wallet or name leaves the field blank for the user to type.
                    if(!user.isNull("doge_wallet")){
                        walletEt.setText(doge_wallet);
                    }
                    if(!user.isNull("google_name")){
                        gNameEt.setText(google_name);
                    }

                }else{
                    String message = jsonObject.getString("message");
                    Toast.makeText(getContext(),message,Toast.LENGTH_LONG).show();
                }
            }

        }catch (Exception e){
            Log.i("exception",""+e.getLocalizedMessage());
        }
    }
}

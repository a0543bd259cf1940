/*
 * Signs the user in. The login button passes the typed email and password to login(), which posts
 * them through Retrofit and parses the JSON reply. On status "success" it saves api_token in
 * Keystore and opens MainActivity. Any other status, and any exception, is toasted, and the user
 * stays on this screen.
 */
package com.alvavio.earndogecoin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvavio.earndogecoin.service.ApiInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends Activity {
    EditText emailEt;
    EditText passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEt = (EditText) findViewById(R.id.email);
        passwordEt = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login(emailEt.getText().toString(), passwordEt.getText().toString());
            }
        });
    }

    public void login(String email, String password) {
        // No converter factory is added, which works because Retrofit's built-in converters can
        // return a raw ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/public/")
                .build();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);

        try {
            // execute() blocks until the reply arrives, so the outcome is settled before login()
            // returns.
            Response<ResponseBody> response = apiInterface.login(email, password).execute();
            // For a non-2xx reply Retrofit gives a null body, so this throws, and the catch below
            // toasts the exception's message.
            JSONObject jsonObject = new JSONObject(response.body().string());
            String status = jsonObject.getString("status");

            if (status.equals("success")) {
                Keystore.getInstance(this).put("api_token", jsonObject.getString("api_token"));
                startActivity(new Intent(this, MainActivity.class));
                // Finishing removes the login screen, so Back from MainActivity does not return
                // here.
                finish();
            } else {
                // If an error reply has no "message", getString throws and the catch toasts the
                // JSON exception's text instead.
                Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows the signed-in screens. Without a stored api_token it hands off to LoginActivity; otherwise
 * it opens the apps screen and lets the options menu swap the apps, notifications and profile
 * fragments into content_main.
 */
package com.alvavio.earndogecoin;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens call the backend synchronously on the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // A missing token means logged out. Returning right after finish() keeps setContentView
        // and the first screen from running.
        if (Keystore.getInstance(this).get("api_token") == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        showScreen(new DownloadActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not listed here fall through to the superclass, which reports them as unhandled.
        switch (item.getItemId()) {
            case R.id.nav_apps:
                showScreen(new DownloadActivity());
                return true;
            case R.id.nav_notifications:
                showScreen(new Notification());
                return true;
            case R.id.nav_profile:
                showScreen(new Profile());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showScreen(Fragment fragment) {
        // replace() drops whatever fragment fills content_main. commit() is asynchronous, so the
        // new screen appears only once the main looper runs the transaction.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    /**
     * Callers make this activity with new, so it has no context of its own: it clears the Keystore
     * instance that already exists.
     */
    public void logoutAndClearSharedPreferences() {
        // clear() removes every key, api_token included, so the next MainActivity start goes to
        // LoginActivity.
        Keystore.getInstance(this).clear();
    }
}

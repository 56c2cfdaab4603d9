/*
 * Sets up the settings screen with a toolbar whose two text views show the header in place of the
 * action bar title. The up arrow acts like back, and the privacy entry starts
 * PrivacyPolicyActivity. A static field points at the live instance while it exists.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen, opened by the launcher's info icon; its Privacy Policy entry opens the policy
 * page.
 */
public class AppSettingsActivity extends AppCompatActivity {

    /**
     * Static handle to the live instance; onDestroy clears it only while it still points at this
     * one, so a newer instance's handle survives.
     */
    public static Activity app_setting_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        app_setting_activity = this;

        Toolbar toolbar = findViewById(R.id.app_tool_bar);
        TextView toolbar_title_1 = findViewById(R.id.toolbar_txt_title_1);
        TextView toolbar_title_2 = findViewById(R.id.toolbar_txt_title_2);
        toolbar_title_1.setText(getResources().getString(R.string.lbl_header_app));
        toolbar_title_2.setText(getResources().getString(R.string.lbl_header_settings));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The two toolbar text views carry the title, so the action bar's own title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);
        // The up arrow this shows is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.settings_rel_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppSettingsActivity.this, PrivacyPolicyActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow behaves like back; the event still passes on to super afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app_setting_activity == this) {
            app_setting_activity = null;
        }
    }
}

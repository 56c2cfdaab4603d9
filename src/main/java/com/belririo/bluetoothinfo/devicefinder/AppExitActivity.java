/*
 * Asks whether to leave the app. The yes area closes every activity of the task with
 * finishAffinity. The no area and back both run onBackPressed, which starts the launcher activity,
 * finishes this one and applies the shared slide-in transition.
 */
package com.belririo.bluetoothinfo.devicefinder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by back on the launcher: asks whether to leave. Leaving ends the app; staying, or back,
 * opens the launcher again.
 */
public class AppExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_exit);

        findViewById(R.id.exit_rel_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        findViewById(R.id.exit_rel_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses onBackPressed, so staying and pressing back both return to the launcher
                // in the same way.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(AppExitActivity.this, AppStarterActivity.class));
        finish();
        // Runs after startActivity and finish, so this animation replaces the default one for this
        // switch.
        AppManagerClass.overridePendingTransitionEnter(AppExitActivity.this);
    }
}

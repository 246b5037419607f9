/*
 * Inflates the about layout, fills the version line with this package's version name from the
 * package manager, and closes the screen when the back button is tapped.
 */
package com.melnolia.powerbooster.Activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.melnolia.powerbooster.R;

/**
 * Shows the app's name and version.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager can't find this package by its own name, the version text is
            // filled with an empty string and the screen still opens.
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes this screen, which returns to whichever screen started it.
                finish();
            }
        });
    }
}

package com.lorrolor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * A screen that this source holds nothing else of: it opens and shows its title (its label in
 * the manifest) in the toolbar.
 */
public class TitledActivity extends BVActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titled_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarCommon));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

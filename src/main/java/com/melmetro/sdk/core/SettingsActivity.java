package com.melmetro.sdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melmetro.sdk.api.APIModule;

/**
 * The SDK's settings screen (opened from the app's debug settings): lists the server
 * environments and stores the one picked in the SDK preferences (Settings).
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Settings settings = new Settings(getApplicationContext());
        final APIModule.Env[] envs = APIModule.Env.values();

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, envs));
        list.setItemChecked(settings.getServerEnvironment().ordinal(), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            settings.setServerEnvironment(envs[position]);
            finish();
        });
        setContentView(list);
    }
}

/*
 * Lists the extension catalog and links to the project list. onCreate shares one list between
 * AsynchUtil's two runnables, which load it and then hand it to Extension_Adapter. Load_Catalog
 * turns each JSON object of a bundled asset into a string array in a fixed key order, and
 * Load_Extensions maps those arrays onto Extension_Model. Both loaders are static so
 * Preview_Activity and Project_Activity reuse them.
 */
package com.selsavik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The extension list. The catalog ships as assets/extension.json and is read off the main thread.
 */
public class Extension_Activity extends AppCompatActivity {

    RecyclerView recyclerView;
    Button btn_projects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_extension);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btn_projects = (Button) findViewById(R.id.btn_projects);
        btn_projects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Extension_Activity.this, Project_Activity.class));
            }
        });

        // Both runnables share this list: the first adds the parsed items, and the second gives
        // this same list object to the adapter, so the adapter shows whatever the first has added.
        final ArrayList<Extension_Model> list = new ArrayList<>();
        AsynchUtil.runAsynchronously(new Handler(), new Runnable() {
            @Override
            public void run() {
                list.addAll(Load_Extensions(getApplicationContext()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(new Extension_Adapter(Extension_Activity.this, list));
            }
        });
    }

    /**
     * Index k of each array holds the k-th key of Load_Catalog, so f[0] is the title and f[14] the
     * position. An unreadable asset gives an empty list and an empty screen.
     */
    public static ArrayList<Extension_Model> Load_Extensions(Context context) {
        ArrayList<Extension_Model> list = new ArrayList<>();
        for (String[] f : Load_Catalog(context, "extension.json")) {
            list.add(new Extension_Model(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16]));
        }
        return list;
    }

    /**
     * Each item's fields in the order of the models' 17-argument constructors. An unreadable file
     * gives the items read before the fault.
     */
    static ArrayList<String[]> Load_Catalog(Context context, String file) {
        // This order fixes the array layout that Load_Extensions and Load_Projects index into.
        // Reordering or inserting a key shifts every constructor argument after it.
        String[] keys = {"tittle", "published", "lastversion", "update", "platform", "price", "buy", "download_aix", "download_aia", "info_text", "info_pic", "new_item", "registered", "downloads", "position", "google_pay", "ptm"};
        ArrayList<String[]> items = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open(file);
            // The \A delimiter makes next() return the whole stream as one token. An empty asset
            // throws here and falls to the catch with no items.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String[] f = new String[keys.length];
                for (int k = 0; k < keys.length; k++) {
                    // optString gives an empty string for a missing key and text for other value
                    // types. For example, a numeric position 3 becomes "3", which Preview_Activity
                    // compares as a string.
                    f[k] = object.optString(keys[k]);
                }
                items.add(f);
            }
        } catch (Exception e) {
            Log.e("Catalog", "Cannot read " + file, e);
        }
        return items;
    }

    public static void Open() {
        // The "screen" extra makes the preview show extension fields and save the file with the
        // .aix suffix.
        Intent intent = new Intent(Extension_Adapter.c, Preview_Activity.class);
        intent.putExtra("screen", "extension");
        Extension_Adapter.c.startActivity(intent);
    }
}

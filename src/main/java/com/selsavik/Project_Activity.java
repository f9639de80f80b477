/*
 * Lists the project catalog, loaded the same way as the extension list. onCreate shares one list
 * between AsynchUtil's two runnables, which load it and then pass it to Project_Adapter.
 * Load_Projects builds Project_Model objects from the arrays Extension_Activity.Load_Catalog reads
 * from project.json, and Open starts the preview.
 */
package com.selsavik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The project list, opened from the extension list. The catalog ships as assets/project.json.
 */
public class Project_Activity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_project);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final ArrayList<Project_Model> list = new ArrayList<>();
        AsynchUtil.runAsynchronously(new Handler(), new Runnable() {
            @Override
            public void run() {
                list.addAll(Load_Projects(getApplicationContext()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(new Project_Adapter(getApplicationContext(), list));
            }
        });
    }

    public static ArrayList<Project_Model> Load_Projects(Context context) {
        ArrayList<Project_Model> list = new ArrayList<>();
        // The fields come in the same 17-field order as Load_Catalog's keys, and f[8] is the .aia
        // link the preview downloads for projects.
        for (String[] f : Extension_Activity.Load_Catalog(context, "project.json")) {
            list.add(new Project_Model(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14], f[15], f[16]));
        }
        return list;
    }

    // The adapter holds the application context, so the preview starts in a new task.
    public static void Open() {
        Intent intent = new Intent(Project_Adapter.c, Preview_Activity.class);
        // "project" makes the preview read the p_ fields and save the file with the .aia suffix.
        intent.putExtra("screen", "project");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Project_Adapter.c.startActivity(intent);
    }
}

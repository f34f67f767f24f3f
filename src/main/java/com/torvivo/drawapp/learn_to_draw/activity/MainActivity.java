/*
 * Builds the home screen from GroupCache. One TextSelectorView per group is added to the groups
 * layout and tagged with its index. onClick sends that tag and the colour-mode checkbox to
 * PaintingListActivity, or opens OldGroupsActivity or WorksActivity. getSvgMap loads the
 * saved-works map from the svg_map file once and keeps it in a static field.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torvivo.drawapp.learn_to_draw.MyApplication;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.drawapp.learn_to_draw.view.TextSelectorView;
import com.torvivo.princessdraw.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.FileStore;
import app.util.GroupCache;

/**
 * Home screen: one entry per group, the colouring-mode choice, the groups pager and the works.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drawing name -> saved PNG paths, newest first. One object for every screen, so a save or a
     * delete shows everywhere at once.
     */
    public static HashMap<String, ArrayList<String>> svgMap;
    public CheckBox colorModeBox;

    /**
     * Loads the map on the first call. If the file is absent or unreadable, readMap gives an empty
     * map instead of an error. Setting svgMap to null makes the next call read the file again.
     */
    public static HashMap<String, ArrayList<String>> getSvgMap() {
        if (svgMap == null) {
            svgMap = FileStore.readMap(new File(MyApplication.getAppContext().getFilesDir(), "svg_map"));
        }
        return svgMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is BaseActivity's setContentView, which also adds the banner.
        setContentView(R.layout.activity_main);
        colorModeBox = findViewById(R.id.color_mode);
        findViewById(R.id.old_groups).setOnClickListener(this);
        findViewById(R.id.works).setOnClickListener(this);

        LinearLayout groupsLayout = findViewById(R.id.groups);
        // The same margin pads each entry and sets the gap above it.
        int margin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        List<Group> groups = GroupCache.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            Group group = groups.get(i);
            TextSelectorView entry = new TextSelectorView(this);
            // Labelled as PaintingListActivity titles the group.
            entry.setText(GroupCache.isNonChinese ? group.getName() : GroupCache.isTraditionalChinese ? group.getName_HK() : group.getName_CN());
            entry.setTextColor(Color.WHITE);
            entry.setBackgroundResource(R.color.colorAccent);
            entry.setPadding(margin, margin, margin, margin);
            // The tag is the index in GroupCache's list, and onClick sends it back as the "pos"
            // extra; for example, the third entry sends pos 2.
            entry.setTag(i);
            entry.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            groupsLayout.addView(entry, params);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the works and old_groups views carry these ids. Any other click comes from a group
        // entry, whose tag is the Integer set above.
        if (v.getId() == R.id.works) {
            intent = new Intent(this, WorksActivity.class);
        } else if (v.getId() == R.id.old_groups) {
            intent = new Intent(this, OldGroupsActivity.class);
            intent.putExtra("colorMode", colorModeBox.isChecked());
        } else {
            intent = new Intent(this, PaintingListActivity.class);
            intent.putExtra("pos", (int) v.getTag());
            intent.putExtra("colorMode", colorModeBox.isChecked());
        }
        startActivity(intent);
    }
}

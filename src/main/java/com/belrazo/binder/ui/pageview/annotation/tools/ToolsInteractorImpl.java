/*
 * Stores the tray's tool set as the ordinals of the active tools. loadAll builds one entry for
 * each tool of TOOLS, in that order. load filters that list to the active entries, and save writes
 * the active ids back. initialize must run before any load or save, and cleanup drops the
 * preferences.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tools in the "ids" key of the "annotation_tools" preferences, ids joined by ';'. Until the
 * user picks, every tool is active.
 */
public class ToolsInteractorImpl implements ToolsInteractor {
    private static final ShapeDrawStyle[] TOOLS = {ShapeDrawStyle.Points, ShapeDrawStyle.Highlight,
            ShapeDrawStyle.ArrowLine, ShapeDrawStyle.Line, ShapeDrawStyle.Rect, ShapeDrawStyle.Ellipse,
            ShapeDrawStyle.Text, ShapeDrawStyle.Eraser};

    private SharedPreferences pref;

    @Override
    public void initialize(Context context) {
        pref = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
    }

    @Override
    public void cleanup() {
        pref = null;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> entries = new ArrayList<>();
        for (ToolEntry entry : loadAll()) {
            if (entry.isActive()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public List<ToolEntry> loadAll() {
        // With no "ids" key yet, ids is null and every tool counts as active. A saved empty string
        // splits to a single empty id, which matches no ordinal, so then no tool is active.
        List<String> ids = pref.contains("ids") ? Arrays.asList(pref.getString("ids", "").split(";")) : null;
        List<ToolEntry> entries = new ArrayList<>();
        for (ShapeDrawStyle tool : TOOLS) {
            // Order comes from TOOLS, not from the stored string, so a stored "6;0" and "0;6" load
            // alike.
            entries.add(new ToolEntry(tool.ordinal(), ids == null || ids.contains(String.valueOf(tool.ordinal()))));
        }
        return entries;
    }

    @Override
    public void save(List<ToolEntry> entries) {
        List<String> ids = new ArrayList<>();
        for (ToolEntry entry : entries) {
            if (entry.isActive()) {
                ids.add(String.valueOf(entry.getId()));
            }
        }
        // apply writes in the background; the ids follow the order of the list given.
        pref.edit().putString("ids", TextUtils.join(";", ids)).apply();
    }
}

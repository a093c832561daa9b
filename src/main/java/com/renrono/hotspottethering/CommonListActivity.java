/*
 * Generic list screen driven by intent extras: a title, an optional description, a data type and a
 * pref name. For the main/sub type, it reads a JSON array from Prefs under the key derived by
 * DataItem.keyFor, turns each entry into a MainSubItem and shows them through MainSubAdapter. Rows
 * are styled as title or cell rows. onDestroy resets the stored list, so callers must write the
 * data before each launch.
 */
package com.renrono.hotspottethering;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.StringUtils;
import app.accessibility.AppUtils;
import app.accessibility.AdActivity;
import app.accessibility.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonListActivity extends AdActivity {
    public DataItem dataSource;
    public String dataSourcePref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        Intent intent = getIntent();
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        // Falls back to the app name when AppUtils.isTruthy rejects the title extra.
        setTitle(!AppUtils.isTruthy(title) ? getString(R.string.app_name) : title);
        String titleDesc = intent.getStringExtra("titleDesc");
        if (titleDesc != null) {
            ((TextView)findViewById(R.id.title)).setText(titleDesc);
        }
        String dataType = intent.getStringExtra("dataType");
        dataSourcePref = intent.getStringExtra("dataSourcePref");
        // Without both extras, the list gets no adapter and stays empty.
        if (dataType!= null && dataSourcePref != null) {
            final ListView lv = ((ListView) findViewById(R.id.listView));
            BaseItemAdapter adapter = null;
            // Only this data type is recognised. Any other type leaves adapter null and dataSource
            // unset.
            if ("commonList_dataType_mainSub".equals(dataType)) {
                dataSource = new MainSubItem();
                ArrayList<MainSubItem> list = new ArrayList<>();
                String keyedPref = DataItem.keyFor(dataSourcePref);
                String listStr = Prefs.getString(keyedPref, "[]");
                JSONArray array = null;
                // A malformed stored string is logged, and the screen shows an empty list.
                try {
                    array = new JSONArray(listStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array != null) {
                    for (int i = 0; i < array.length(); i ++) {
                        // optJSONObject gives null for entries that are not objects, and
                        // MainSubItem(null) keeps empty defaults. For example, [{"main":"A"},5]
                        // yields a row "A" and a blank row.
                        JSONObject obj = array.optJSONObject(i);
                        list.add(new MainSubItem(obj));
                    }
                }
                adapter = new MainSubAdapter(list);
            }
            if (adapter != null) {
                lv.setAdapter(adapter);
            }
        }
        if (AdActivity.isAdDue(1001)) {
            loadBanner((LinearLayout) findViewById(R.id.adLayer1), (LinearLayout) findViewById(R.id.adLayer2), findViewById(R.id.layer_content));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The stored list is replaced by "[]" once the screen is finished, so each launch needs
        // fresh data written first, while a screen recreated on a configuration change still
        // finds it. dataSource is set only for mainSub, so other types leave the pref untouched.
        if (isFinishing() && dataSource != null && dataSourcePref != null){
            Prefs.putString2(DataItem.keyFor(dataSourcePref), "[]");
        }
    }

    /**
     * keyFor derives the Prefs key by combining "commonListDataSource_" with the given pref name.
     * onCreate and onDestroy both go through it, so they read and reset the same key.
     */
    public abstract static class DataItem {
        public static String keyFor(String type) {
            return StringUtils.concat("commonListDataSource_", type);
        }
        public abstract JSONObject toJson();
    }
    public static class MainSubItem extends DataItem {
        public String mainText = "";
        public String subText = "";
        public boolean isTitle;
        public MainSubItem() {}
        public MainSubItem(String main, String sub) {
            mainText = main;
            subText = sub;
        }
        public MainSubItem(String main, String sub, boolean isTitle) {
            mainText = main;
            subText = sub;
            this.isTitle = isTitle;
        }
        /**
         * Reads the same "main", "sub" and "isTitle" keys that toJson writes, so an item survives
         * a round trip. Missing keys become "" or false.
         */
        public MainSubItem(JSONObject json) {
            if (json != null) {
                mainText = json.optString("main", "");
                subText = json.optString("sub", "");
                isTitle = json.optBoolean("isTitle", false);
            }
        }
        /**
         * A JSONException from put is only logged, and whatever was put before it is still
         * returned.
         */
        @Override
        public JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("main", mainText);
                obj.put("sub", subText);
                obj.put("isTitle", isTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }

    public class MainSubAdapter extends  BaseItemAdapter {


        public MainSubAdapter(List<MainSubItem> objects) {
            super(R.layout.list_item_common_main_sub, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
            MainSubItem item = (MainSubItem) getItem(position);
            // Cell rows get an explicit transparent colour because a recycled view may still hold
            // a title row's background.
            row.setBackgroundColor(Color.parseColor(item.isTitle ? "#ced0ed" : "#00ffffff"));

            int textStyle = item.isTitle ? R.style.text_item_head : R.style.text_item_cell;
            TextView txt = (TextView) row.findViewById(R.id.listItem_main);
            txt.setText(item.mainText);
            txt.setTextAppearance(getContext(), textStyle);
            txt = (TextView) row.findViewById(R.id.listItem_sub);
            // Each space in the sub text becomes a line break, so "Mon Tue" shows on two lines.
            txt.setText(item.subText.replace(" ", "\n"));
            txt.setTextAppearance(getContext(), textStyle);

            View v = row.findViewById(R.id.listItem_line);
            int color = Color.parseColor(item.isTitle ? "#888888" : "#aaaaaa");
            v.setBackgroundColor(color);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            int px16 = App.dpToPx(16.0F);
            // Title dividers span the full row, while cell dividers are inset 16 dp on each side.
            params.leftMargin = item.isTitle ? 0 : px16;
            params.rightMargin = item.isTitle ? 0 : px16;
            v.setLayoutParams(params);

            return row;
        }
    }
    /**
     * Inflates layoutId only when there is no recycled view to reuse. Subclasses fill in the
     * returned row.
     */
    public abstract class BaseItemAdapter extends ArrayAdapter {
        public final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        public final int layoutId;
        public BaseItemAdapter(int resource, List<? extends DataItem> objects) {
            super(CommonListActivity.this, resource, objects);
            layoutId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
            }
            return convertView;
        }
    }
}

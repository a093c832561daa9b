/*
 * Lets the user choose which bonded Bluetooth devices a schedule reacts to, either as disconnect
 * devices (intent extra "disco" true) or as trigger devices, and saves the choice to Prefs.
 * onResume rebuilds the device list from the adapter's bonded devices and ticks those whose
 * address is already stored. It then clicks the "any" or "choose" radio to match. The radio
 * handler enables or disables the rows, and apply stores the ticked addresses, or null for "any".
 * As each row is laid out, its height is added once to accumulatedHeight, and the list view is
 * resized to fit.
 */
package com.renrono.hotspottethering;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.AppUtils;
import app.accessibility.AdActivity;
import app.accessibility.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BTDeviceActivity extends AdActivity {
    public List<DeviceItem> devices = new ArrayList<>();
    public DeviceAdapter adapter;
    public ScrollView scrollView;
    public boolean disconnectMode;
    public RadioButton anyRadio;
    public RadioButton chooseRadio;
    public RadioButton selectedRadio;
    public ListView listView;
    /**
     * Sum of the row heights measured so far, in units of row height divided by
     * App.displayDensity; it is reset in onResume before the rows are measured again.
     */
    public int accumulatedHeight;

    /**
     * Makes sure each item adds its height only once, even though getView runs again for the same
     * item on scrolling or notifyDataSetChanged. DeviceItem does not override equals, so items are
     * told apart by identity.
     */
    public Map<DeviceItem, Boolean> measuredItems = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the screen edits the trigger set rather than the disconnect
        // set.
        disconnectMode = getIntent().getBooleanExtra("disco", false);
        setContentView(R.layout.activity_bt_devices);
        ((TextView)(findViewById(R.id.title))).setText(disconnectMode ? R.string.txt_BTDevices_disconn_desc : R.string.txt_BTDevices_conn_desc);
        anyRadio = (RadioButton) findViewById(R.id.radio_any);
        chooseRadio = ((RadioButton) findViewById(R.id.radio_choose));

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter = new DeviceAdapter(new App.BiCallback(){
            @Override
            public void accept(Object v, Object item) {
                // Example: at density 3, two rows 144 px tall add 48 each, so accumulatedHeight
                // ends at 96 and the list is set to 101. The cast truncates after the addition.
                if (measuredItems.get(item) == null) {
                    accumulatedHeight = (int) (((View) v).getHeight() / App.displayDensity + accumulatedHeight);
                    AppUtils.setHeightByRatio(listView, accumulatedHeight + 5);
                    measuredItems.put((DeviceItem) item, true);
                }
            }
        }, new App.BiCallback() {
            @Override
            public void accept(Object v, Object item) {

            }
        }, new App.BiCallback() {
            @Override
            public void accept(Object v, Object item) {

            }
        }));

        findViewById(R.id.txt_empty_hint).setOnTouchListener(AppUtils.getBlueTouchListener());
        applyBlueLinks(findViewById(R.id.link_goSetting));

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        View contentView = findViewById(R.id.layer_content);

        //广告
        loadBanner((ViewGroup) findViewById(R.id.adLayer1), (ViewGroup) findViewById(R.id.adLayer2), scrollView);

        setupScroll(scrollView, contentView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the list and the measurements lets a return to this screen pick up newly paired
        // or removed devices and size the list from zero.
        devices.clear();
        measuredItems.clear();
        accumulatedHeight = 0;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, and so no bonded devices.
        Set<BluetoothDevice> pairedDevices = adapter == null ? new HashSet<BluetoothDevice>() : adapter.getBondedDevices();
        // With no bonded devices, the stored set for the current mode is reset to null rather than
        // left pointing at devices that no longer exist.
        if (pairedDevices.size() > 0) {
            Set<String> checked = disconnectMode ? Prefs.getScheduledBtDisconnectDevices() : Prefs.getScheduleBtTriggerDevices();
            for (BluetoothDevice device : pairedDevices) {
                DeviceItem item = new DeviceItem(device);
                // Stored entries are matched against each device by exact address string.
                for (String addr : checked) {
                    if (addr.equals(item.address)) {
                        item.checked = true;
                        break;
                    }
                }
                devices.add(item);
            }
        }
        else {
            if (disconnectMode) {
                Prefs.setScheduledBtDisconnectDevices(null);
            }
            else {
                Prefs.setScheduleBtTriggerDevices(null);
            }
        }

        boolean hasDevices = devices.size() > 0;
        if (!hasDevices) {
            // With no rows, no row callback will ever shrink the list, so its height is forced to
            // 0 here.
            AppUtils.setHeightByRatio(listView, 0.0);
        }
        findViewById(R.id.radios).setVisibility(hasDevices ? View.VISIBLE : View.GONE);
        findViewById(R.id.txt_empty_hint).setVisibility(hasDevices ? View.GONE : View.VISIBLE);
        // A stored address that matches no bonded device leaves nothing ticked, so the screen
        // falls back to "any".
        boolean noneChecked = getCheckedAddresses().size() == 0;
        if (noneChecked) {
            anyRadio.performClick();
        }
        else {
            chooseRadio.performClick();
        }
    }

    public final Set<String> getCheckedAddresses() {
        Set<String> rst = new HashSet<>();
        for (DeviceItem item : devices) {
            if (item.checked) {
                rst.add(item.address);
            }
        }
        return rst;
    }

    /**
     * Receives the tapped radio as its view. Rows become editable only under "choose", and
     * notifyDataSetChanged redraws them with the new checkbox state, colours and row click.
     */
    public void actionRBItemClick(View v) {
        selectedRadio = (RadioButton) v;
        boolean enabled = selectedRadio == chooseRadio;
        for (DeviceItem item : devices) {
            item.enabled = enabled;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Choosing specific devices with none ticked shows an alert and saves nothing. "Any" stores
     * null instead of the ticked set.
     */
    public void apply(View v) {

        Set<String> checked = getCheckedAddresses();

        if (checked.size() == 0 && selectedRadio == chooseRadio) {
            showAlert(getString(R.string.hint_BTDevices_noChoice));
            return;
        }

        if (selectedRadio == anyRadio) {
            checked = null;
        }
        if (disconnectMode) {
            Prefs.setScheduledBtDisconnectDevices(checked);
        }
        else {
            Prefs.setScheduleBtTriggerDevices(checked);
        }
        AppUtils.showShortToast(this, getString(R.string.complete));
        finish();
    }

    /**
     * Built over the activity's devices list itself, so refilling that list and notifying the
     * adapter is enough to refresh the rows.
     */
    public class DeviceAdapter extends ArrayAdapter<DeviceItem> {
        public final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        public final App.BiCallback<View, DeviceItem> onRowShown;
        public final App.BiCallback<View, DeviceItem> onRowClick;
        public final App.BiCallback<View, DeviceItem> onCheckChanged;

        public DeviceAdapter(App.BiCallback<View, DeviceItem> onRowShown, App.BiCallback<View, DeviceItem> onRowClick,
                             App.BiCallback<View, DeviceItem> onCheckChanged) {
            super(BTDeviceActivity.this, R.layout.list_item_checkable_bt_device, devices);
            this.onRowShown = onRowShown;
            this.onRowClick = onRowClick;
            this.onCheckChanged = onCheckChanged;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_checkable_bt_device, null);
            }

            // A recycled row may still carry the click listener of an enabled row. Clearing it
            // keeps disabled rows from reacting to taps.
            convertView.setOnClickListener(null);

            final DeviceItem item = getItem(position);
            if (item != null) {

                final View rv = convertView;
                final CheckBox checkbox = (CheckBox) rv.findViewById(R.id.checkbox);
                checkbox.setChecked(item.checked);
                checkbox.setEnabled(item.enabled);
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox has already toggled itself when onClick runs, so isChecked
                        // gives the new state.
                        item.checked = checkbox.isChecked();
                        onCheckChanged.accept(v, item);
                    }
                });

                if (item.enabled) {
                    rv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on the row is forwarded to the checkbox, which toggles it and
                            // runs its listener before onRowClick is told.
                            checkbox.performClick();
                            onRowClick.accept(v, item);
                        }
                    });
                }

                TextView txt = (TextView) rv.findViewById(R.id.txt_name);
                txt.setText(item.name);
                txt.setTextColor(Color.parseColor(item.enabled ? "#333333" : "#aaaaaa"));

                txt = (TextView) rv.findViewById(R.id.txt_mac);
                txt.setText(item.address);
                txt.setTextColor(Color.parseColor(item.enabled ? "#888888" : "#cccccc"));

                // onRowShown is called from LayoutWaiter's onLayoutReady with the row view, which
                // is where the height sum above reads getHeight.
                new AppUtils.LayoutWaiter(rv) {
                    @Override
                    public void onLayoutReady(View v) {
                        onRowShown.accept(v, item);
                    }
                };
            }

            return convertView;
        }
    }

    /**
     * checked and enabled both start false. enabled is set later by the radio handler, and checked
     * is set by onResume or the checkbox.
     */
    public class DeviceItem {
        public boolean checked;
        public boolean enabled;
        public String name;
        public String address;

        public DeviceItem(BluetoothDevice btDevice) {
            this.name = btDevice.getName();
            this.address = btDevice.getAddress();
        }
    }

    public void goBTSetting(View v) {
        openBluetoothSettings(this);
    }

    /**
     * Tries the component intent from AppUtils first. On any exception it falls back to the system
     * Bluetooth settings action, and if that fails too it logs the error and shows a "not
     * supported" toast.
     */
    public static void openBluetoothSettings(AdActivity activity) {
        try {
            activity.startActivity(AppUtils.componentIntent(activity, AppUtils.compPkgString, AppUtils.compBtString));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            } catch (Exception e2) {
                e2.printStackTrace();
                AppUtils.showShortToast(activity, activity.getString(R.string.txt_not_support));
            }
        }
    }

}

/*
 * Shows a form for editing a hotspot profile (SSID, password, security type and three option
 * checkboxes), either as a dialog or as an embedded view, and applies the chosen profile. build()
 * inflates the form, wires its listeners, loads the three flags from Prefs only while they are
 * null, resolves currentConfig and fills the inputs. The profile chooser and
 * SecurityOptionsListener first copy the typed text into currentConfig with syncConfigFromInputs,
 * then close the form with dismissDialog(false) so the unsaved state survives, and call build()
 * again when they finish. applySettings() either toggles the system hotspot through MainActivity
 * or builds a WifiConfiguration and enables the access point by reflection. The separate listener
 * classes read and change this state through the public fields.
 */
package app.accessibility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.MainService;
import com.renrono.hotspottethering.R;

import app.accessibility.AppUtils.LinkSegment;
import app.accessibility.AppUtils.Option;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HotspotEditor {
    public final String TAG = HotspotEditor.class.getSimpleName();
    /**
     * The same activity that activityRef holds, kept here as a plain Context for string and
     * resource lookups.
     */
    public final Context context;
    /**
     * Set to true by the constructor shown, which is what makes the casts to MainActivity in
     * applySettings() and build() hold.
     */
    public final boolean mainActivityHost;
    /**
     * Taken from App.isApi26Plus. It decides between toggling the system hotspot and the
     * reflective access-point path, and it also decides which checkboxes, hints and security types
     * are offered.
     */
    public final boolean systemHotspotMode;
    /**
     * False means dialog mode: build() inflates a fresh layout and shows it in a new dialog each
     * time, and dismissDialog() dismisses that dialog instead of hiding the view.
     */
    public final boolean embedded;
    /**
     * Held weakly, so getActivity() can return null once the activity is gone; build() checks for
     * this before touching views.
     */
    public final WeakReference<AdActivity> activityRef;

    /**
     * Null means "not read yet". build() loads each flag from Prefs only while it is null,
     * so rebuilds keep the user's unsaved choice. dismissDialog(true) sets them back to null.
     */
    public Boolean showPasswordFlag,
            turnOnAfterSaveFlag,
            asDefaultFlag;
    public WifiProfile currentConfig;
    public View contentView;
    public EditText ssidInput,
            passwordInput;
    public CheckBox showPasswordCheck,
            turnOnAfterSaveCheck,
            asDefaultCheck;

    /**
     * Fixes the editor to dialog mode with a MainActivity host. The content view inflated here is
     * replaced on every build(), because embedded is false.
     */
    public HotspotEditor(AdActivity activity, View host) {
        this.activityRef = new WeakReference<>(activity);
        this.context = activity;
        this.mainActivityHost = true;
        this.embedded = false;
        this.systemHotspotMode = App.isApi26Plus;
        this.contentView = getActivity().inflateLayout(R.layout.layer_edit_hotspot_content);
    }

    public AdActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * The dialog last shown by build(). build() returns at once while this dialog is showing, so
     * repeated calls never stack a second form.
     */
    public AlertDialog dialog;

    /**
     * With finish set to false, only the form is hidden, and the flags and profile are kept for a
     * sub-dialog that will call build() again. With finish set to true, the three flags and
     * currentConfig go back to null, so the next build() rereads the flags from Prefs and resolves
     * the profile afresh.
     */
    public void dismissDialog(boolean finish) {
        if (this.embedded) {
            this.contentView.setVisibility(View.GONE);
        } else if (null != this.dialog && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        if (finish) {
            this.asDefaultFlag = null;
            this.turnOnAfterSaveFlag = null;
            this.showPasswordFlag = null;
            this.currentConfig = null;
        }
    }

    /**
     * Requires a build() since the last dismissDialog(true). turnOnAfterSaveFlag is unboxed in
     * system mode, and currentConfig is dereferenced on the other path, so a null in either
     * throws.
     */
    public final void applySettings() {
        if (this.systemHotspotMode) {
            // An empty hint means no toast. The hint is set only when the hotspot is not being
            // turned on.
            String stepsNotShowHintStr = "";
            if (this.turnOnAfterSaveFlag) {
                if (this.mainActivityHost) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.toggleAP(null);
                }
            } else {
                stepsNotShowHintStr = context.getString(
                        R.string.hint_sysAP_updated_withoutAssign_oreo
                );
            }
            if (stepsNotShowHintStr.length() != 0) {
                AdActivity activity = getActivity();
                AppUtils.showLongToast(activity, stepsNotShowHintStr);
            }
        } else {
            // This branch runs only when systemHotspotMode is false, which the constructor shown
            // sets from App.isApi26Plus. The host's AP state is updated and the service is started
            // before the configuration is pushed.
            if (this.mainActivityHost) {
                MainActivity activity = (MainActivity) getActivity();
                activity.updateApState(12);
            }
            MainService.startServiceIfNeeded(getActivity(), true);
            ApStatus hotspotManager = App.hotspotManager;
            WifiProfile profile = this.currentConfig;
            boolean result = false;
            if (!App.isApi26Plus) {
                String method = "assign7HS(lv" + App.sdkVersion + ")";
                WifiManager wifiManager = hotspotManager.getWifiManager();
                if (wifiManager != null) {
                    try {
                        // Wi-Fi client mode is switched off before the access point is enabled.
                        // Any failure is swallowed so that the attempt continues.
                        wifiManager.setWifiEnabled(false);
                    } catch (Exception ignored) {
                    }
                }
                c.b.a.a.d.n.m.l(ApStatus.TAG, method, "assign for: " + profile.toJson());
                // Maps profile.type onto the configuration. A type of -1 is open with no key, 0 is
                // WPA with a PSK, and 1 is WPA plus RSN. Any other type leaves only OPEN
                // authentication set.
                WifiConfiguration configuration = new WifiConfiguration();
                configuration.SSID = profile.name;
                configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                int type = profile.type;
                if (type == -1) {
                    // open network
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    configuration.preSharedKey = null;
                } else if (type == 0) {
                    // WPA
                    configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    configuration.preSharedKey = profile.password;
                } else if (type == 1) {
                    // WPA2
                    configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    int keyMgmt = Prefs.getWp2Km();
                    // A stored key-management value of 0 or below falls back to WPA_PSK. For
                    // example, 0 gives WPA_PSK, while 4 sets bit 4 as stored.
                    configuration.allowedKeyManagement.set(keyMgmt <= 0 ? WifiConfiguration.KeyMgmt.WPA_PSK : keyMgmt);
                    configuration.preSharedKey = profile.password;
                }
                // copy the settings into the nested AP profile object, where the configuration has one
                if (WifiProfile.WifiFieldLookup.findApProfileField(hotspotManager.context) != null) {
                    Field field = WifiProfile.WifiFieldLookup.findApProfileField(hotspotManager.context);
                    if (field != null) {
                        try {
                            field.setAccessible(true);
                            Object apProfile = field.get(configuration);
                            field.setAccessible(false);
                            if (apProfile != null) {
                                Field ssidField = apProfile.getClass().getDeclaredField("SSID");
                                ssidField.setAccessible(true);
                                ssidField.set(apProfile, configuration.SSID);
                                ssidField.setAccessible(false);
                                if (configuration.preSharedKey != null) {
                                    Field keyField = apProfile.getClass().getDeclaredField("key");
                                    keyField.setAccessible(true);
                                    keyField.set(apProfile, configuration.preSharedKey);
                                    keyField.setAccessible(false);
                                }
                                Field secureTypeField = apProfile.getClass().getDeclaredField("secureType");
                                secureTypeField.setAccessible(true);
                                int secureType = profile.type;
                                secureTypeField.set(apProfile, secureType == -1 ? "open" : secureType == 0 ? "wpa-psk" : "wpa2-psk");
                                secureTypeField.setAccessible(false);
                                Field dhcpField = apProfile.getClass().getDeclaredField("dhcpEnable");
                                dhcpField.setAccessible(true);
                                dhcpField.setInt(apProfile, 1);
                                dhcpField.setAccessible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The boxed result is unboxed inside the try, so an exception, or a null
                    // return, leaves result false. It is logged only in unpublished builds.
                    result = (Boolean) hotspotManager.setWifiApEnabledMethod.invoke(hotspotManager.getWifiManager(), configuration, Boolean.TRUE);
                } catch (Exception e) {
                    if (!App.isPublished) {
                        Log.e("LetsMemo/" + ApStatus.TAG, method, e);
                    }
                }
            }
            // On the system-hotspot path this value is never assigned, so it always logs false
            // there.
            c.b.a.a.d.n.m.l(TAG, "set7SysAP", "result=" + result);
        }
    }

    /**
     * Opens the profile chooser. It saves the typed text, hides the keyboard, closes the form and
     * lists the saved profiles plus a final create entry. Every outcome either rebuilds the form
     * or opens a purchase or trial dialog.
     */
    public View.OnClickListener chooseClickListener = new View.OnClickListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(final View v) {
            syncConfigFromInputs(HotspotEditor.this);
            AdActivity activity = getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
            final List<Option> options = new ArrayList<>();
            List<WifiProfile> profiles = Prefs.getHotspots();
            int selected = 0;
            // Requires currentConfig from a previous build(). When its key is 0 or below, no saved
            // profiles are listed and only the create entry appears, preselected at index 0.
            long activeKey = HotspotEditor.this.currentConfig.key;
            final int extraQuantity = HotspotEditor.this.getActivity().getPurchaseHelper().totalQuantity();
            if (activeKey > 0) {
                for (int i = 0; i < profiles.size(); i++) {
                    WifiProfile profile = profiles.get(i);
                    String showName = profile.name.length() == 0 ? HotspotEditor.this.context.getString(R.string.txt_no_name) : profile.name;
                    // The second saved profile, while fewer than two are owned, counts down a
                    // trial counter in Prefs. The counter starts at App.MAX_PERMISSION_CHECKS and
                    // drops by one each time the chooser lists that profile. Once it reaches 0,
                    // the name gets the trial prefix. For example, a stored count of 3 is saved as
                    // 2 with no prefix, and a stored count of 0 gives the prefix.
                    if (i == 1 && extraQuantity < 2) {
                        int trail_hs2_ct = Prefs.getInt("trail_hs2_ct", App.MAX_PERMISSION_CHECKS);
                        if (trail_hs2_ct > 0) {
                            if (--trail_hs2_ct < 0) {
                                trail_hs2_ct = 0;
                            }
                            Prefs.putInt2("trail_hs2_ct", trail_hs2_ct);
                        } else {
                            AdActivity host = HotspotEditor.this.getActivity();
                            showName = host.getString(R.string.txt_trail_prefix)
                                    + " " + showName;
                        }
                    }
                    options.add(new Option(showName, profile));
                    if (activeKey == profile.key) {
                        // Preselects the listed profile whose key matches the active one. If there
                        // is no match, index 0 stays selected.
                        selected = i;
                    }
                }
            }
            // The create entry always comes last. It carries WifiProfile.ZERO, which the handler
            // below recognises by key 0.
            options.add(new Option(HotspotEditor.this.context.getString(R.string.create_dot), WifiProfile.ZERO));
            // Taken while the chooser is built, so the fallback below compares against the count
            // the user saw, not the count after a later change.
            final int totalCount = profiles.size();

            // Uses false so that currentConfig and the flags survive for the build() that each
            // outcome triggers.
            dismissDialog(false);
            AppUtils.showSingleChoiceDialogWithCancel(
                    HotspotEditor.this.getActivity(),
                    HotspotEditor.this.context.getString(R.string.txt_select_hotspot),
                    options,
                    selected,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            WifiProfile profile = (WifiProfile) options.get(which).value;
                            // Creating a profile is allowed for paid versions. Otherwise it is
                            // allowed while fewer than the purchased quantity are saved, or, for
                            // an unpublished build with the hotspot feature off, only while none
                            // are saved. For example, with 2 saved and a quantity of 2, it is
                            // refused.
                            if (profile.key == 0) {
                                AdActivity activity = HotspotEditor.this.getActivity();
                                List<WifiProfile> profiles = Prefs.getHotspots();
                                int size = profiles.size();
                                boolean newAllowed = App.isPaidVersion()
                                        || (!App.isHotspotFeatureOn && !App.isPublished
                                        ? size < 1
                                        : size < activity.getPurchaseHelper().totalQuantity());
                                if (newAllowed) {
                                    // The new empty profile is stored before build(), so it
                                    // becomes currentConfig and is filled into the form.
                                    HotspotEditor.this.currentConfig = new WifiProfile("", "");
                                    HotspotEditor.this.currentConfig.saveUpdated();
                                    HotspotEditor.this.build();
                                } else {
                                    // When exactly one profile was listed, a second one is still
                                    // created even though the limit check failed. With more
                                    // profiles, the purchase dialog for group 3 opens instead, and
                                    // it gets the trial title while at most one is owned.
                                    if (totalCount == 1) {
                                        HotspotEditor.this.currentConfig = new WifiProfile("", "");
                                        HotspotEditor.this.currentConfig.saveUpdated();
                                        HotspotEditor.this.build();
                                    } else {
                                        c.b.a.a.d.n.m.l(TAG, "onChoose", "enabledCount=" + extraQuantity);

                                        DialogHelpers.DialogBuilder billingFlow = HotspotEditor.this.getActivity().getPurchaseHelper();
                                        AdActivity host = HotspotEditor.this.getActivity();
                                        DialogHelpers.DialogBuilder.BuyDialog buy = billingFlow.new BuyDialog(host, 3, true);
                                        if (extraQuantity <= 1) {
                                            buy.title = host.getString(R.string.txt_trail_purchase_, buy.group.groupId == 3 ? host.getString(R.string.action_hotspot_enable_trail) : "");
                                        }
                                        buy.show();
                                    }
                                }
                            } else if (profile.key > 0) {
                                HotspotEditor.this.currentConfig = profile;
                                if (which == 1 && extraQuantity == 1) {
                                    DialogHelpers.DialogBuilder billingFlow = HotspotEditor.this.getActivity().getPurchaseHelper();
                                    AdActivity host = HotspotEditor.this.getActivity();
                                    DialogInterface.OnClickListener keepTrying = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                            HotspotEditor.this.build();
                                        }
                                    };
                                    String title = host.getString(R.string.dlg_title_trial_hotspot);
                                    String message = host.getString(R.string.dlg_msg_trail_hotspot);
                                    if (billingFlow.getActivity() != null) {
                                        AppUtils.showConfirmDialogWithView(
                                                billingFlow.getActivity(),
                                                title,
                                                message,
                                                null,
                                                host.getString(R.string.purchase),
                                                new BuyClickListener(billingFlow, host, 3),
                                                host.getString(R.string.btn_keep_try),
                                                keepTrying
                                        );
                                    }
                                } else {
                                    HotspotEditor.this.build();
                                }
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HotspotEditor.this.build();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            HotspotEditor.this.build();
                        }
                    });
        }
    };

    public View.OnClickListener securityOptionsListener = new SecurityOptionsListener(this);

    /**
     * Copies the SSID and password text into currentConfig. It needs build() to have set the
     * inputs and the profile. It is static so that the separate listener classes can call it
     * before they close the form.
     */
    public static void syncConfigFromInputs(HotspotEditor editor) {
        editor.currentConfig.name = "" + editor.ssidInput.getText();
        editor.currentConfig.password = "" + editor.passwordInput.getText();
    }

    @SuppressWarnings("ConstantConditions")
    public void build() {
        // Keeps a second call from replacing a dialog that is already on screen.
        if (null != dialog && dialog.isShowing()) {
            // Already displayed;
            return;
        }
        if (getActivity() != null) {
            if (!embedded) {
                // A fresh view on each build means the findViewById results below always belong to
                // the dialog being shown.
                contentView = getActivity().inflateLayout(R.layout.layer_edit_hotspot_content);
            }
            TextView choose = contentView.findViewById(R.id.hsEditor_tv_choose);
            choose.setVisibility(this.mainActivityHost ? View.VISIBLE : View.GONE);
            choose.setOnClickListener(chooseClickListener);
            contentView.findViewById(R.id.hsEditor_layer_config).setOnClickListener(new EmptyClickListener(this));
            ssidInput = contentView.findViewById(R.id.hsEditor_et_ssid);

            contentView.findViewById(R.id.tv_password).setOnClickListener(securityOptionsListener);
            passwordInput = contentView.findViewById(R.id.hsEditor_et_password);
            showPasswordCheck = contentView.findViewById(R.id.hsEditor_checker_show_password);
            // Each flag is read from Prefs only while null, with a value above 0 meaning true. The
            // defaults are: show password off (0), turn on after save on (1), and use as default
            // on (1).
            if (showPasswordFlag == null) {
                showPasswordFlag = Prefs.getInt("APEdtPswd1", 0) > 0;
            }
            showPasswordCheck.setChecked(showPasswordFlag);
            showPasswordCheck.setOnClickListener(new PasswordToggleListener(this));
            // A null transformation shows the password as plain text. Otherwise it is masked.
            passwordInput.setTransformationMethod(this.showPasswordFlag ? null : new PasswordTransformationMethod());
            turnOnAfterSaveCheck = contentView.findViewById(R.id.hsEditor_checker_turnOnAfterSave);
            if (turnOnAfterSaveFlag == null) {
                turnOnAfterSaveFlag = Prefs.getInt("AP1@EdtSav", 1) > 0;
            }
            turnOnAfterSaveCheck.setChecked(turnOnAfterSaveFlag);
            turnOnAfterSaveCheck.setOnClickListener(new CheckedStateListener(this));
            // The turn-on checkbox is hidden outside system mode, which matches applySettings(),
            // since that is the only mode in which it reads turnOnAfterSaveFlag.
            if (!this.systemHotspotMode) {
                turnOnAfterSaveCheck.setVisibility(View.GONE);
            }
            asDefaultCheck = contentView.findViewById(R.id.hsEditor_checker_asDefaultAfterOn);
            if (asDefaultFlag == null) {
                asDefaultFlag = Prefs.getInt("ApAsSys@1", 1) > 0;
            }
            asDefaultCheck.setChecked(asDefaultFlag);
            asDefaultCheck.setOnClickListener(new ToggleListener(this));
            // The as-default checkbox is shown only in system mode with a MainActivity host.
            if (!mainActivityHost || !this.systemHotspotMode) {
                asDefaultCheck.setVisibility(View.GONE);
            }
            TextView forgetSteps = contentView.findViewById(R.id.hsEditor_forgetSteps);
            TextView hintNougatSysHSNotWell = contentView.findViewById(R.id.hsEditor_hintNougatSysHSNotWell);
            TextView extraHintView = contentView.findViewById(R.id.hsEditor_extraHint);
            // System mode hides the legacy hint and shows two linked hints: one to clear steps and
            // one about accessibility. From API 31, the extra hint gets the important colour.
            if (this.systemHotspotMode) {
                hintNougatSysHSNotWell.setVisibility(View.GONE);
                AppUtils.setLinkedText(
                        forgetSteps,
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_clearSteps_pre)),
                        new LinkSegment(this.context.getString(R.string.txt_tap_here), new ClearStepsListener(this)),
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_clearSteps_append))
                );
                if (App.isApi31Plus) {
                    extraHintView.setTextColor(context.getResources().getColor(R.color.hint_important_desc, null));
                }
                AppUtils.setLinkedText(
                        extraHintView,
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_accessibility_pre)),
                        new LinkSegment(this.context.getString(R.string.txt_tap_here), new StartupCallback(this)),
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_accessibility_append))
                );
            } else {
                // The legacy path hides the clear-steps hint. With a MainActivity host, it shows a
                // disable link, adding the no-detect text when the saved hotspot key is -100 or
                // below. For example, -100 adds the text and -99 adds none.
                forgetSteps.setVisibility(View.GONE);
                if (mainActivityHost) {
                    MainActivity activity = (MainActivity) getActivity();
                    String disableHint = "";
                    if (activity.savedHotspot.key <= -100) {
                        disableHint = context.getString(R.string.txt_hsEditorNote_disableN_hint_no_detect);
                    }
                    AppUtils.setLinkedText(
                            extraHintView,
                            new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_disableN_pre_, disableHint)),
                            new LinkSegment(this.context.getString(R.string.txt_tap_here), new DisableEditorListener(this, activity)),
                            new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_disable_append))
                    );
                } else {
                    extraHintView.setVisibility(View.GONE);
                }
                AppUtils.setLinkedText(
                        hintNougatSysHSNotWell,
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_7sysHSNotWell_2GoSetHSWPA2_pre)),
                        new LinkSegment(this.context.getString(R.string.txt_tap_here), new EnableHotspotListener(this)),
                        new LinkSegment(this.context.getString(R.string.txt_hsEditorNote_7sysHSNotWell_2GoSetHSWPA2_append))
                );
            }
            contentView.findViewById(R.id.hsEditor_btn_cancel).setOnClickListener(new CancelClickListener(this));
            Button btn = contentView.findViewById(R.id.hsEditor_btn_save);
            // In the legacy path the save button reads as apply, because applySettings() pushes
            // the configuration at once.
            if (!this.systemHotspotMode) {
                btn.setText(R.string.btn_apply);
            }
            btn.setOnClickListener(new ApplyClickListener(this));
            // The profile is resolved in this order: the currentConfig kept across rebuilds, then
            // the profile with the active id from Prefs, then the first saved profile. If none is
            // saved, a new empty profile is stored as the only entry.
            if (null == this.currentConfig) {
                long actHsId = Prefs.getActHsId();
                this.currentConfig = WifiProfile.findByKey(actHsId);
            }
            if (null == this.currentConfig) {
                List<WifiProfile> profiles = Prefs.getHotspots();
                if (profiles.size() == 0) {
                    profiles.add(this.currentConfig = new WifiProfile("", ""));
                    Prefs.setHotspots(profiles);
                } else {
                    this.currentConfig = profiles.get(0);
                }
            }
            c.b.a.a.d.n.m.l(TAG, "HSEditor.build", "hs=" + this.currentConfig.toJson());
            ssidInput.setText(this.currentConfig.name);
            WifiProfile profile = this.currentConfig;
            // A negative type is open: the password field is cleared and disabled, and the
            // checkbox is greyed. The next syncConfigFromInputs therefore stores an empty
            // password.
            if (profile.type < 0) {
                passwordInput.setText("");
                passwordInput.setHint(R.string.option_psw_open);
                passwordInput.setEnabled(false);
                showPasswordCheck.setEnabled(false);
                showPasswordCheck.setTextColor(Color.parseColor("#aaaaaa"));
            } else {
                passwordInput.setText(profile.password);
                passwordInput.setHint("");
                passwordInput.setEnabled(true);
                showPasswordCheck.setEnabled(true);
                showPasswordCheck.setTextColor(Color.parseColor("#333333"));
            }
        }
        // Embedded mode only reveals the existing view. Dialog mode shows the form in a new dialog
        // that relies on the form's own save and cancel buttons.
        if (this.embedded) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            dialog = AppUtils.showDefaultIconDialog(
                    getActivity(),
                    context.getString(R.string.dlg_title_hotspot_edit),
                    null,
                    contentView,
                    null, (""), null, (""), null);
        }
    }
}

/*
 * Base Activity for the screens that extend it. On creation it applies the saved locale, starts
 * MainService and shows any alert that startWithAlert packed into the launching intent. It also
 * provides AppUtils dialog shortcuts, accessibility and permission checks, and an accessibility
 * setup tutor dialog. Further helpers cover the tutorial hint views and links, a Timer-based
 * delayed service start, a brightness cycler, and launchers for FAQDetailActivity and other
 * BaseActivity2 screens. The tutorial handlers use tutorHint and dismissHint without a null check,
 * so both must be assigned before those handlers run.
 */
package app.accessibility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.FAQDetailActivity;
import com.renrono.hotspottethering.MainService;
import com.renrono.hotspottethering.OreoAccessor;
import com.renrono.hotspottethering.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import c.b.a.a.d.n.m;

@SuppressLint("Registered")
public class BaseActivity2 extends Activity {
    public final String tag = BaseActivity2.class.getSimpleName();
    /**
     * Holds the dialog built by showAccessibilityTutor. Its buttons and its overlay link dismiss
     * it before doing anything else.
     */
    public AlertDialog tutorDialog;
    /**
     * Holds the pending timer from scheduleStart, and is null when no delayed start is waiting.
     * Only one timer is kept at a time.
     */
    public Timer delayTimer;

    public View tutorHint, dismissHint, neverShowHint;
    /**
     * Track which tutorial links were tapped in this instance. Both must be set for completion
     * unless Prefs already records it.
     */
    public boolean redShown, blueShown;

    public String pendingText = "";
    public String subTag = "";

    public AlertDialog showAlert(String msg) {
        return showDialog("", msg, null);
    }

    /**
     * The callback runs on OK and may be null.
     */
    public AlertDialog showDialog(String ttl, String msg, final Runnable callback) {
        return AppUtils.showOkDialog(this, ttl, msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int i) {
                        if (callback != null) {callback.run();}
                    }
                });
    }

    public AlertDialog showConfirm(String msg, final Runnable callback) {
        return AppUtils.showConfirmDialog(this, "", msg, null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int i) {
                        if (callback != null) {callback.run();}
                    }
                });
    }

    /**
     * Each runnable is optional; a null one gives its button no action of its own.
     */
    public AlertDialog showTwoButtonDialog(
            String ttl, String msg
            , String btnA, final Runnable runA
            , String btnB, final Runnable runB) {
        return AppUtils.showConfirmDialogWithView(this, ttl, msg, null,
                btnA, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int i) {
                        if (runA != null) {runA.run();}
                    }
                },
                btnB, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int i) {
                        if (runB != null) {runB.run();}
                    }
                });
    }

    public void dismissView(View v) {v.setVisibility(View.GONE);}

    /**
     * Below API 26 this returns false at once, with no dialog. Otherwise it returns whether the
     * accessibility service is enabled. When the service is off, it also shows a cancelable
     * dialog, titled with the title followed by the hint text, whose Go button opens accessibility
     * settings.
     */
    public boolean checkAccessibility(final String title) {
        if (!App.isApi26Plus) {
            return false;
        }

        String hint = getString(R.string.hint_need_accessibility);
        boolean enabled = App.PermissionGroup.isAccessibilityServiceEnabled(this);
        if (!enabled) {
            showTwoButtonDialog(title + hint,
                    getString(R.string.dlg_msg_need_accessibility_, getString(R.string.app_name))
                    , getString(R.string.btn_later_do), null
                    , getString(R.string.btn_go), new Runnable() {
                        public void run() {
                            AppUtils.openAccessibilitySettings(BaseActivity2.this);
                        }
                    }).setCancelable(true);
        }

        return enabled;
    }

    /**
     * Returns true only when the group's permissions are already held. On API 30+ the EXT_STORAGE
     * group is checked through all-files access, and a miss opens that request. Every other group
     * requests only its missing permissions, under the group's requestCode.
     */
    public boolean checkPermission(final App.PermissionGroup group) {
        if (App.isApi30Plus && group == App.PermissionGroup.EXT_STORAGE) {
            if (App.PermissionGroup.hasAllFilesAccess()) {return true;}
            AppUtils.requestAllFilesAccess(this);
            return false;
        }

        List<String> missingPerms = group.getMissingPermissions(this);
        if (missingPerms.size() == 0) {
            return true;
        }

        App.PermissionGroup.requestPermissionsCompat(this, missingPerms, group.requestCode);
        return false;
    }

    /**
     * Returns whether Prefs holds any Oreo tutorials, and builds the tutor dialog only when it
     * holds none. The AP state is read once, here, so the Go button turns the AP off only if it
     * was on when the dialog was built. After that it opens the Oreo accessor.
     */
    public boolean showAccessibilityTutor(final String title) {
        if (!App.isApi26Plus) {
            return false;
        }

        String hint = getString(R.string.hint_need_setting_steps);
        final boolean hasTutorials = Prefs.getOreoTutorials().size() > 0;
        final boolean apOff = ApStatus.isApOff(App.hotspotManager.getApState());
        if (!hasTutorials) {
            View view = inflateLayout(R.layout.dialog_textview);
            TextView tv = view.findViewById(R.id.dlg_tv);
            TextBuilder builder = new TextBuilder(tv);
            builder.addResource(R.string.dlg_msg_need_accessibility_tutor_pre);
            // The overlay link segment appears only while drawing over other apps is not allowed.
            // Tapping it closes the tutor dialog before requesting the permission.
            if (!App.PermissionGroup.canDrawOverlays(this)) {
                builder.addResource(R.string.dlg_msg_need_accessibility_tutor_grant_pre)
                        .addResource(R.string.dlg_msg_need_accessibility_tutor_grant_link,
                                new App.VoidCallback() {
                                    @Override
                                    public void execute() {
                                        if (tutorDialog != null && tutorDialog.isShowing()) {
                                            tutorDialog.dismiss();
                                        }
                                        App.PermissionGroup.requestOverlayPermission(
                                                BaseActivity2.this);
                                    }
                                })
                        .addResource(R.string.dlg_msg_need_accessibility_tutor_grant_append);
            }

            // When the AP is already off, the hint about disabling the AP becomes an empty string.
            builder.addText(getString(R.string.dlg_msg_need_accessibility_tutor_append_
                    , apOff ? "" : getString(R.string.dlg_msg_hint_accessor_disable_ap)))
                .build();
            TextView btnCancel = view.findViewById(R.id.dlg_btn_cancel);
            btnCancel.setText(R.string.btn_later_do);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorDialog != null && tutorDialog.isShowing())
                    {tutorDialog.dismiss();}

                    // After dismissing, offers a demo video. A failure to open the URL is shown as
                    // a toast with the exception message.
                    showTwoButtonDialog("", getString(R.string.dlg_msg_hint_accessibility_tutor_video),
                            getString(R.string.btn_show_me), new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AppUtils.openUrl(BaseActivity2.this
                                                , getString(R.string.url_yt_hs_steps_tutor));
                                    } catch (Exception e) {
                                        AppUtils.showShortToast(BaseActivity2.this
                                                , new StringBuilder("Fail to open demo video!\n")
                                                        .append(e.getLocalizedMessage()).toString());
                                    }
                                }
                            },getString(R.string.btn_no_thanks), null);
                }
            });
            TextView btnOk = view.findViewById(R.id.dlg_btn_ok);
            btnOk.setText(R.string.btn_go_setting);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorDialog != null && tutorDialog.isShowing())
                    {tutorDialog.dismiss();}

                    if (!apOff) {
                        App.hotspotManager.turnOffAp();
                    }

                    openOreoAccessor();
                }
            });

            tutorDialog = AppUtils.showDefaultIconDialog(
                    this, title + hint, null
                    , view, null, "", null, "", null);
            tutorDialog.setCancelable(true);
        }

        return hasTutorials;
    }

    /**
     * Does nothing below API 26.
     */
    public final void openOreoAccessor() {
        if (!App.isApi26Plus) {return;}
        OreoAccessor.tutorHintButton.start(this);
    }

    // <editor-fold defaultstate="collapsed" desc="Services Handling">

    public static boolean startMainService(Activity activity) {
        // Always returns true, even when startService throws; the exception is only printed.
        Intent mainIntent = new Intent(activity, MainService.class);
        try {
            activity.startService(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Replaces any pending delayed start. The delay is clamped to 0..800 ms, so 2000 becomes 800
     * and -5 becomes 0. When the timer fires, the task hops to the UI thread, starts MainService,
     * then cancels and clears the timer.
     */
    public void scheduleStart(int delay) {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }

        delayTimer = new Timer();
        delayTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startMainService(BaseActivity2.this);
                            if (delayTimer != null) delayTimer.cancel();
                            delayTimer = null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, (delay < 0) ? 0 : Math.min(delay, 800));
    }

    // </editor-fold>

    public class TextBuilder {
        /**
         * Text segments, kept in insertion order, that build joins into one linked text on the
         * view.
         */
        public List<AppUtils.LinkSegment> items = new ArrayList<>();
        public final TextView view;
        public boolean built;

        public TextBuilder(TextView view) {
            this.view = view;
        }

        /**
         * Only the first callback is used. With none, or with a null array, the segment is plain
         * text rather than a link.
         */
        public TextBuilder addResource(int resId, final App.VoidCallback... callback) {
            if (callback == null || callback.length == 0) {
                items.add(new AppUtils.LinkSegment(getString(resId)));
            } else {
                items.add(new AppUtils.LinkSegment(getString(resId), callback[0]));
            }

            return this;
        }

        /**
         * Works like addResource for literal text, but the callback array is read without a null
         * check. Calling with no callbacks passes an empty array.
         */
        public TextBuilder addText(String text, final App.VoidCallback... callback) {
            if (callback.length == 0) {
                items.add(new AppUtils.LinkSegment(text));
            } else {
                items.add(new AppUtils.LinkSegment(text, callback[0]));
            }

            return this;
        }

        /**
         * Copies the segments into an array in order, hands them to AppUtils.setLinkedText and
         * marks the builder built. The list is kept, so a second build repeats the earlier
         * segments.
         */
        public TextView build() {
            AppUtils.LinkSegment[] array = new AppUtils.LinkSegment[items.size()];
            for (int i = 0; i < items.size(); i++) {
                array[i] = items.get(i);
            }

            AppUtils.setLinkedText(view, array);
            built = true;
            return view;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="View Handling">

    public View inflateLayout(int layout) {
        // Inflated with no parent view; showAccessibilityTutor uses the result as a dialog body.
        LayoutInflater inflater = LayoutInflater.from(this);
        return inflater.inflate(layout, null);
    }

    /**
     * A view that is not a CheckBox counts as unchecked, so false is stored. When neverShowHint is
     * present, it is hidden while the box is checked and shown otherwise.
     */
    public void tutorNeverShow(View checkBox) {
        boolean neverShow = false;
        if (checkBox instanceof CheckBox) {
            neverShow = ((CheckBox) checkBox).isChecked();
        }

        Prefs.setTutorNeverShown(neverShow);
        if (neverShowHint != null) {
            neverShowHint.setVisibility(neverShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * HintClickListener makes this view visible again.
     */
    public void tutorDismiss(View btn) {
        dismissHint.setVisibility(View.GONE);
    }

    /**
     * Shows the blue alert, then decides completion. The tutorial is complete when Prefs already
     * says all links were tapped, or when red was also tapped in this instance. Completion is
     * persisted and reveals tutorHint; otherwise tutorHint is hidden.
     */
    public void tutorBlueLink(View link) {
        showAlert(getString(R.string.tutor_link_blue_fun));

        boolean complete = false;
        if (Prefs.isAllTutorLinksTapped()) {
            complete = true;
        } else {
            blueShown = true;
            if (redShown) {
                complete = true;
            }
        }

        if (complete) {
            Prefs.setAllTutorLinksTapped(true);
        }

        tutorHint.setVisibility(complete ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirror of tutorBlueLink with the flags swapped, so tapping both links in either order
     * completes the tutorial.
     */
    public void tutorRedLink(View link) {
        showAlert(getString(R.string.tutor_link_red_fun));

        boolean complete = false;
        if (Prefs.isAllTutorLinksTapped()) {
            complete = true;
        } else {
            redShown = true;
            if (blueShown) {
                complete = true;
            }
        }

        if (complete) {
            Prefs.setAllTutorLinksTapped(true);
        }

        tutorHint.setVisibility(complete ? View.VISIBLE : View.GONE);
    }

    public void showToast(String msg) {
        AppUtils.showShortToast(this, msg);
    }

    /**
     * Every view gets the blue touch listener; only TextViews are also recolored.
     */
    public void applyBlueLinks(View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLUE);
            }

            view.setOnTouchListener(AppUtils.getBlueTouchListener());
        }
    }

    public void applyRedLinks(View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.RED);
            }

            view.setOnTouchListener(AppUtils.getTouchListener(AppUtils.ThemeColor.RED));
        }
    }

    /** Runs in onPause once brightness control has ended: drops the window flag that setBrightness adds. */
    public static void release(Activity activity) {
        activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**
     * Label-backed brightness cycler. Each cycleBrightness call steps mode 0 to 1 to 2 and back to
     * 0, passing mid, then max, then -1 to setBrightness.
     */
    public class BrightnessController extends AppUtils.BrightnessController {
        public final TextView label;
        /**
         * Starts at 0. Values outside 0..2 fall to the default branch, so no level is applied and
         * the label is not changed.
         */
        public int mode;
        public boolean registered;
        public BrightnessController(TextView label) {
            super(BaseActivity2.this, new App.Callback() {
                public void accept(Object sysBrightness) {
                }
            });

            this.label = label;
            setLabel(R.string.txt_brightness_none);
        }

        public void setLabel(int resId) {
            label.setText(getString(R.string.txt_brightness_, getString(resId)));
        }

        /**
         * A missing setting reads as -1. A reading under 5 writes 5 to the system setting, with
         * automatic mode switched off around the write unless the mode is manual. The local
         * reading keeps its old value after that write.
         */
        public void cycleBrightness() {
            int sysBrightness = -1;
            try {
                sysBrightness = Settings.System.getInt(
                        activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {}

            if (sysBrightness < 5) {
                int brightnessMode = -1;
                try {
                    brightnessMode =  Settings.System.getInt(activity.getContentResolver()
                            , Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {}

                // Unknown mode counts as automatic
                boolean autoMode = brightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                if (autoMode) setAutoMode(false);
                    Settings.System.putInt(
                            activity.getContentResolver()
                            , Settings.System.SCREEN_BRIGHTNESS, 5);
                if (autoMode) setAutoMode(true);
            }

            // The full level depends on the reading, and mid is halfway between the reading and
            // that level, capped at 150. A reading of 40 gives max 135 and mid 40 + 95/2 = 87. A
            // reading of 200 gives max 255 and mid min(150, 227) = 150.
            int max = 255;
            if      (sysBrightness <  20) max = 100;
            else if (sysBrightness < 30) max = 120;
            else if (sysBrightness < 50) max = 135;
            else if (sysBrightness < 100) max = 200;

            int mid = Math.min(150, sysBrightness + ((max - sysBrightness) / 2));
            m.p(tag, "brt", new StringBuilder("state=")
                    .append(mode).append("; sys=").append(sysBrightness)
                    .append("; max=").append(max).append("; mid=").append(mid)
                    .toString());
            switch (mode) {
                case 0:
                    setBrightness(mid);
                    setLabel(R.string.txt_brightness_mid);
                    mode = 1;
                    break;
                case 1:
                    setBrightness(max);
                    setLabel(R.string.txt_brightness_full);
                    mode = 2;
                    break;
                case 2:
                    setBrightness(-1);
                    setLabel(R.string.txt_brightness_none);
                    mode = 0;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SINGLE_TOP reuses an instance already on top of the stack instead of creating another.
     */
    public void openFaq(int index) {
        startActivity(new Intent(this, FAQDetailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("idx", index));
    }

    /**
     * Each optional extra is added only when AppUtils.isTruthy accepts it. The title goes under
     * the caller's key only when both key and title pass. "txt" is always set, and a null txt
     * becomes the string "null".
     */
    public void openFaqWithExtras(String intro, String caption, String txt
            , String titleKey, String title) {
        Intent intent = new Intent(this, FAQDetailActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (AppUtils.isTruthy(intro)) {intent.putExtra("bar", intro);}
        if (AppUtils.isTruthy(caption)) {intent.putExtra("cap", caption);}

        if (AppUtils.isTruthy(titleKey) && AppUtils.isTruthy(title)) {
            intent.putExtra(titleKey, title);
        }

        startActivity(intent.putExtra("txt", "" + txt));
    }

    public void startActivityOf(Class<? extends BaseActivity2> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * A non-empty title or message is packed as JSON under "alrt@c", with keys "t" and "m" and ""
     * for whichever is missing; onCreate reads the same key back. With neither present, the intent
     * carries no alert.
     */
    public void startWithAlert(Class<? extends BaseActivity2> activity, String title, String msg) {
        Intent intent = new Intent(this, activity);
        if (AppUtils.isTruthy(title) || AppUtils.isTruthy(msg)) {
            try {
                intent.putExtra("alrt@c"
                        , new JSONObject()
                                .put("t", (!AppUtils.isTruthy(title)) ? "" : title)
                                .put("m", (!AppUtils.isTruthy(msg)) ? "" : msg).toString());
            } catch (JSONException e1) {}
        }

        startActivity(intent);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Activity Lifecycle">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.LocaleSetting.applyLocale(this, Prefs.getAppLang());
        startMainService(this);

        // A payload that is not valid JSON is skipped. Missing keys become empty strings through
        // optString.
        String payload = getIntent().getStringExtra("alrt@c");
        if (AppUtils.isTruthy(payload)) {
            try {
                JSONObject obj = new JSONObject(payload);
                showDialog(obj.optString("t"), obj.optString("m"), null);
            } catch (JSONException e) {}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Exceptions from the platform's state saving are printed and dropped; the restore path
        // below does the same.
        try {
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // </editor-fold>
}

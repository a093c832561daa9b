/*
 * Static helpers for a tethering and accessibility app's Android plumbing: network and IP checks,
 * jumps into system settings through chains of intent fallbacks, ongoing notifications and their
 * channels, alert dialogs, QR code bitmaps, date and time pickers, and small timing utilities.
 * Most dialog helpers end in showCustomDialog or showMessageDialog, which apply the default icon,
 * title and button labels. The int fields near the end hold string resource ids that the
 * navigation, watcher and battery methods resolve with getString when they run. On API 26+,
 * buildNotification posts to the channel named by its ChannelSpec, and ensureChannel is the method
 * here that creates or updates that channel.
 */
package app.accessibility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The suppressions cover the touch listener that never calls performClick and the formatting in
 * this class that uses the default locale.
 */
@SuppressLint({"ClickableViewAccessibility", "DefaultLocale", "SimpleDateFormat"})
public class AppUtils
{
    // TYPE_APPLICATION_OVERLAY is the overlay type the platform accepts from apps on API 26+,
    // where TYPE_SYSTEM_ALERT is deprecated for this use.
    public static final int overlayWindowType = App.isApi26Plus? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    // accessibility overlay from API 22 on, otherwise the regular overlay type
    public static final int alternateWindowType = App.isApi22Plus? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY: overlayWindowType;

    //
    public interface IntCallback
    {
        /**
         * Single-method callback that delivers one int result.
         */
        void onResult(int value);
    }

    //
    public static class IpInfo
    {
        /**
         * Stays null when getLocalIpAddress finds no match, so callers must null-check it.
         */
        public String address;
    }

    // looks for a site-local IPv4 address in the 192.168 range
    public static AppUtils.IpInfo getLocalIpAddress()
    {
        // Returns an IpInfo even when nothing matches or enumeration throws, so the result itself
        // is never null.
        IpInfo ipInfo = new IpInfo();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Keeps only private-range, non-loopback addresses, and the colon test drops
                    // IPv6 forms so that only dotted IPv4 text remains.
                    if (inetAddress.isSiteLocalAddress() && !inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                        final String ip = inetAddress.getHostAddress();
                        Log.w("ws", "ws>>found: " + ip);
                        // When several interfaces carry a 192.168 address, each later match
                        // overwrites the earlier one, so the last one enumerated wins; other
                        // site-local ranges are logged but not returned.
                        if (ip.startsWith("192.168"))
                            ipInfo.address = ip;
                    }
                }
            }
        }
        catch (Throwable ex) { ex.printStackTrace(); }

        return ipInfo;
    }

    //
    public static class Counter {
        /**
         * A final reference to a Counter lets anonymous classes change count, which they cannot do
         * to a captured local int.
         */
        public int count = 0;
    }

    //
    public static class BrightnessController
    {
        /**
         * Holds the activity whose window and content resolver every method here uses.
         */
        public final Activity activity;
        /**
         * Created but never registered here; it reports changes only after someone registers it
         * with the content resolver for the brightness setting.
         */
        public final ContentObserver brightnessObserver;
        /**
         * Not read or written by the shown methods.
         */
        public boolean autoMode;

        public BrightnessController(Activity context, final App.Callback<Integer> callback)
        {
            activity = context;
            // The Handler is bound to the constructing thread's looper, so onChange runs there,
            // and that thread must have a looper when the constructor runs.
            brightnessObserver = new ContentObserver(new Handler())
            {
                @Override
                public void onChange(boolean selfChange) {
                    if (callback != null)
                        callback.accept(Settings.System.getInt(activity.getContentResolver(), "screen_brightness", 0));
                }
            };
        }

        /**
         * Writes the global brightness mode, which needs write-settings permission; any failure,
         * such as a SecurityException, is printed and ignored.
         */
        public void setAutoMode(boolean flag) {
            try {
                String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
                int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
                int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
                // 1 selects automatic mode and 0 manual.
                Settings.System.putInt(
                        activity.getContentResolver(),
                        SCREEN_BRIGHTNESS_MODE,
                        flag ? SCREEN_BRIGHTNESS_MODE_AUTOMATIC : SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // BrightnessController.setBrightness(-1): auto
        public void setBrightness(int level) {
            // Changes only this activity's window brightness, not the system setting.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

            // A negative level gives -1f, which makes the window follow the system brightness;
            // otherwise the level is capped at 255 and scaled, so 128 gives 128/255 ≈ 0.502 and
            // 300 gives 1.0.
            lp.screenBrightness = (level < 0)? -1f: Math.min(level, 255) / 255f;

            activity.getWindow().setAttributes(lp);
            // Adds the blur-behind flag on every call, whatever the level.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
    }

    // draws bmp2, scaled to a sixth, in the centre of a copy of bmp1
    public static Bitmap overlayBitmap(Bitmap bmp2, Bitmap bmp1) {
        // The output copies bmp1's size and config, and bmp1 itself is left unchanged.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        int canvasWidth = canvas.getWidth(), canvasHeight = canvas.getHeight();
        // The logo box is a sixth of each side, and its aspect ratio is not kept: for a 1200x900
        // base, bmp2 becomes 200x150.
        int bmp2width = canvasWidth / 6, bmp2height = canvasHeight / 6;

        canvas.drawBitmap(bmp1, new Matrix(), null);
        // The centre offset is computed from the scaled size; for 1200x1200 the 200x200 logo is
        // drawn at (500, 500).
        bmp2 = Bitmap.createScaledBitmap(bmp2, bmp2width, bmp2height, true);
        canvas.drawBitmap(
                bmp2,
                (canvasWidth - bmp2.getWidth()) / 2,
                (canvasHeight - bmp2.getHeight()) / 2,
                null);

        return bmOverlay;
    }

    //
    public static void setHeightByRatio(final View v, double ratio)
    {
        final ViewGroup.LayoutParams lp = v.getLayoutParams();

        // Treats ratio as a dp-like value multiplied by the display density, so 100 at density 2.0
        // gives 200 px; the view must already have layout params, or this throws.
        lp.height = (int) (ratio * App.displayDensity);
        v.setLayoutParams(lp);
        v.requestLayout();
    }

    //
    public static String capitalize(String s) {
        // An empty string returns at once; a null string throws here.
        if (s.length() == 0)
            return "";

        char ch0 = s.charAt(0);

        // Only the first character changes, so "abc" becomes "Abc" while "aBC" becomes "ABC", and
        // an already upper-case start returns the same string.
        return Character.isUpperCase(ch0)? s: Character.toUpperCase(ch0) + s.substring(1);
    }

    //
    public static void showShortToast(final Context context, final String message)
    {
        try {
            // The concatenation turns a null message into the text "null"; any exception from
            // building or showing the toast is swallowed.
            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
        }
        catch (Exception ignored) {}
    }

    //
    public static void showLongToast(final Context context, final String message)
    {
        try {
            // Same as showShortToast, but with the long duration.
            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
        }
        catch (Exception ignored) {}
    }

    //
    public static final DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // empty
        }
    };

    //
    public static class ContextCaster
    {
        public final Context context;

        public ContextCaster(Context ctx) {
            // Stores the application context, so the caster never holds an activity alive.
            context = ctx.getApplicationContext();
        }

        public c.a.c.b_2 castToB(Object object)
        {
            // A null argument returns null; an object of another type throws ClassCastException.
            return (object != null)? (c.a.c.b_2)object: null;
        }

        public c.a.c.c_2 castToC(Object object)
        {
            return (object != null)? (c.a.c.c_2)object: null;
        }

        public c.a.c.h castToH(Object object)
        {
            return (object != null)? (c.a.c.h)object: null;
        }
    }

    //
    public static void showDatePicker(final Context context, Calendar calendar, int datePickerType, DatePickCallback callback)
    {
        // Type 1 shows a date picker, 2 a time picker only, and 3 a date picker followed by a time
        // picker; any other value shows nothing and never calls the callback.
        if (datePickerType != 1 && datePickerType != 2 && datePickerType != 3) return;

        // This flag is written onto the caller's callback object, so reusing one callback for
        // other picker types changes what it reports.
        callback.includeTime = (datePickerType == 3);

        //
        final Calendar myCal = calendar;
        final DatePickCallback handler = callback;
        // Taken once when the picker opens; for type 1 the chosen date is compared against this
        // moment rather than against the time of selection.
        final long stampDateOrg = System.currentTimeMillis();
        final int finalDatePickerType = datePickerType;

        // Type 2 edits only the hour and minute of the given calendar and keeps its date.
        if (datePickerType == 2)
        {
            new DateSetHandler(context, myCal, handler);
        }
        else {
            DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(final DatePicker view, final int myYear, final int myMonth, final int myDay)
                {
                    // Ignores the callback when the picker's view is no longer on screen.
                    if (!view.isShown()) return;

                    //
                    if (myCal == null)
                        return;

                    // update and save the new Time
                    myCal.set(myYear, myMonth, myDay);

                    // A date with the same day but a time of day earlier than the opening moment
                    // yields a negative diff, so afterNow is false.
                    long diff = myCal.getTimeInMillis() - stampDateOrg;

                    // continue with the time picker when time is included, else hand the date over
                    if (handler.includeTime && finalDatePickerType == 3)
                        new DateSetHandler(context, myCal, handler);
                    else
                        handler.onDateSet2(myCal, diff > 0);
                }
            };

            //
            new DatePickerDialog(context, datePickListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    // asks for the time of day on cal, then hands cal to the callback
    public static class DateSetHandler
    {
        public DateSetHandler(Context context, final Calendar cal, final DatePickCallback callback)
        {
            // The dialog opens on the calendar's current hour and minute in 24-hour mode, and the
            // constructor only shows it; the result arrives later through onTimeSet.
            new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);
                    // Seconds and milliseconds are left as they were, and afterNow is compared
                    // with the clock at the moment of selection.
                    callback.onDateSet2(cal, cal.getTimeInMillis() > System.currentTimeMillis());
                }
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
        }
    }

    //
    public static String getDeviceName()
    {
        // Both values come from the device's build properties.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-insensitive prefix test avoids doubling the maker: manufacturer "abc" with
        // model "Abc 5" gives "Abc 5", and with model "X1" gives "Abc X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    //
    public static boolean openUrl(Activity activity, final String url)
    {
        // Any failure, including a null URL or no activity to handle the URI, is printed and
        // reported as false instead of thrown.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            activity.startActivity(intent);

            return true;
        }
        catch (Exception e) { e.printStackTrace(); }

        return false;
    }

    //
    public static void openAccessibilitySettings(Activity activity)
    {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    //
    public static boolean launchPackage(Activity activity, String pkgName)
    {
        // Returns null when the package is not installed or has no launcher activity, which gives
        // the false result below.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);

        if (intent != null) {
            // NEW_TASK with CLEAR_TOP opens the app in its own task and brings an existing
            // instance to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        }
        else
            return false;
    }

    //
    public static void openDataRoamingSettings(final Activity activity)
    {
        // tries the data usage pages of the system settings, then falls back to a third-party app
        class DataUsageFallback
        {
            /**
             * All the work happens in this constructor, so writing new DataUsageFallback() runs
             * the whole chain.
             */
            public DataUsageFallback()
            {
                try {
                    // First tries the data usage screen built from two string resources;
                    // componentIntent throws on start when that component does not exist on the
                    // device.
                    activity.startActivity(componentIntent(activity, compPkgString, compDataUsageString));
                }
                catch (Exception e)
                {
                    try {
                        // Second attempt: the mobile network screen of another system component.
                        activity.startActivity(componentIntent(activity, compPhoneString, compMobiNetString));
                    }
                    catch (Exception e2)
                    {
                        // A stored value above 0, or the default of 1 when nothing is stored,
                        // means the user has not opted out of the explanation dialog.
                        boolean showDialog4use3rdpartyAppForDataUsage = Prefs.getInt("showDialog4use3rdpartyAppForDataUsage", 1) > 0;

                        if (showDialog4use3rdpartyAppForDataUsage) {
                            final CheckBox chkDonntShowAgain = new CheckBox(activity);
                            chkDonntShowAgain.setTextSize(16);
                            chkDonntShowAgain.setTextColor(Color.parseColor("#ffcccccc"));
                            chkDonntShowAgain.setText(activity.getString(R.string.dialog_donnt_hint_again));
                            chkDonntShowAgain.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Every click on the checkbox stores its new state, so checked
                                    // writes 0 and disables the dialog, and unchecking writes 1
                                    // again.
                                    Prefs.putInt2("showDialog4use3rdpartyAppForDataUsage", chkDonntShowAgain.isChecked()? 0: 1);
                                }
                            });

                            DialogInterface.OnClickListener onGoListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Tries the paid package first, then the free one, and finally
                                    // opens the store page of the free package.
                                    if (!launchPackage(activity, "net.rgruet.android.g3watchdogpro"))
                                        if (!launchPackage(activity, "net.rgruet.android.g3watchdog"))
                                            openMarket(activity, "net.rgruet.android.g3watchdog");
                                }
                            };

                            // The checkbox is the dialog's custom view; Cancel gets the no-op
                            // listener through showConfirmDialogWithView, and OK runs the launch
                            // chain.
                            showConfirmDialogWithView(
                                    activity,
                                    activity.getString(R.string.dialog_use3rdApp4DataUsage_title),
                                    activity.getString(R.string.dialog_use3rdApp4DataUsage_message),
                                    chkDonntShowAgain,
                                    activity.getString(R.string.btn_cancel),
                                    null,
                                    activity.getString(R.string.btn_ok),
                                    onGoListener);
                        }
                        else {
                            // With the dialog turned off, the same launch chain runs at once.
                            if (!launchPackage(activity, "net.rgruet.android.g3watchdogpro"))
                                if (!launchPackage(activity, "net.rgruet.android.g3watchdog"))
                                    openMarket(activity, "net.rgruet.android.g3watchdog");
                        }
                    }
                }
            }
        }

        // Only when the device flag on App is set is the roaming settings action tried first;
        // otherwise the component chain starts directly.
        if (App.isVivoDevice) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);

            try {
                activity.startActivity(intent);
            }
            catch (Exception ex) {
                ex.printStackTrace();

                new DataUsageFallback();
            }
        }
        else
            new DataUsageFallback();
    }

    //
    @TargetApi(30)
    public static void requestAllFilesAccess(BaseActivity2 activity)
    {
        // This action asks the user to grant access to all files for this package.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);

        // The package URI opens the page for this app rather than the list of all apps.
        intent.setData(Uri.parse("package:" + App.packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // The result arrives in the activity's onActivityResult with the storage group's request code.
            activity.startActivityForResult(intent, App.PermissionGroup.EXT_STORAGE.requestCode);
        }
        catch (ActivityNotFoundException ex) {
            // Shown when no activity on the device handles the all-files access action.
            showShortToast(
                    activity,
                    activity.getString(
                            R.string.txt_not_support_,
                            "\"" + activity.getString(R.string.txt_go_setting_manage_storage_page) + "\""));
        }
    }

    //
    public static void openWirelessSettings(final Activity activity)
    {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); // android.settings.WIRELESS_SETTINGS

            // The first attempt combines the wireless action, the launcher category and an
            // explicit tethering component from string resources.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(activity.getString(compPkgString), activity.getString(compTetherString)));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            activity.startActivity(intent);
        }
        catch (Exception e) {
            // Second attempt: the same component addressed by class name alone, without the action
            // or category.
            try {
                Intent intent = new Intent();
                intent.setClassName(activity.getString(compPkgString), activity.getString(compTetherString));
                activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
            catch (Exception e2) {
                // Third attempt: the generic wireless settings screen, with no explicit component.
                try {
                    activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                catch (Exception e3) {
                    // Reached only when all three attempts throw.
                    Toast.makeText(activity, activity.getString(R.string.txt_cannot_goto_setting), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //
    public static void openMarket(Activity activity, String packageName)
    {
        // The market: scheme needs a store app to handle it; when it fails, the web URL is passed
        // to openUrl, whose result is ignored.
        if (!openUrl(activity, "market://details?id=" + packageName))
            openUrl(activity, "http://market.android.com/details?id=" + packageName);
    }

    //
    public static void openSettings(BaseActivity2 activity)
    {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // Request code 0 comes back in the activity's onActivityResult once the settings
            // screen closes.
            activity.startActivityForResult(intent, 0);
        }
        catch (ActivityNotFoundException ex) {
            showShortToast(activity, activity.getString(R.string.txt_not_support_, "\"" + activity.getString(R.string.txt_go_setting_desc_main_page) + "\""));
        }
    }

    //
    public static boolean requestWriteSettings(BaseActivity2 activity)
    {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        // The package URI opens the modify-system-settings permission page for this app; NEW_TASK
        // lets it start in its own task.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // true means only that the settings screen opened, not that permission was granted.
            activity.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            // ignored
        }

        return false;
    }

    //
    public static long startOfDay(Date firstDay) {
        // Uses the default time zone, so the result is local midnight of the given date, in epoch
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstDay);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    //
    public static long endOfDay(Date lastDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastDay);
        // Gives the last millisecond of the local day, 23:59:59.999, so startOfDay to endOfDay
        // covers the whole day inclusively.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTimeInMillis();
    }

    //
    public static boolean isTruthy(final Object value)
    {
        // Applies loose truthiness: null, numeric zero, false and some strings count as false.
        if (value == null) return false;

        if (value instanceof Integer) return (Integer)value != 0;
        if (value instanceof Long) return (Long)value != 0L;
        if (value instanceof Boolean) return (Boolean)value;

        // The lowercase comparison makes "NULL" and "False" falsy too; " " and "00" are truthy
        // because only exact matches count.
        if (value instanceof String) {
            String str = ((String)value).toLowerCase();
            return !str.equals("null") && !str.equals("false") && !str.equals("") && !str.equals("0");
        }

        // Any other type counts as true, including a Double of 0.0 and empty collections.
        return true;
    }

    //
    public static String parentPath(String path_to)
    {
        // String.split drops trailing empty parts, so "a/b/" splits like "a/b".
        String[] parts = path_to.split("/");

        // "a" has no parent and gives "".
        if (parts.length == 1) {
            return "";
        }
        else if (parts.length == 2) {
            // "a/b" gives "a/" with a trailing slash, and "/a" splits to ["", "a"] and gives "/".
            return parts[0] + "/";
        }
        else {
            // Longer paths rejoin every part except the last without a trailing slash: "a/b/c"
            // gives "a/b" and "/a/b" gives "/a".
            StringBuilder path_new = new StringBuilder(parts[0]);

            for (int i = 1; i < parts.length - 1; i++)
                path_new.append("/").append(parts[i]);

            return path_new.toString();
        }
    }

    //
    public static List<Option<String>> getStorageVolumes(Context context, boolean canRead, boolean removable)
    {
        // Volume data comes through reflection on StorageManager; if any lookup or cast fails, the
        // volumes gathered before the failure are returned, possibly none.
        List<Option<String>> volumeList = new ArrayList<>();

        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumeList is reached by reflection and does not appear among the public
            // StorageManager methods.
            Method methodGetVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
            Object[] volumeInfoArr = (Object[]) methodGetVolumeList.invoke(sm);

            for (Object volumeInfo: volumeInfoArr) {
                // getPath and isRemovable are looked up on each volume object's runtime class, by
                // reflection again.
                Method methoGetPath = volumeInfo.getClass().getDeclaredMethod("getPath");
                String path = (String) methoGetPath.invoke(volumeInfo);

                Method methoIsRemovable = volumeInfo.getClass().getDeclaredMethod("isRemovable");
                boolean isRemovable = (Boolean) methoIsRemovable.invoke(volumeInfo);

                //
                if (canRead) {
                    boolean canRead2;

                    // With canRead set, volumes whose path cannot be read are skipped, and a check
                    // that throws counts as unreadable.
                    try {
                        canRead2 = new File(path).canRead();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        canRead2 = false;
                    }

                    if (!canRead2) continue;
                }

                // removable=true keeps only removable volumes; removable=false applies no filter
                // and keeps both kinds.
                if (removable && !isRemovable) continue;

                // The path serves as both the label and the value of each option.
                volumeList.add(new Option<>(path, path));
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

        return volumeList;
    }

    // reads an asset file as UTF-8 text, joining its lines without separators
    public static String readAssetText(Context context, String fileName)
    {
        try {
            InputStream stream = context.getAssets().open(fileName);
            StringBuilder builder = new StringBuilder();

            try {
                // Lines are read as UTF-8 and appended with their line breaks removed, so "a\nb"
                // becomes "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;

                while ((line = reader.readLine()) != null)
                    builder.append(line);

                reader.close();
                return builder.toString();
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Reached when reading fails after the asset opened; opening failures return "" in the
            // outer catch.
            return "";
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    //
    public static class LinkSegment
    {
        public String text;
        public App.VoidCallback action;

        public LinkSegment(String text)
        {
            // A null text is stored as "", which setLinkedText then skips.
            this.text = text != null? text: "";
            this.action = null;
        }

        public LinkSegment(String text, App.VoidCallback action)
        {
            this.text = text != null? text: "";
            this.action = action;
        }
    }

    // sets the concatenated segments, making those with an action clickable
    public static void setLinkedText(TextView mTextView, LinkSegment... segments)
    {
        // pos0 and pos1 track the start and end of the current segment inside the builder.
        int pos0 = 0, pos1 = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (final LinkSegment segment: segments) {
            int len = segment.text.length();
            // Empty segments are skipped before either position moves, so no zero-length span is
            // ever created.
            if (len == 0) continue;

            pos1 += len;

            ssb.append(segment.text);

            if (segment.action != null)
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The span captures its own segment, so each link runs the action of the
                        // segment it covers.
                        segment.action.execute();
                    }
                }, pos0, pos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // After the segment, pos0 catches up with pos1; for segments "Read " and "terms" with
            // an action, the span covers offsets 5 to 10.
            pos0 += len;
        }

        mTextView.setText(ssb);
        // Clickable spans react to taps only when the TextView has a LinkMovementMethod.
        mTextView.setMovementMethod(new LinkMovementMethod());
    }

    // AppUtils.shareText(activity, "", "");
    public static void shareText(BaseActivity2 activity, String subject, String description)
    {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");

        //
        if (!isTruthy(subject))
            subject = "";

        // Falsy values are sent as "", so a subject of "0", "false" or "null" is sent empty as
        // well.
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        if (!isTruthy(description))
            description = "";

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);

        //
        try {
            // The chooser lists the apps that accept plain text; any failure, including no app to
            // pick, shows a generic error toast.
            activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.choose_app4post)));
        }
        catch (Exception ex) {
            showShortToast(activity, activity.getString(R.string.hint_error_common));
        }
    }

    // check whether NetworkInfo type Mobile or Wifi is connected
    // Type one of: 1 Wifi, 0 Mobile
    public static boolean isNetworkConnected(Context context, int type)
    {
        // A null context or a missing service reports not connected.
        ConnectivityManager connMgr = context == null? null: (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return false;

        //
        if (App.isApi21Plus) {
            // From API 21 every known network is checked, so the result is true when any network
            // of the given type is connected.
            Network[] networks = connMgr.getAllNetworks();
            boolean connected = false;

            for (Network network : networks) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(network);

                // The OR keeps a true result even when a later network of the same type is
                // disconnected.
                if (networkInfo != null && networkInfo.getType() == type)
                    connected |= networkInfo.isConnected();
            }

            return connected;
        }
        else {
            // Before API 21, the platform's per-type lookup is used instead; it is read twice,
            // once for the null check and once for the state.
            return connMgr.getNetworkInfo(type) != null && connMgr.getNetworkInfo(type).isConnected();
        }
    }

    // check if there is a Wifi network connection
    public static boolean isWifiConnected(Context context)
    {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    // SSID of the connected Wi-Fi network, or an empty string
    public static String getWifiSsid(Context context)
    {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The connection info is queried only while Wi-Fi is connected; otherwise the method
        // returns "".
        WifiInfo wifiInfo = isWifiConnected(context) && wifiMgr != null ? wifiMgr.getConnectionInfo() : null;

        // The SSID is returned as WifiInfo supplies it, without any change.
        return wifiInfo == null ? "" : wifiInfo.getSSID();
    }

    //
    public static abstract class DatePickCallback
    {
        /**
         * Set by showDatePicker on every call: true only for picker type 3.
         */
        public boolean includeTime = false;

        /**
         * Receives the caller's calendar, changed in place, and whether the chosen moment lies
         * after the reference time.
         */
        public abstract void onDateSet2(Calendar calendar, boolean afterNow);
    }

    //
    public static class TripleTask
    {
        /**
         * Holds three runnables; nothing here runs them.
         */
        public final Runnable first, second, third;
        public TripleTask(Runnable runnable1, Runnable runnable2, Runnable runnable3) {
            first = runnable1;
            second = runnable2;
            third = runnable3;
        }
    }

    // calls onLayoutReady once the view has been laid out with a height
    public static abstract class LayoutWaiter
    {
        /**
         * Called once, on the layout pass where the view first has a height above zero.
         */
        public abstract void onLayoutReady(View view);

        /**
         * The listener is registered in the constructor, so creating a subclass instance is enough
         * to start waiting.
         */
        public LayoutWaiter(final View view) {
            ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes that leave the height at 0 keep the listener attached and
                    // waiting.
                    if (view.getHeight() > 0) {
                        // The listener removes itself before calling onLayoutReady, so later
                        // layout passes cannot fire it again.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        onLayoutReady(view);
                    }
                }
            };

            view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    // AppUtils.buildNotification()
    public static Notification buildNotification(
            final Context context, final Class activityClass, final Class managerClass,
            final ChannelSpec channelSpec, final int smallIcon_orig, RemoteViews remoteViews, int notificationId)
    {
        Notification notification;

        if (App.isApi26Plus) {
            // From API 26 the channel id routes the notification to its channel, and
            // setOnlyAlertOnce avoids sound or vibration when the same id is posted again.
            Notification.Builder builder = new Notification.Builder(context, channelSpec.channelId)
                    .setCustomContentView(remoteViews)
                    .setOnlyAlertOnce(true)
                    .setShowWhen(false)
                    .setVisibility(channelSpec.visibility);

            // From API 31 the custom view is wrapped in the system's decorated template.
            if (App.isApi31Plus) {
                builder.setStyle(new Notification.DecoratedCustomViewStyle());
            }

            builder.setOngoing(true);

            // Only matters for the default channel. There, smallIcon_orig is used when
            // Prefs.isLvStIco() is set, otherwise the launcher icon.
            final int ico = (Prefs.isLvStIco() || channelSpec != App.defaultChannel)? smallIcon_orig: R.drawable.ic_launcher;
            // A channel other than the default uses the channel's own smallIcon and ignores
            // smallIcon_orig; for the default channel the choice above applies.
            builder.setSmallIcon(channelSpec != App.defaultChannel ? channelSpec.smallIcon : ico);

            notification = builder.build();
        }
        else {
            // Below API 26 the notification is assembled from fields directly.
            notification = new Notification();
            // Before API 26 the launcher icon is used only on a stable build, on the default
            // channel, with Prefs.isLvStIco() unset; any other case, including other channels,
            // uses smallIcon_orig.
            notification.icon = App.isStableBuild && channelSpec == App.defaultChannel && !Prefs.isLvStIco() ? R.drawable.ic_launcher : smallIcon_orig;
            notification.contentView = remoteViews;
        }

        // These two flags keep the notification in place when the user clears all notifications.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;

        Intent activityIntent = new Intent(context, activityClass);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with buildFlags() makes the PendingIntent immutable from API 31; tapping
        // the notification opens activityClass.
        notification.contentIntent = PendingIntent.getActivity(context, 0, activityIntent, AppUtils.buildFlags());

        //
        if (App.isApi21Plus)
            notification.visibility = channelSpec.visibility;

        // Below API 26 the channel's importance value is used as the notification's priority.
        if (App.isSupportedBuild && !App.isApi26Plus)
            notification.priority = channelSpec.importance;

        if (managerClass != null) {
            Intent deleteIntent = new Intent(context, managerClass);
            deleteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The delete intent also uses request code 0, but it names a different component, so
            // it stays separate from the content intent.
            notification.deleteIntent = PendingIntent.getActivity(context, 0, deleteIntent, AppUtils.buildFlags());
        }

        // The notification is posted here under notificationId as well as returned, so posting
        // again with the same id replaces it.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        //
        if (notificationManager != null)
            notificationManager.notify(notificationId, notification);

        return notification;
    }

    //
    public static void ensureChannel(Context context, ChannelSpec channelSpec, final String LOG_TAG)
    {
        // Does nothing below API 26, where channels do not exist.
        if (App.isApi26Plus) {
            Context appCtx = context.getApplicationContext();

            final NotificationManager mNotificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null) return;

            CharSequence name = context.getString(channelSpec.channelNameRes);

            // Looking the channel up first lets an existing channel be updated in place.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelSpec.channelId);

            // The new-channel path passes the channel id to the log helper.
            if (notificationChannel == null) {
                c.b.a.a.d.n.m.l(LOG_TAG, "refreshNC: new", channelSpec.channelId);
                notificationChannel = new NotificationChannel(channelSpec.channelId, name, channelSpec.importance);
            }
            else {
                // An existing channel gets the current name and importance before it is submitted
                // again.
                notificationChannel.setName(name);
                notificationChannel.setImportance(channelSpec.importance);
            }

            // Sets the lock-screen visibility on both paths.
            notificationChannel.setLockscreenVisibility(channelSpec.visibility);

            //
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    //
    public static int buildFlags(int...extraFlags)
    {
        int flags = App.isApi31Plus ? PendingIntent.FLAG_IMMUTABLE : 0;

        // Extra flags are ORed in: on API 31+, buildFlags(FLAG_UPDATE_CURRENT) gives
        // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT, and below 31 just FLAG_UPDATE_CURRENT; with no
        // arguments the result is FLAG_IMMUTABLE or 0.
        for (int flag : extraFlags)
            flags |= flag;
        return flags;
    }

    //
    public static class ChannelSpec
    {
        /**
         * Describes one notification channel; buildNotification and ensureChannel read these
         * fields.
         */
        public String channelId;
        public int channelNameRes;
        public int smallIcon;
        public int importance;
        /**
         * Used both as the notification visibility and as the channel's lock-screen visibility.
         */
        public int visibility;

        /**
         * Only the channel id, name resource, icon, importance and visibility are stored.
         */
        public ChannelSpec(String channelId, String id, int channelNameRes, int notificationId, int smallIcon, int importance, int visibility)
        {
            this.channelId = channelId;
            this.channelNameRes = channelNameRes;
            this.smallIcon = smallIcon;
            this.importance = importance;
            this.visibility = visibility;
        }
    }

    //
    public static void pauseBriefly()
    {
        // Blocks the calling thread for about 15 × 8 = 120 ms in short sleeps, ignoring
        // interrupts.
        for (int i = 0; i < 15; i++)
            try {
                Thread.sleep(8);
            }
            catch (Exception e) {
                // empty
            }
    }

    //
    public static abstract class NetworkWatcher
    {
        /**
         * Clamps intervalMs to 0..3000: -5 becomes 0, 1500 stays, and 5000 becomes 3000.
         */
        public NetworkWatcher(Context ctx, int intervalMs)
        {
            // With a null context, no callback or receiver is created and context stays null.
            if (ctx != null) {
                context = ctx.getApplicationContext();

                //
                if (App.isApi23Plus) {
                    // From API 23 a NetworkCallback is built, and only gains and losses of a
                    // network trigger refresh; capability changes are just logged.
                    networkCallback = new ConnectivityManager.NetworkCallback()
                    {
                        @Override
                        public void onAvailable(Network network)
                        {
                            super.onAvailable(network);
                            c.b.a.a.d.n.m.n(logTag, "+", "" + network);
                            refresh(NetworkWatcher.this);
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
                        {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            c.b.a.a.d.n.m.n(logTag, "~", network + ": " + networkCapabilities);
                        }

                        @Override
                        public void onLost(Network network)
                        {
                            super.onLost(network);
                            c.b.a.a.d.n.m.n(logTag, "-", "" + network);
                            refresh(NetworkWatcher.this);
                        }
                    };
                }
                else {
                    // Before API 23 a broadcast receiver is used; it refreshes only for the action
                    // named by the connActString resource.
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            if (context.getString(connActString).equals(action)) {
                                refresh(NetworkWatcher.this);
                            }
                        }
                    };
                }
            }
            else
                context = null;

            //
            this.intervalMs = intervalMs <= 3000? Math.max(intervalMs, 0): 3000;
        }

        public abstract void onNetworkChanged(boolean hasWifi, boolean connAny);

        /**
         * Field initialisers run before the constructor body, so the callbacks can use logTag.
         */
        public final String logTag = NetworkWatcher.class.getSimpleName();
        public final Context context;
        /**
         * Only one of receiver and networkCallback is set, depending on the API level; the
         * constructor creates it without registering it.
         */
        public BroadcastReceiver receiver;
        public ConnectivityManager.NetworkCallback networkCallback;
        /**
         * Holds the timer for the pending ResetTask; each refresh replaces it.
         */
        public Timer refreshTimer;
        /**
         * Between 0 and 3000 after the constructor's clamp; 0 selects an immediate report in
         * refresh.
         */
        public final int intervalMs;
        /**
         * Not read or written by the shown code.
         */
        public boolean scheduled;

        /**
         * Entry point for every network event, called on the thread that delivers the event.
         */
        public static void refresh(NetworkWatcher watcher)
        {
            // With a zero interval the listener is told at once, on the calling thread, and the
            // timer below is still scheduled.
            if (watcher.intervalMs == 0) {
                final boolean hasWifi = AppUtils.isWifiConnected(watcher.context);
                // connAny comes from the mobile check alone, so it reports the mobile connection
                // state.
                final boolean connAny = AppUtils.isNetworkConnected(watcher.context, ConnectivityManager.TYPE_MOBILE);

                watcher.onNetworkChanged(hasWifi, connAny);
            }
            else {
                // With a nonzero interval nothing is reported here; any pending timer is cancelled
                // and dropped before a new one is made below.
                if (watcher.refreshTimer != null) {
                    watcher.refreshTimer.cancel();
                    watcher.refreshTimer = null;
                }
            }

            //
            watcher.refreshTimer = new Timer();
            // Every call ends by scheduling a new ResetTask after intervalMs. With a nonzero
            // interval, each event first cancels the pending timer, so a burst of network events
            // collapses into one run once events stop arriving for that long.
            watcher.refreshTimer.schedule(new ResetTask(watcher), watcher.intervalMs);
        }
    }

    // exact alarm where the API level allows it
    public static void setAlarm(Context context, long millis, PendingIntent pendingIntent)
    {
        // millis is wall-clock epoch time because every branch uses RTC_WAKEUP, which also wakes
        // the device.
        AlarmManager alarmManager = null;

        // From API 23 the alarm fires at the exact time even in idle mode.
        if (App.sdkVersion >= 23) {
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
        else if (App.sdkVersion >= 19) {
            // From API 19 setExact is needed for exact timing, since plain set may be batched on
            // those versions.
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
        else {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        }
    }

    //
    public static String formatBytes(long bytes)
    {
        // Below 1024 the exact byte count is printed.
        if (bytes < 1024) return bytes + " bytes";
        // The fraction is the remainder divided by 10 and taken mod 100, not decimal tenths: 1536
        // gives 1, remainder 512, 512/10 = 51, so "1.51 KB".
        if (bytes < 1048576) return bytes / 1024 + "." + bytes % 1024 / 10 % 100 + " KB";

        // Same scheme with 1048576 = 1024²: 5000000 gives 4, remainder 805696, /10 = 80569, mod
        // 100 = 69, so "4.69 MB".
        return bytes / 1048576 + "." + bytes % 1048576 / 10 % 100 + " MB";
    }

    //
    public static int getBatteryLevel(Context context)
    {
        // Registering a null receiver only returns the last sticky broadcast for the
        // resource-named action, or null if there is none.
        Intent intent = context.registerReceiver(null, new IntentFilter(context.getString(batteryChangedString)));
        // Returns the raw level extra, not divided by the scale extra, and -1 when the intent or
        // the extra is missing.
        return intent != null? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1): -1;
    }

    // renders a QR code bitmap on a background thread, optionally with a centred logo
    public static void generateQrCode(final Context appCtx, final String content, final int resId, final int expectedSize, final App.Callback<Bitmap> onLoad)
    {
        // Encoding runs on a new thread, and onLoad is called on that thread, so UI updates must
        // be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

                hintsMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                // A margin of one module keeps a thin quiet zone around the code.
                hintsMap.put(EncodeHintType.MARGIN, 1);

                final QRCodeWriter encoder = new QRCodeWriter();
                try {
                    // The matrix may be larger than expectedSize when the code needs more modules
                    // than the size allows.
                    BitMatrix byteMatrix = encoder.encode(content, BarcodeFormat.QR_CODE, expectedSize, expectedSize, hintsMap);
                    int height = byteMatrix.getHeight();
                    int width = byteMatrix.getWidth();
                    // RGB_565 has no alpha channel, which is enough for a black and white image.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    int darkColor = Color.BLACK;
                    int lightColor = Color.WHITE;

                    //
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Set modules become black pixels and unset ones white.
                            bitmap.setPixel(x, y, byteMatrix.get(x, y) ? darkColor : lightColor);
                        }
                    }

                    // A logo is added only for a positive resource id that decodes; it is scaled
                    // to a sixth of each side and centred over the code by overlayBitmap.
                    if (resId > 0) {
                        Bitmap bmp2 = BitmapFactory.decodeResource(appCtx.getResources(), resId);
                        if (bmp2 != null)
                            bitmap = AppUtils.overlayBitmap(bmp2, bitmap);
                    }

                    //
                    onLoad.accept(bitmap);
                }
                catch (WriterException e) {
                    e.printStackTrace();
                    // Only WriterException is caught, and it yields onLoad(null); any other
                    // exception ends the thread without calling onLoad.
                    onLoad.accept(null);
                }
            }// run
        }).start();
    }

    //
    public static View cachedView;
    // String resource ids naming system actions and components; methods here resolve them with
    // getString when they run, such as compPkgString with compTetherString in openWirelessSettings
    // and connActString in NetworkWatcher.
    public static int tetherEnableApString = R.string.rf_tether_old_enableAP;
    public static int tetherWifiConfString = R.string.rf_tether_old_wifiConf;
    public static int tetherApStateString = R.string.rf_tether_old_apState;
    public static int tetherWifiConfProfileString = R.string.rf_tether_old_wifiConfProfile;
    public static int tetherOreoType1String = R.string.rf_tetherOreoHotspot_type1;
    public static int tetherOreoType2String = R.string.rf_tetherOreoHotspot_type2;
    public static int tetherOreoDx2SourceString = R.string.rf_tetherOreoHotspot_dx2Source;
    public static int tetherOreoDx1NameString = R.string.rf_tetherOreoHotspot_dx1Name;
    public static int tetherOreoCacheNameString = R.string.rf_tetherOreoHotspot_cacheName;
    public static int tetherOreoStartString = R.string.rf_tetherOreoHotspot_start;
    public static int tetherOreoStopString = R.string.rf_tetherOreoHotspot_stop;
    public static int connMbeString = R.string.rf_conn_mbe;
    public static int apStateChangedString = R.string.sys_apStateCg;
    public static int connActString = R.string.sys_connAct;
    public static int btStateChangedString = R.string.sys_btStChg;
    public static int btConnString = R.string.sys_btConn;
    public static int btDisconnString = R.string.sys_btDisconn;
    public static int btDisconnReqString = R.string.sys_btDisconnReq;
    public static int batteryChangedString = R.string.sys_batCg;
    public static int compPkgString = R.string.sys_comp_pkg;
    public static int compPhoneString = R.string.sys_comp_phone;
    public static int compDataUsageString = R.string.sys_comp_dataUsg;
    public static int compMobiNetString = R.string.sys_comp_mobiNet;
    public static int compBtString = R.string.sys_comp_bt;
    public static int compPowMngString = R.string.sys_comp_powMng;
    public static int compPowString = R.string.sys_comp_pow;
    public static int compTetherString = R.string.sys_comp_tthr;
    public static int compVvPowPkgString = R.string.sys_comp_vv_pow_pkg;
    public static int compVvPowPgeString = R.string.sys_comp_vv_pow_pge;

    public static Boolean getBluetoothState() // Null(error) Off On
    {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // null means the device has no Bluetooth adapter, as distinct from false for an adapter
        // that is switched off.
        if (btAdapter == null) return null;
        return btAdapter.isEnabled();
    }

    //
    public static String getShortName(Object clsOrObj)
    {
        // Works on toString(), so it accepts classes, objects and null.
        String[] arr = ("" + clsOrObj).split("\\.");
        // "pkg.Item@1a2b" becomes "Item(1a2b)"; a Class prints as "class pkg.Item" and becomes
        // "Item)", and null becomes "null)".
        return arr.length == 0? "" + clsOrObj: arr[arr.length - 1].replace("@", "(") + ")";
    }

    //
    public static AlertDialog showCustomDialog(Context app, Integer iconId, String title, CharSequence message, View view, Integer overlayWindowType, String negBtnLabel, DialogInterface.OnClickListener negBtnListener, String posBtnLabel, DialogInterface.OnClickListener posBtnListener)
    {
        // A null or 0 iconId falls back to the launcher icon, and a falsy title falls back to the
        // app name.
        AlertDialog.Builder builder = new AlertDialog.Builder(app)
                .setIcon(isTruthy(iconId)? iconId: R.drawable.ic_launcher)
                .setTitle(!isTruthy(title)? app.getString(R.string.app_name): title);

        // message and view may be set together; the dialog shows both.
        if (message != null)
            builder.setMessage(message);

        if (view != null)
            builder.setView(view);

        // A button is added only when its listener is non-null; a falsy label falls back to Cancel
        // or OK.
        if (negBtnListener != null)
            builder.setNegativeButton(!isTruthy(negBtnLabel)? app.getString(R.string.btn_cancel): negBtnLabel, negBtnListener);

        if (posBtnListener != null)
            builder.setPositiveButton(!isTruthy(posBtnLabel)? app.getString(R.string.btn_ok): posBtnLabel, posBtnListener);

        // The dialog can be cancelled only when it has no buttons, so a dialog with buttons must
        // be closed with one of them.
        builder.setCancelable(negBtnListener == null && posBtnListener == null);
        final AlertDialog dialog = builder.create();

        // The window type must be set before show(); this parameter shadows the static
        // overlayWindowType field.
        if (overlayWindowType != null && dialog.getWindow() != null)
            dialog.getWindow().setType(overlayWindowType);

        // show() can fail, for example when the activity is finishing or overlay permission is
        // missing; the error is printed, and the dialog is still returned unshown.
        try {
            dialog.show();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    //
    public static AlertDialog showDefaultIconDialog(
            Context app, String title, CharSequence message, View view, Integer ovrlWinType,
            String negBtnLabel, DialogInterface.OnClickListener negBtnListener,
            String posBtnLabel, DialogInterface.OnClickListener posBtnListener)
    {
        // Always passes the launcher icon id.
        return showCustomDialog(app, R.drawable.ic_launcher, title, message, view, ovrlWinType, negBtnLabel, negBtnListener, posBtnLabel, posBtnListener);
    }

    //
    public static AlertDialog showMessageDialog(Context app, Integer iconId, String title, CharSequence message, View view, boolean ovrlWinType, String negBtnLabel, DialogInterface.OnClickListener negBtnListener)
    {
        // Same icon and title fallbacks as showCustomDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(app)
                .setIcon(isTruthy(iconId)? iconId: R.drawable.ic_launcher)
                .setTitle(!isTruthy(title)? app.getString(R.string.app_name): title);

        if (message != null) {
            builder.setMessage(message);
        }

        if (view != null) {
            builder.setView(view);
        }

        // The negative button appears only with a truthy label; the listener may be null, and a
        // tap then just closes the dialog; with the button, back and outside taps do not close it.
        if (isTruthy(negBtnLabel)) {
            builder.setNegativeButton(negBtnLabel, negBtnListener).setCancelable(false);
        }

        final AlertDialog dialog = builder.create();

        // When true, the dialog is shown as an overlay window whose type depends on the API level,
        // which needs overlay permission.
        if (ovrlWinType && dialog.getWindow() != null) {
            if (App.isApi26Plus)
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            else
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // Failures to show are printed, and the dialog is returned anyway.
        try {
            dialog.show();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    //
    public static AlertDialog showOkDialog(Context app, String title, CharSequence message, DialogInterface.OnClickListener okListener)
    {
        // The single OK button is the message dialog's negative button.
        return showOkDialogWithView(app, title, message, null, app.getString(R.string.btn_ok), okListener);
    }

    //
    public static AlertDialog showOkDialogWithView(Context app, String title, CharSequence message, View view, String okLabel, DialogInterface.OnClickListener okListener)
    {
        // Icon 0 is falsy, so the launcher icon is used, and the dialog is never an overlay.
        return showMessageDialog(app, 0, title, message, view, false, okLabel, okListener);
    }

    //
    public static AlertDialog showConfirmDialog(Context app, String title, CharSequence message, DialogInterface.OnClickListener cancel_listener, DialogInterface.OnClickListener ok_listener)
    {
        // Passes null listeners through, and showConfirmDialogWithView turns them into no-ops.
        return showConfirmDialogWithView(app, title, message, null, app.getString(R.string.btn_cancel), cancel_listener, app.getString(R.string.btn_ok), ok_listener);
    }

    //
    public static AlertDialog showConfirmDialogWithView(
            Context app, String title, CharSequence message, View view,
            String negBtnLabel, DialogInterface.OnClickListener negBtnListener,
            String posBtnLabel, DialogInterface.OnClickListener posBtnListener)
    {
        // A null listener is replaced with the no-op listener because showCustomDialog adds a
        // button only when its listener is non-null, so both buttons always appear and the dialog
        // cannot be cancelled.
        return showDefaultIconDialog(app, title, message, view, null, negBtnLabel,
                negBtnListener == null ? AppUtils.noOpClickListener : negBtnListener, posBtnLabel,
                posBtnListener == null ? AppUtils.noOpClickListener : posBtnListener);
    }

    //
    public static AlertDialog showEditTextDialog(
            Context ctx, Integer iconId,
            String title, String caption,
            EditText editText, String negBtnLabel, DialogInterface.OnClickListener negBtnListener,
            String posBtnLabel, DialogInterface.OnClickListener posBtnListener) {
        // Fills the dialog's view area, and the caption becomes the dialog message.
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return showCustomDialog(ctx, iconId, title, caption, editText, null, negBtnLabel, negBtnListener, posBtnLabel, posBtnListener);
    }

    //
    public static <M> AlertDialog showSingleChoiceDialog(Context ctx, String title, List<? extends Option> items, int which_selected, DialogInterface.OnClickListener clickListner) {
        // The cancel button gets a null listener, which only closes the dialog.
        return showSingleChoiceDialogWithCancel(ctx, title, items, which_selected, clickListner, null);
    }

    //
    public static <M> AlertDialog showSingleChoiceDialogWithCancel(Context ctx, String title, List<? extends Option> items, int which_selected, DialogInterface.OnClickListener clickListner, DialogInterface.OnClickListener negBtnListener)
    {
        // Labels are copied in list order, so the index given to the listener matches the item's
        // position in items.
        AlertDialog.Builder alertDialog_builder = new AlertDialog.Builder(ctx);

        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++)
            labels[i] = items.get(i).label;

        // An index at or past the end falls back to 0; a negative index is passed through, and -1
        // leaves no item checked.
        alertDialog_builder.setSingleChoiceItems(labels, which_selected >= items.size() ? 0 : which_selected, clickListner);
        // The Cancel button is always added, even with a null listener.
        alertDialog_builder.setNegativeButton(ctx.getString(R.string.btn_cancel), negBtnListener);

        // Without a truthy title the dialog has no title bar text.
        if (isTruthy(title))
            alertDialog_builder.setTitle(title);

        AlertDialog dialog = alertDialog_builder.create();

        try {
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    //
    public static class Option<T> {
        /**
         * label is what single-choice dialogs display, and value is the caller's payload.
         */
        public String label = "";
        public T value;
        public Option(String label, T value) {
            this.label = label;
            this.value = value;
        }
    }

    // runs r on the UI thread when fgThr is set (through tag when it is an Activity), otherwise
    // on the calling thread
    public static class DelayedAction
    {
        /**
         * The work happens in the constructor, so creating an instance runs or posts r at once.
         */
        public DelayedAction(boolean fgThr, Object tag, Runnable r)
        {
            // runOnUiThread runs r immediately when already on the UI thread, while the Handler
            // path always queues it for later.
            if (!fgThr)
                r.run();
            else if (tag instanceof Activity)
                ((Activity) tag).runOnUiThread(r);
            else
                new Handler(Looper.getMainLooper()).post(r);
        }
    }

    //
    public static void runDelayed(Object tag, boolean fgThr, int delay, Runnable r)
    {
        // A delay of zero or below runs or posts r at once through DelayedAction.
        if (delay <= 0) {
            new DelayedAction(fgThr, tag, r);
        }
        else {
            //
            final Object tag2 = tag;
            final boolean fgThr2 = fgThr;
            final Runnable r2 = r;

            // Each delayed call makes its own Timer; its task runs on the timer's thread, so with
            // fgThr false r runs there.
            new java.util.Timer().schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            new DelayedAction(fgThr2, tag2, r2);
                        }
                    },
                    delay
            );
        }
    }

    //
    public static boolean enableBluetooth() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return false;
        }
        if (btAdapter.isEnabled()) {
            return true;
        }
        // true means only that the enable request was accepted; the adapter turns on later,
        // asynchronously.
        return btAdapter.enable();
    }

    //
    public static View.OnTouchListener getTouchListener(final ThemeColor color)
    {
        // Every call creates a new listener.
        return new ThemeTouchListener(color);
    }

    // colours a TextView with the pressed shade while it is touched; the touch is not consumed
    public static class ThemeTouchListener implements View.OnTouchListener
    {
        public final ThemeColor color;

        public ThemeTouchListener(ThemeColor color) {
            this.color = color;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Views that are not TextViews are left unchanged.
            if (v instanceof TextView) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN)
                    ((TextView) v).setTextColor(color.pressedColor);
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    ((TextView) v).setTextColor(color.normalColor);
            }
            // Returning false leaves the touch unconsumed, so click listeners on the view still
            // fire.
            return false;
        }
    }

    //
    public static View.OnTouchListener getBlueTouchListener()
    {
        // Uses the BLUE pair of ThemeColor.
        return getTouchListener(ThemeColor.BLUE);
    }

    // returns null when there is no context or the base context could not be replaced
    public static Boolean setLocale(Context context, Locale locale) {
        if (context == null)
            return null;

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        // Below API 17 only the shared configuration's locale field is set.
        if (!App.isApi17Plus) {
            configuration.locale = locale;
        } else {
            configuration.setLocale(locale);

            try {
                // From API 17 the wrapper's base context is replaced by reflection with one built
                // for the new locale; a context that is not a ContextWrapper, or a failed
                // reflective access, returns null.
                Field mBase = ContextWrapper.class.getDeclaredField("mBase");
                mBase.setAccessible(true);
                mBase.set(context, context.createConfigurationContext(configuration));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Changes the configuration object obtained from the resources in place and pushes it
        // back, so later resource lookups on this context use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return Boolean.TRUE;
    }

    //
    public static Intent componentIntent(Context mContext, int packageRes, int classRes)
    {
        // Package and class names come from string resources, resolved with this context.
        String packageName = mContext.getString(packageRes);
        String className = mContext.getString(classRes);

        // An explicit MAIN intent; startActivity throws ActivityNotFoundException when the
        // component is missing, which callers catch to try the next option.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName(packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    //
    public static Intent appDetailsIntent() {
        // Opens the system details page for this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + App.packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    //
    public static int[] dateParts(long time)
    {
        Calendar cal = Calendar.getInstance();
        // Fields are read in the default time zone.
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTimeInMillis(time);

        // Returns year, month from 1 to 12 after the +1, day, hour from 0 to 23, minute and
        // second, in that order.
        return new int[] {
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
        };
    }

    //
    public enum ThemeColor {
        /**
         * Each constant pairs the normal text colour with the lighter shade shown while pressed.
         */
        RED(Color.RED, Color.rgb(240, 162, 154)),
        BLUE(Color.BLUE, Color.rgb(120, 162, 218)),
        BLUE2(Color.rgb(30, 150, 243), Color.rgb(189, 206, 228));

        public int normalColor;
        public int pressedColor;

        ThemeColor(int normalColor, int pressedColor) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
        }
    }

    //
    public static class TimerHolder
    {
        public Timer timer;

        public void cancelTimer()
        {
            // The field is cleared after cancelling, so a second call does nothing, and a new
            // timer can be assigned afterwards.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}

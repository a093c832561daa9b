/*
 * Runs the app's background work: each start of the service reconciles its broadcast receivers and
 * its ws connection with the current preferences, then acts on the extras of the intent that
 * started it. processStart always runs first. It registers or drops the AP-state, Bluetooth and
 * battery receivers, creates the ws connection when asked, and moves the service into or out of
 * the foreground. onStartCommand then picks one branch by extra. These branches turn the hotspot
 * on or off for boot, Bluetooth and battery triggers, start or finish a timed countdown, drive the
 * ws connection, restore Wi-Fi, run a fired schedule rule, or show a message. The static helpers
 * set and cancel AlarmManager alarms that call back into this service: request code 1 for schedule
 * rules and request code 2 for countdowns. State shared across these paths includes the static
 * receivers, App.timer, wsConnection and pendingTask.
 */
package com.renrono.hotspottethering;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import app.accessibility.AppUtils;
import app.accessibility.AdActivity;
import app.accessibility.BatteryReceiver;
import app.accessibility.BluetoothReceiver;
import app.accessibility.LogStore;
import app.accessibility.ApStatus;
import app.accessibility.NetworkHelper;
import app.accessibility.Prefs;
import app.accessibility.ScheduleRule;
import app.accessibility.ServiceCallback;
import app.accessibility.ServiceStartCallback;
import app.accessibility.WsEventHandler;

import c.b.a.a.d.n.m;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service {
    /**
     * Set at the end of every processStart pass. A start with no extras that comes within 350 ms
     * of that time is ignored.
     */
    public long lastStartTime;
    public static final String TAG = MainService.class.getSimpleName();
    /**
     * Assigned to this service in processStart, which onCreate calls, so later handlers and
     * callbacks can use it.
     */
    public Context context;
    /**
     * Created by processStart when an intent asks for ws or a ws preference is set. It is released
     * by the delayed stop check or by onDestroy.
     */
    public NetworkHelper.WsConnection wsConnection;
    /**
     * These receivers are static, so they outlive a single service instance. onDestroy unregisters
     * them but does not clear the references.
     */
    public static APStateReceiver apStateReceiver;
    public static BluetoothReceiver bluetoothReceiver;
    public static BatteryReceiver batteryReceiver;

    /** Work queued until the tethering connection is ready. */
    public static class DeferredTask {
        public final Runnable task;
        /**
         * Records when the task was built, in epoch milliseconds.
         */
        public final long createdAt = System.currentTimeMillis();

        public DeferredTask(Runnable task) {
            this.task = task;
        }
    }

    /**
     * Holds only one deferred task. Each new assignment replaces the previous one.
     */
    public DeferredTask pendingTask;
    public LogStore.SharingLogEntry countdownState;
    /**
     * Short tag that is passed to the log calls: "crt" from onCreate and "StCmd" from
     * onStartCommand.
     */
    public String lastEvent = "";

    public Timer stopTimer;
    /**
     * Cancels any earlier check, so only the latest call takes effect. Then it runs one check 1500
     * ms later on a Timer thread.
     */
    public void scheduleStopCheck() {
        if(stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        stopTimer = new Timer();
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The connection is released only when it is ready, not running, and none of the
                // four ws preferences is set. A connection that is still starting up is therefore
                // never released here.
                if(wsConnection != null && wsConnection.ready
                        && !wsConnection.isRunning() && !Prefs.isWsAp1() && !Prefs.isTWsAp1() && !Prefs.isWsWf1() && !Prefs.isTWsWf1()) {
                    wsConnection.release();
                    // Clearing the field lets the next processStart pass create a fresh connection
                    // if one is needed again.
                    wsConnection = null;
                }
            }
        }, 1500);
    }

    /**
     * Called from onCreate with null arguments and from onStartCommand with the start flags and
     * extras. Every branch below depends on the current preferences, so running this again
     * resynchronises the service.
     */
    public final void processStart(Integer flags, Bundle bdl) {
        // Only starts without extras are debounced. For example, onCreate at time 0 followed by a
        // null-extras start at 200 ms returns here, while a start at 400 ms runs in full.
        if(bdl == null) {
            if(System.currentTimeMillis() - lastStartTime < 350) {
                return;
            }
        }
        m.n(TAG, "ini", "bdl="+bdl);
        context = this;
        m.p(TAG, "init", "");

        // The AP-state receiver is kept only on API 26+ with the advanced feature expanded. In
        // every other case it is unregistered and its static reference is cleared.
        if(App.isApi26Plus && Prefs.isAdvancedFeatureExpanded()) {
            if(apStateReceiver==null)
                apStateReceiver = new APStateReceiver();
            // The registered flag records that registration was done, so later passes do not
            // register the same receiver again.
            if(!apStateReceiver.registered) {
                apStateReceiver.registered=true;
                Context context = this.context;
                IntentFilter filter = new IntentFilter();
                filter.addAction("oreoLOapStCg");
                filter.addAction(context.getString(AppUtils.apStateChangedString));
                registerReceiver(apStateReceiver, filter);
            }
        } else if(apStateReceiver!= null) {
            unregister(apStateReceiver);
            apStateReceiver.registered = false;
            apStateReceiver = null;
        }

        // The Bluetooth receiver is needed while any of the four Bluetooth-related preferences is
        // set.
        if(!(Prefs.isScheduleTurnOffBtActive(this)
                || Prefs.isT0Ap4BtDc(this)
                || Prefs.isTurnOnBtConnectActive(this)
                || Prefs.isT1Ap4BtC(this))) {
            // Only unregistered; the reference stays non-null. onStartCommand later checks that
            // reference before it handles Bluetooth events.
            if (bluetoothReceiver != null) unregister(bluetoothReceiver);
        } else {
            if(bluetoothReceiver==null) {
                bluetoothReceiver = new BluetoothReceiver();
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction(getString(AppUtils.btConnString));
            filter.addAction(getString(AppUtils.btDisconnString));
            filter.addAction(getString(AppUtils.btDisconnReqString));
            filter.addAction(getString(AppUtils.btStateChangedString));
            // Registration repeats on every pass while a feature is active, so the earlier one is
            // dropped first and the receiver keeps one filter. A failure to register is logged.
            unregister(bluetoothReceiver);
            try {
                registerReceiver(bluetoothReceiver, filter);
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        // Same pattern as Bluetooth: the battery receiver listens while any of the four low- or
        // high-battery triggers is set.
        if(!(Prefs.isScheduleTurnOffWhenLowBattery() || Prefs.isT0Ap4LBat()
                || Prefs.isScheduleTurnOnWhenHighBattery() || Prefs.isT1Ap4HBat())) {
            if(batteryReceiver!=null) unregister(batteryReceiver);
        } else {
            if(batteryReceiver==null) {
                batteryReceiver = new BatteryReceiver();
            }
            final IntentFilter filter = new IntentFilter();
            filter.addAction(getString(AppUtils.batteryChangedString));
            // Unregistering first keeps a repeated pass from stacking a second registration of the
            // same receiver.
            unregister(batteryReceiver);
            try {
                registerReceiver(batteryReceiver, filter);
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        // requestWs comes from this start's extras, and hasWs comes from stored preferences.
        // Either one is enough to create the connection.
        boolean requestWs = (bdl != null && (bdl.getBoolean("swh1ws")||bdl.getBoolean("conf1ws")));
        boolean hasWs = Prefs.isWsAp1() || Prefs.isTWsAp1() || Prefs.isWsWf1() || Prefs.isTWsWf1();
        // An existing connection is reused; a new one is built only when the field is null.
        if(wsConnection == null && (requestWs||hasWs)) {
            NetworkHelper helper = new NetworkHelper(this);
            // The new connection is also stored in WsConnection.lastCreated.
            wsConnection = NetworkHelper.WsConnection.lastCreated = NetworkHelper.WsConnection.start(this
                    , helper, new WsEventHandler(this, helper, 100, false));
        }

        residentReason = "doResident?";
        // A ws request in the extras keeps the service resident for this pass even if isResident
        // is false.
        boolean resident = isResident(context) || requestWs;
        m.l(TAG, lastEvent, residentReason + resident);
        // On API 26+ a resident service goes to the foreground with notification id 888 and also
        // starts WService. A non-resident service leaves the foreground and cancels all of this
        // app's notifications.
        if (App.isApi26Plus) {
            try {
                if (resident) {
                    startForeground(888
                            , App.buildNotification(this, 1088).notification);
                    startService(new Intent(this, WService.class));
                } else {
                    // onCreate passes null flags, so only onStartCommand's start flags are
                    // forwarded as stop flags. stopForeground(true) runs after this either way.
                    if (flags != null) {
                        try {
                            stopForeground(flags);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        stopForeground(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    View view = AppUtils.cachedView;
                    NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (nMgr != null)
                        nMgr.cancelAll();
                }
            } catch (Exception ex) {
                // Any failure while starting or stopping the foreground is logged together with
                // the current residency result.
                m.p(TAG, lastEvent, residentReason + isResident(context) + "; err:" + ex.getMessage());
            }
        } else {
            // Below API 26, the notification id comes from the built NotificationData. WService is
            // started only when a notification was actually built.
            final Runnable doStartForeground = new Runnable() {
                @Override
                public void run() {
                    App.NotificationData nf = App.buildNotification(MainService.this, 1088, wsConnection);
                    if (nf != null) {
                        try {
                            MainService.this.startForeground(nf.notificationId, nf.notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainService.this.startService(new Intent(MainService.this, WService.class));
                    }
                }
            };

            // Leaves the foreground, then builds the 1088 notification again without posting it as
            // a foreground one.
            Runnable doStopForeground = new Runnable() {
                @Override
                public void run() {
                    try {
                        MainService.this.stopForeground(true);
                    } catch (Exception e) { e.printStackTrace(); }
                    App.buildNotification(MainService.this, 1088);
                }
            };

            // Decision table: with no connection, stop. With a ready connection, start the
            // foreground while it runs and stop otherwise. With a connection that is not ready and
            // a start that has extras, defer. With a connection that is not ready and no extras,
            // nothing happens.
            if(wsConnection==null) {
                doStopForeground.run();
            }
            else if(wsConnection.ready) {
                if(wsConnection.isRunning()) {
                    m.n(TAG, "7-:ws1ing", "");
                    doStartForeground.run();
                } else
                    doStopForeground.run();
            }
            else if(bdl!=null) {
                String key;
                // Checks swh1ws, conf1ws and sc1ws in that order. The first true key is removed
                // from the same Bundle that onStartCommand reads next, so onStartCommand's
                // ws-start branch does not see that key again.
                if(requestWs||hasWs) {
                    if(bdl.getBoolean("swh1ws")) {
                        bdl.remove(key="swh1ws");
                    } else if(bdl.getBoolean("conf1ws")) {
                        bdl.remove(key="conf1ws");
                    } else if(bdl.getBoolean("sc1ws")) {
                        bdl.remove(key="sc1ws");
                    } else
                        key = null;
                    if(key==null)
                        doStopForeground.run();
                    else {
                        // The deferred task enters the foreground and starts the connection with
                        // the removed key, but only if the connection is not already running.
                        final String key2 =  key;
                        // Start once the connection becomes ready
                        pendingTask = new DeferredTask(new Runnable() {
                            @Override
                            public void run() {
                                doStartForeground.run();
                                if(!wsConnection.isRunning())
                                    wsConnection.startWith(key2);
                            }
                        });
                    }
                } else
                    doStopForeground.run();
            }
        }
        // Every pass ends by rearming the 1500 ms release check.
        scheduleStopCheck();
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * True when the hotspot is on or Wi-Fi is connected; either link counts as online.
     */
    public static boolean isOnline(MainService service) {
        return ApStatus.isApOn(App.hotspotManager.getApState())
                || AppUtils.isWifiConnected(service.context);
    }

    /**
     * Unchecks and saves the rule only when it is currently checked. The same reference is
     * returned, and it is null when the input was null.
     */
    public static ScheduleRule disableRule(MainService service, ScheduleRule rule) {
        if (rule != null && rule.tChecked) {
            rule.setChecked(false);
            Prefs.saveScheduleRule(rule);
        }
        return rule;
    }

    /**
     * This does nothing unless a countdown is stored (amount > 0). A logStatus of 0 cancels
     * silently. A positive status is logged, and it is also shown as a toast when the context is a
     * AdActivity.
     */
    public static void cancelCountdown(Context context, int logStatus) {
        LogStore.ScheduleLogEntry cd = Prefs.getScuCd0ApEx();
        if(cd.amount>0) {
            if(App.timer!=null) {
                // The in-process Timer is used for countdowns with less than 18 s left, so it is
                // cancelled together with the alarm.
                App.timer.cancel();
                App.timer = null;
            }
            final long mil = cd.amount;
            final int flags = AppUtils.buildFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = new Intent(context, MainService.class);
            intent.putExtra("cd20ApMS", mil);
            // Request code 2 and the MainService component must match the alarm set in
            // startCountdown. Extras play no part in PendingIntent matching.
            PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            if(logStatus>0) {
                LogStore.logScheduleEntry(context, cd, LogStore.cancelledStatus, logStatus);
                if (context instanceof AdActivity)
                    AppUtils.showShortToast((AdActivity)context, LogStore.extraMessage(context, logStatus));
            }
            // Clearing the stored entry makes the next call a no-op, because the amount is then no
            // longer positive.
            Prefs.setScuCd0ApEx(null);
        }
    }

    /**
     * Rebuilds the PendingIntent for the active rule with request code 1, as scheduleNextAlarm
     * does, so that AlarmManager.cancel matches the pending alarm. Returns the rule, or null when
     * no rule is active.
     */
    public static ScheduleRule cancelScheduleAlarm(Context context) {
        ScheduleRule rule = Prefs.getActiveAlarmRule(context);
        if(rule!=null) {
            final int flags = AppUtils.buildFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = new Intent(context, MainService.class);
            intent.putExtra("sclRId", rule.id);
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            // Stores -1 as the registered rule id. The key is spelled as scheduleNextAlarm writes
            // it.
            Prefs.putLong2("alarmRegisteredSchedlueRule", -1);
        }
        return rule;
    }

    /**
     * val is always Boolean true, so only the boolean branch runs and the intent carries key=true.
     */
    public static void startServiceWithFlag(Context context, String key) {
        final Object val = true;
        Intent intent = new Intent(context, MainService.class);
        if(val instanceof Integer) {
            intent.putExtra(key, (int) val);
        } else if (val instanceof Boolean) {
            intent.putExtra(key, (boolean) val);
        } else if (val instanceof Long) {
            intent.putExtra(key, (long) val);
        } else if (val instanceof Double) {
            intent.putExtra(key, (double) val);
        } else if (val instanceof Float) {
            intent.putExtra(key, (float) val);
        } else if (val instanceof String) {
            intent.putExtra(key, (String) val);
        }
        try {
            // The IllegalStateException that startService can throw when a background start is
            // refused is only printed.
            context.startService(intent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public static void startServiceIfNeeded(Context context, boolean isTg) {
        boolean tgActive = Prefs.isScuCd0Ap4Tg1() || Prefs.isTCd0Ap4Tg1();
        boolean scuActive = Prefs.isScuCd0Ap4Scu1() || Prefs.isTCd0Ap4Scu1();
        // Because of the trailing "&& isTg", a call with isTg false never starts the service. With
        // isTg true, it starts the service only when a toggle countdown preference is set.
        if ((isTg ? tgActive : scuActive) && isTg) {
            startServiceWithFlag(context, "cd20Ap4T");
        }
    }

    /**
     * Always cancels the current rule alarm first. Then it loads the stored rules if none were
     * passed, and arms one alarm for the rule that ScheduleRule.findLatest picks. When no rule is
     * found, no alarm remains and null is returned.
     */
    public static ScheduleRule scheduleNextAlarm(Context context, List<ScheduleRule> rules) {
        ScheduleRule alarmRule = null;
        cancelScheduleAlarm(context);
        if(rules==null || rules.size()==0)
            rules = Prefs.getScheduleRules(context);
        alarmRule = ScheduleRule.findLatest(rules);
        if(alarmRule!=null) {
            final long mil = alarmRule.getNextTrigger().getTimeInMillis();
            final int flags = AppUtils.buildFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = new Intent(context, MainService.class);
            intent.putExtra("sclRId", alarmRule.id);
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, intent, flags);
            // The rule id travels as the sclRId extra, and onStartCommand uses it to find the rule
            // when the alarm fires.
            AppUtils.setAlarm(context, mil, pendingIntent);
            Prefs.putLong2("alarmRegisteredSchedlueRule", alarmRule.id);
            m.p(TAG, "alarm4Schd", "r: " + alarmRule.toJson() + " @" + (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date(mil)));
        }
        return alarmRule;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() { 
        lastEvent = "crt";
        super.onCreate();
        maybeShowMessage();
        // The stored system hotspot value is cleared before the first processStart pass.
        Prefs.setSystemApHotspot(null);
        processStart(null, null);
    }

    /**
     * Passing null is allowed. The exception that unregisterReceiver throws for a receiver that is
     * not registered is caught and printed.
     */
    public final void unregister(BroadcastReceiver receiver) {
        if(receiver!=null)
            try {
                unregisterReceiver(receiver);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * The static receivers are unregistered here, but the references are kept. The AP state
     * receiver's flag is reset, so the next service registers it again. The ws connection and
     * the pending stop check end with the service.
     */
    @Override
    public void onDestroy() {
        // The AP-state receiver is unregistered only on API 26+, matching the only case in which
        // processStart registers it.
        if(App.isApi26Plus)
            unregister(apStateReceiver);
        if(apStateReceiver != null)
            apStateReceiver.registered = false;
        unregister(bluetoothReceiver);
        unregister(batteryReceiver);
        if(stopTimer != null)
            stopTimer.cancel();
        if(wsConnection != null)
            wsConnection.release();
        super.onDestroy();
    }

    /**
     * Used as the prefix of the residency log messages in processStart.
     */
    public String residentReason = "";

    /** The service and rule that ServiceStartCallback acts on after a restart cycle. */
    public static class Holder {
        public final MainService service;
        public final ScheduleRule rule;

        public Holder(MainService service, ScheduleRule rule) {
            this.service = service;
            this.rule = rule;
        }
    }

    // Clears the one-shot trigger that belongs to the given event.
    public final String applyEvent(String event) {
        // Each one-shot trigger preference is cleared only when it is currently set and the event
        // name matches it. An unknown event changes nothing, and the event is returned unchanged.
        if("_1@BatH".equals(event) && Prefs.isT1Ap4HBat())
            Prefs.setT1Ap4HBat(false);
        else if("_0@BatL".equals(event) && Prefs.isT0Ap4LBat())
            Prefs.setT0Ap4LBat(false);
        else if("_1@BTCn".equals(event) && Prefs.isT1Ap4BtC(context))
            Prefs.setT1Ap4BtC(false);
        else if("_0@BTDc".equals(event) && Prefs.isT0Ap4BtDc(context))
            Prefs.setT0Ap4BtDc(false);
        return event;
    }

    /**
     * Time of the last progress message that was shown, used by maybeShowMessage as a throttle.
     */
    public long lastMessageTime;
    /**
     * The minute count comes from preferences, with a default of 30. The end time is now plus
     * minutes × 60,000 ms. For example, 30 minutes puts the end 1,800,000 ms ahead. The entry is
     * copied through its JSON form before it is adjusted, and the copy is what gets saved.
     */
    public final void startCountdown(Context context, boolean byToggle) {
        cancelCountdown(this, 0);
        int minutes = (byToggle?Prefs.getInt("scuCD0ApM4Tg1", 30):Prefs.getInt("scuCD0ApM4scu1", 30));
        LogStore.ScheduleLogEntry cd = new LogStore.ScheduleLogEntry(byToggle, minutes);
        cd.amount = System.currentTimeMillis()+(minutes * 60 * 1000);
        final LogStore.ScheduleLogEntry copy = new LogStore.ScheduleLogEntry(cd.toJson());
        // When the computed end already lies in the past, the amount is set to 0 and the
        // alarm-rule adjustment is skipped.
        if(copy.amount < System.currentTimeMillis()) {
            copy.amount = 0;
        } else {
            ScheduleRule startRule = Prefs.getActiveAlarmRule(context);
            long alarmTime;
            // alarmTime is 0 when no schedule rule is active. The fromAp checks below then see a
            // huge negative gap and leave the end unchanged.
            alarmTime = (startRule!=null && startRule.getNextTrigger()!=null?startRule.getNextTrigger().getTimeInMillis():0);
            // Fewer than 18,000 ms remaining selects the in-process 1-second Timer. Anything
            // longer uses an AlarmManager alarm.
            copy.enabled = (copy.amount - System.currentTimeMillis() < 18000);

            // Keep the countdown's end away from a pending schedule alarm.
            final int delayToStop = 20000;
            if(copy.enabled) {
                // Timer path: an end within 20,000 ms of the alarm is moved to exactly 20,000 ms
                // away, on the same side. For example, alarm at T with end at T−5,000 gives
                // fromAp=5,000, so the end becomes T−20,000.
                long fromAp = alarmTime - copy.amount;
                if(fromAp>=0 && fromAp<delayToStop)
                    copy.amount = alarmTime-delayToStop;
                else if(fromAp<0 && -fromAp<delayToStop)
                    copy.amount = alarmTime+delayToStop;
            } else {
                // Alarm path: the margin is 60,500 ms. For example, with the alarm at T and the
                // end at T+30,000, fromAp is −30,000, so the end moves to T+60,500.
                long fromAp = alarmTime - copy.amount;
                if(fromAp>=0 && fromAp<delayToStop+40500)
                    copy.amount = alarmTime-(delayToStop+40500);
                else if(fromAp<0 && -fromAp<delayToStop+40500)
                    copy.amount = alarmTime+(delayToStop+40500);
            }
        }
        if(copy.enabled) {
            // Polls every second starting immediately. finishSchedule runs on the first tick after
            // the end time has passed.
            App.timer = new Timer();
            App.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() > copy.amount) {
                        finishSchedule(App.hotspotManager.getApState());
                        // finishSchedule may already have cancelled and cleared App.timer.
                        if (App.timer != null) {
                            App.timer.cancel();
                            App.timer = null;
                        }
                    }
                }
            }, 0, 1000);
        } else {
            // Request code 2 with the cd20ApMS extra. cancelCountdown rebuilds the same
            // PendingIntent, and onStartCommand treats a positive cd20ApMS as the countdown's end.
            final long endMil = copy.amount;
            final int flags = AppUtils.buildFlags(PendingIntent.FLAG_UPDATE_CURRENT);
            Intent intent = new Intent(context, MainService.class);
            intent.putExtra("cd20ApMS", endMil);
            PendingIntent pendingIntent = PendingIntent.getService(context, 2, intent, flags);
            AppUtils.setAlarm(this, copy.amount, pendingIntent);
        }
        // The adjusted copy is saved, and the log reads the entry back from preferences.
        Prefs.setScuCd0ApEx(copy);
        LogStore.logScheduleEntry(context, Prefs.getScuCd0ApEx(), LogStore.startedStatus, 0);
        m.p(TAG, "setCD20", "cd: " + copy.toJson());
    }

    /**
     * If the history flag is set, the history activity opens. FLAG_ACTIVITY_NEW_TASK is required
     * when starting an activity from a service context. Otherwise, on an unpaid build, each call
     * lowers the stepper counter by one and sets the flag once it reaches 0 or below. For example,
     * counter 1 becomes 0 and sets the flag, so the next call opens the history.
     */
    public void showHistory(boolean forUser) {
        if(forUser) {
            maybeShowMessage();
        }
        if(Prefs.getInt("showScheduleHistoryOnActing", 0)>0) {
            Intent intent = new Intent(context, ScheduleHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("btom", true);
            context.startActivity(intent);
        } else if(!App.isPaidVersion()) {
            int oldValue = Prefs.getStepperCounter() - 1;
            Prefs.setStepperCounter(oldValue);
            boolean canShow = oldValue <= 0;
            Prefs.putInt2("showScheduleHistoryOnActing", (canShow?1:0));
        }
    }

    public final void handleTurnOffEvent(final String event) {
        showHistory(/*forUser**/true);
        LogStore.logEntry(context, event, null, LogStore.startedStatus, null);
        // When the hotspot is already off, the event completes at once. Otherwise a state callback
        // is set up and a turn-off is requested. On success it clears the trigger, logs done and
        // restores Wi-Fi; any other resulting state is logged as a timeout.
        if(!ApStatus.isApOff(App.hotspotManager.getApState())) {
            new ApStatus.StateCallback() {
                @Override
                public boolean onApOff() {
                    MainService.this.applyEvent(event);
                    LogStore.logEntry(MainService.this.context, event, null, LogStore.doneStatus, null);
                    App.hotspotManager.restoreWifi();
                    return true;
                }

                @Override
                public void onStateChanged(int state, boolean timedOut) {
                    if(!ApStatus.isApOff(state))
                        LogStore.logEntry(MainService.this.context, event, null, LogStore.timeoutStatus, null);
                }
            };
            App.hotspotManager.turnOffAp();
        } else {
            applyEvent(event);
            LogStore.logEntry(context, event, null, LogStore.doneStatus, null);
        }
    }

    public final void handleTurnOnEvent(final String event, boolean forUser) {
        showHistory(forUser);
        LogStore.logEntry(context, event, null, LogStore.startedStatus, null);
        // The success work runs in onStateChanged, not in onApOn. It clears the trigger, logs done
        // and, when a scheduled countdown preference is set, starts that countdown.
        if(!ApStatus.isApOn(App.hotspotManager.getApState())) {
            new ApStatus.StateCallback() {
                @Override
                public void onStateChanged(int state, boolean timedOut) {
                    if(ApStatus.isApOn(state)) {
                        MainService.this.applyEvent(event);
                        LogStore.logEntry(MainService.this.context, event, null, LogStore.doneStatus, null);
                        if(Prefs.isScuCd0Ap4Scu1()||Prefs.isTCd0Ap4Scu1())
                            MainService.this.startCountdown(MainService.this.context, false);
                    }
                    else
                        LogStore.logEntry(MainService.this.context, event, null, LogStore.timeoutStatus, null);
                }

                @Override
                public boolean onApOn() {
                    return true;
                }
            };
            App.hotspotManager.turnOnAp();
        } else {
            applyEvent(event);
            LogStore.logEntry(context, event, null, LogStore.doneStatus, null);
            // The hotspot is already on, so any running countdown is cancelled with a log entry
            // and restarted from now.
            if(Prefs.isScuCd0Ap4Scu1()||Prefs.isTCd0Ap4Scu1()) {
                // Status 174 logs the cancellation and shows a toast. The cancelCountdown call
                // inside startCountdown is silent.
                cancelCountdown(this, 174);
                startCountdown(context, false);
            }
        }

    }

    public final void finishSchedule(int apState) {
        // Does nothing unless the hotspot is on and at least one countdown preference, toggle or
        // scheduled, is set.
        if(!ApStatus.isApOn(apState) || !(Prefs.isScuCd0Ap4Tg1()||Prefs.isTCd0Ap4Tg1()
                ||Prefs.isScuCd0Ap4Scu1()||Prefs.isTCd0Ap4Scu1()))
            return;
        showHistory(/*forUser**/true);
        // The entry is captured before cancelCountdown clears it below, so the callback can still
        // log it and read its kind.
        final LogStore.ScheduleLogEntry entry = Prefs.getScuCd0ApEx();
        LogStore.logScheduleEntry(context, entry, LogStore.processStatus, 0xA1);
        new ApStatus.StateCallback() {
            @Override
            public void onStateChanged(int state, boolean timedOut) {
                if (ApStatus.isApOff(state)) {
                    final Context context = MainService.this.context;
                    if (entry != null) {
                        // Once the hotspot is off, only the one-shot countdown preference that
                        // matches the entry's kind, "Sc" or "Tg", is cleared.
                        if ("Sc".equals(entry.kind) && Prefs.isTCd0Ap4Scu1())
                            Prefs.setTCd0Ap4Scu1(false);
                        else if ("Tg".equals(entry.kind) && Prefs.isTCd0Ap4Tg1())
                            Prefs.setTCd0Ap4Tg1(false);
                    }
                    LogStore.logScheduleEntry(context, entry, LogStore.doneStatus, 0);
                    App.hotspotManager.restoreWifi();
                } else if (timedOut)
                    LogStore.logScheduleEntry(MainService.this.context, entry, LogStore.timeoutStatus, 0);
            }

            @Override
            public boolean onApOff() {
                return true;
            }
        };
        App.hotspotManager.turnOffAp();
        // The stored countdown and its alarm are dropped right after the turn-off request, without
        // waiting for the result.
        MainService.cancelCountdown(this, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastEvent = "StCmd";

        // processStart runs first, so the receivers, context and ws connection reflect the current
        // preferences before any extra is handled. After that, at most one branch below runs,
        // chosen in the order written.
        Bundle bdl = intent==null?null:intent.getExtras();
        processStart(flags, bdl);
        int apState = App.hotspotManager.getApState();
        long ruleId = bdl==null?0:bdl.getLong("sclRId", 0);
        long countdownEnd = bdl==null?0:bdl.getLong("cd20ApMS", 0);
        if(bdl!=null) {
            // The boot turn-on is delayed by 30,000 ms on a new Timer, and it is not treated as a
            // user action.
            if(bdl.getBoolean("1a@b")) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handleTurnOnEvent("SCHEDULE_TURNON_ONBOOT", false);
                    }
                }, 30000);
            } else if (bdl.getBoolean("1a@btcn") && bluetoothReceiver != null) {
                // The Bluetooth events and the high-battery event are handled only while their
                // receiver reference exists. The low-battery event has no such check.
                handleTurnOnEvent("_1@BTCn", true);
            } else if (bdl.getBoolean("0a@btdc") && bluetoothReceiver != null) {
                handleTurnOffEvent("_0@BTDc");
            } else if (bdl.getBoolean("0a@lBat")) {
                handleTurnOffEvent("_0@BatL");
            } else if (bdl.getBoolean("1a@hBat") && batteryReceiver != null) {
                handleTurnOnEvent("_1@BatH", true);
            }
            else if(bdl.getBoolean("cd20Ap4T")) {
                // A toggle countdown starts only once the hotspot reports on, and only if a toggle
                // countdown preference is set.
                maybeShowMessage();
                if(Prefs.isScuCd0Ap4Tg1()||Prefs.isTCd0Ap4Tg1()) {
                    new ApStatus.StateCallback() {
                        @Override
                        public void onStateChanged(int state, boolean timedOut) {
                            if (ApStatus.isApOn(state)) {
                                MainService.this.startCountdown(MainService.this.context, true);
                            }
                        }

                        @Override
                        public boolean onApOn() {
                            return true;
                        }
                    };
                }
            } else if(countdownEnd>0) {
                // A positive cd20ApMS means the countdown alarm fired. finishSchedule turns the
                // hotspot off if it is on.
                finishSchedule(apState);
            } else if((bdl.getBoolean("swh1ws") || bdl.getBoolean("conf1ws"))) {
                if (wsConnection != null) {
                    maybeShowMessage();
                    String key = bdl.getBoolean("swh1ws")?"swh1ws":"conf1ws";
                    if(!wsConnection.ready)
                        pendingTask = new DeferredTask(new Runnable() {
                            @Override
                            public void run() {
                                wsConnection.startWith(key);
                            }
                        });
                    else if(!wsConnection.isRunning()) {
                        wsConnection.startWith(key);
                    }
                }
            } else if((bdl.getBoolean("swh0ws") || bdl.getBoolean("conf0ws"))) {
                // The reset and the stop event are sent only to a running connection.
                String key = bdl.getBoolean("swh0ws")?"swh0ws":"conf0ws";
                m.p(TAG, lastEvent, key);
                if (wsConnection != null && wsConnection.isRunning()) {
                    maybeShowMessage();
                    wsConnection.reset();
                    wsConnection.sendEvent(key);
                }
            } else if(bdl.getBoolean("chkEv0ws")) {
                // When the connection is running and neither the hotspot nor Wi-Fi is up, noNet0ws
                // is sent. If the connection is not ready, the check is stored as the pending
                // task.
                if (wsConnection != null) {
                    maybeShowMessage();
                    Runnable doCheck = new Runnable() {
                        @Override
                        public void run() {
                            if(wsConnection.isRunning()) {
                                if (!isOnline(MainService.this))
                                    wsConnection.sendEvent("noNet0ws");
                            }
                        }
                    };
                    if (wsConnection.ready) {
                        doCheck.run();
                    } else {
                        pendingTask = new DeferredTask(doCheck);
                    }
                }
            } else if(bdl.getBoolean("waitAP021WF")) {
                // Wi-Fi is restored once the hotspot reports off, but only when a preference asks
                // for Wi-Fi after the hotspot turns off.
                maybeShowMessage();
                if(Prefs.isScheduleTurnOnWifiWhenApOff() || Prefs.isT1Wf4Ap0()) {
                    new ApStatus.StateCallback() {
                        @Override
                        public void onStateChanged(int state, boolean timedOut) {
                            if(ApStatus.isApOff(state)) {
                                App.hotspotManager.restoreWifi();
                            }
                        }

                        @Override
                        public boolean onApOff() {
                            return true;
                        }
                    };
                }
            } else if (countdownEnd<=0 && ruleId>0) {
                // countdownEnd is always 0 or less here, because a positive value was handled above.
                List<ScheduleRule> rules = Prefs.getScheduleRules(context);
                ScheduleRule rule = ScheduleRule.findExisting(context, ruleId, rules);
                // The next alarm is armed before the fired rule is acted on, and it is armed even
                // when the fired id matches no stored rule.
                scheduleNextAlarm(context, rules);
                if(rule!=null) {
                    switch (rule.getAction().ordinal()) {
                        case 1:
                            // Turn the hotspot off
                            showHistory(/*forUser**/true);
                            LogStore.logScheduleRule(context, rule, LogStore.startedStatus, null);
                            if(ApStatus.isApOff(apState)) {
                                disableRule(this, rule);
                                LogStore.logScheduleRule(context, rule, LogStore.doneStatus, null);
                            } else {
                                new ApStatus.StateCallback() {
                                    @Override
                                    public boolean onApOff() {
                                        disableRule(MainService.this, rule);
                                        LogStore.logScheduleRule(MainService.this.context, rule, LogStore.doneStatus, null);
                                        App.hotspotManager.restoreWifi();
                                        return true;
                                    }

                                    @Override
                                    public void onStateChanged(int state, boolean timedOut) {
                                        if(!ApStatus.isApOff(state))
                                            LogStore.logScheduleRule(MainService.this.context, rule, LogStore.timeoutStatus, null);
                                    }
                                };
                                // For apState 10, 0 or 80 only the callback is set up and no
                                // turn-off request is sent.
                                if (!(apState == 10 || apState == 0 || apState == 80))
                                    App.hotspotManager.turnOffAp();
                            }
                            break;
                        case 0: {
                            // Turn the hotspot on
                            final Runnable onApOn = new Runnable() {
                                @Override
                                public void run() {
                                    disableRule(MainService.this, rule);
                                    LogStore.logScheduleRule(context, rule, LogStore.doneStatus, null);
                                }
                            };
                            final Runnable onFail = new Runnable() {
                                @Override
                                public void run() {
                                    LogStore.logScheduleRule(context, rule, LogStore.timeoutStatus, null);
                                }
                            };
                            showHistory(/*forUser**/true);
                            LogStore.logScheduleRule(context, rule, LogStore.startedStatus, null);
                            // Unlike case 1, this reads the current AP state instead of apState.
                            if(ApStatus.isApOn(App.hotspotManager.getApState())) {
                                disableRule(this, rule);
                                LogStore.logScheduleRule(context, rule, LogStore.doneStatus, null);
                                if(Prefs.isScuCd0Ap4Scu1()||Prefs.isTCd0Ap4Scu1()) {
                                    cancelCountdown(this, 174);
                                    startCountdown(context, false);
                                }
                            } else {
                                // ServiceCallback is given separate runnables for success and
                                // failure before the turn-on request is made.
                                new ServiceCallback(this, onApOn, onFail);
                                App.hotspotManager.turnOnAp();
                            }
                            break;
                        }
                        case 2: {
                            // Restart: the hotspot ends up on via ServiceStartCallback, after
                            // being turned off first when needed.
                            showHistory(/*forUser*/true);
                            LogStore.logScheduleRule(context, rule, LogStore.startedStatus, null);
                            final Holder holder = new Holder(this, rule);
                            // For apState 12, 2 or 80 only ServiceStartCallback is created, and no
                            // turn-on request is sent.
                            boolean isActing = apState == 12
                                    || apState == 2
                                    || apState == 80;
                            // Any running countdown is cancelled with a log entry and a toast
                            // before the restart begins.
                            cancelCountdown(this, 174);
                            if(isActing) {
                                new ServiceStartCallback(holder);
                            } else if(ApStatus.isApOff(apState)) {
                                new ServiceStartCallback(holder);
                                App.hotspotManager.turnOnAp();
                            } else {
                                new ApStatus.StateCallback() {
                                    @Override
                                    public void onStateChanged(int state, boolean timedOut) {
                                        if(ApStatus.isApOff(state)) {
                                            // A 500 ms pause separates the confirmed off state
                                            // from the new turn-on request.
                                            AppUtils.runDelayed(null, true, 500, new Runnable() {
                                                @Override
                                                public void run() {
                                                    new ServiceStartCallback(holder);
                                                    App.hotspotManager.turnOnAp();
                                                }
                                            });
                                        } else {
                                            LogStore.logScheduleRule(MainService.this.context, rule, LogStore.timeoutStatus, null);
                                        }
                                    }

                                    @Override
                                    public boolean onApOff() {
                                        return true;
                                    }
                                };
                                if (!(apState == 10 || apState == 0 || apState == 80))
                                    App.hotspotManager.turnOffAp();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else if(bdl.getString("msgM")!=null) {
                MessageActivity.IntentExtras info = new MessageActivity.IntentExtras(intent);
                m.p(MessageActivity.TAG, "show", "info="+info);
                // Type 0 shows an alert and type 10 a notice. Any other type is parsed and logged,
                // but nothing is shown.
                if(info.type == 0)
                    MessageActivity.showAlert(context
                            , null
                            , info.title
                            , info.message
                            , info.positiveButtonText
                            , info.negativeButtonText
                            , info.cancelable
                            , MessageActivity.pendingActions
                    );
                else if (info.type == 10)
                    MessageActivity.showNotice(context, null
                            , info.message
                    );
            }
        }
        // START_STICKY is returned only while the service is resident, so the system does not
        // restart a service that is not.
        if(!isResident(context))
            return START_NOT_STICKY;
        return START_STICKY;
    }

    public boolean isResident(Context context) {
        // On API 26+ the service is resident while any feature is active, while the permission is
        // granted with the advanced feature expanded, or while the notification option is on. On
        // every API level a feature check or a running ws connection also makes it resident.
        boolean byPermission = App.isApi26Plus && (App.hasAnyActiveFeature(context)
                || (App.isPermissionGranted(context) && Prefs.isAdvancedFeatureExpanded())
                || Prefs.isStep2TetherOnNotification());
        return
        byPermission
        || App.isAnyFeatureActive(context)
        || (wsConnection!=null&&wsConnection.isRunning());
    }

    public void maybeShowMessage() {
        long now = System.currentTimeMillis();
        // Shown at most once per 60,150 ms (50,000 + 10,150).
        if(now - lastMessageTime < 50000+10150)
            return;
        // The time is recorded only when the message is shown, so while the preference is off no
        // throttle window starts.
        if(Prefs.isWakeupRlEnabld()) {
            MessageActivity.showProgress(this, 250);
            lastMessageTime = now;
        }
    }
}

/*
 * Shows alert dialogs, long toasts and timed blank progress screens in a separate activity that
 * can be launched from any context. showAlert, showProgress and showNotice put the title, message,
 * button texts, cancelability and a type code into intent extras and pass the intent to launch.
 * onCreate reads the extras back and picks its branch by type. An alert's callbacks do not travel
 * in the intent but in the static pendingActions, which the dialog's listeners run and then clear.
 * onResume can wake the screen, depending on Prefs, and onPause starts a 3000 ms timer that
 * cancels a dialog that is still showing.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import app.accessibility.AppUtils;
import app.accessibility.BaseActivity2;
import app.accessibility.FinishActivityRunnable;
import app.accessibility.NoOpRunnable;
import app.accessibility.Prefs;
import c.b.a.a.d.n.m;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends BaseActivity2 {
    public static final String TAG = MessageActivity.class.getSimpleName();

    /**
     * Both locks are created lazily in onResume and set back to null there when the wake-up
     * preference is off. When screenWakeLock is acquired it turns the screen on.
     */
    public PowerManager.WakeLock partialWakeLock, screenWakeLock;
    public Timer timer;
    /**
     * Set only in the alert branch. It stays null for toast and progress screens, and the pause
     * timer checks for that.
     */
    public AlertDialog dialog;
    /** The pendingActions set this screen's dialog was shown for. */
    public AppUtils.TripleTask actions;

    /**
     * Callbacks of the latest alert, shared between showAlert and the activity that shows it.
     * first runs for the positive button, second for the negative one and third on cancel. Each
     * handler reads the current value when its event happens and sets it to null afterwards.
     */
    public static AppUtils.TripleTask pendingActions;

    /**
     * Reads the same keys with the same defaults as onCreate. showAlert never sets the type, so
     * alerts arrive as the default 0.
     */
    public static class IntentExtras {
        public static final String TITLE_KEY = "msgT";
        public static final String MESSAGE_KEY = "msgM";
        public static final String POSITIVE_BUTTON_KEY = "msgBO";
        public static final String NEGATIVE_BUTTON_KEY = "msgBC";
        public static final String CANCELABLE_KEY = "msgCC";
        public static final String TYPE_KEY = "msgTP";
        public static final String LEVEL_KEY = "lvT";
        private static final int TOAST = 10;
        private static final int PROGRESS = 88;

        public final int type, level;
        public final String title, message, positiveButtonText, negativeButtonText;
        public final boolean cancelable;

        public IntentExtras(final Intent intent) {
            this.type = intent.getIntExtra(TYPE_KEY, 0);
            title = intent.getStringExtra(TITLE_KEY);
            message = intent.getStringExtra(MESSAGE_KEY);
            positiveButtonText = intent.getStringExtra(POSITIVE_BUTTON_KEY);
            negativeButtonText = intent.getStringExtra(NEGATIVE_BUTTON_KEY);
            cancelable = intent.getBooleanExtra(CANCELABLE_KEY, false);
            level = intent.getIntExtra(LEVEL_KEY, 0);
        }
    }

    /**
     * Returns false without launching when there is no context, or when both title and message are
     * null. If no callbacks are given, no-op runnables are created only for the paths the dialog
     * will have. For example, positive text only with cancelable false gives (no-op, null, null).
     * A dialog with no buttons is forced to be cancelable, so it can still be closed.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean showAlert
            (final Context srcCntxt, final Class<?> cls
                    , final String title, final String message
                    , final String positiveButtonText, final String negativeButtonText
                    , final boolean cancelable, final AppUtils.TripleTask onActionLis) {
        if (srcCntxt == null || (title == null && message == null)) return false;

        final boolean hasPositive = AppUtils.isTruthy(positiveButtonText)
                , hasNegative = AppUtils.isTruthy(negativeButtonText);

        final AppUtils.TripleTask finalOnActionLis = onActionLis == null
                ? new AppUtils.TripleTask
                (hasPositive ? new NoOpRunnable() : null
                        , hasNegative ? new NoOpRunnable() : null
                        , (!hasPositive && !hasNegative) || cancelable ? new NoOpRunnable() : null)
                : onActionLis;

        final Intent intent = new Intent(srcCntxt, cls == null ? MessageActivity.class : cls);
        if (title != null) intent.putExtra(IntentExtras.TITLE_KEY, title);
        if (message != null) intent.putExtra(IntentExtras.MESSAGE_KEY, message);
        if (hasPositive)
            intent.putExtra(IntentExtras.POSITIVE_BUTTON_KEY, positiveButtonText);
        if (hasNegative)
            intent.putExtra(IntentExtras.NEGATIVE_BUTTON_KEY, negativeButtonText);
        // Uses the same condition as the default third callback, so when defaults are used, every
        // dialog that can be cancelled has its cancel slot filled.
        intent.putExtra(IntentExtras.CANCELABLE_KEY
                , (!hasPositive && !hasNegative) || cancelable);

        // If an older alert is still pending, its negative action runs first, as if the user had
        // declined it. Only then does the new set take over the shared slot.
        final AppUtils.TripleTask prevOnActionLis = MessageActivity.pendingActions;
        if (prevOnActionLis != null) {
            if (prevOnActionLis.second != null) prevOnActionLis.second.run();
            MessageActivity.pendingActions = null;
        }
        MessageActivity.pendingActions = finalOnActionLis;
        return launch(srcCntxt, cls, intent);
    }

    /**
     * Shows a blank screen that finishes itself. level is clamped to 100..3000: 50 becomes 100,
     * 5000 becomes 3000 and 500 stays 500. onCreate passes it to AppUtils.runDelayed together with
     * a runnable that finishes the activity.
     */
    public static boolean showProgress(final Context srcCntxt, final int level) {
        final Intent intent = new Intent(srcCntxt, MessageActivity.class);
        intent.putExtra(IntentExtras.MESSAGE_KEY, " ");
        intent.putExtra(IntentExtras.LEVEL_KEY, level >= 100 ? Math.min(level, 3000) : 100);
        intent.putExtra(IntentExtras.TYPE_KEY, IntentExtras.PROGRESS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return launch(srcCntxt, null, intent);
    }

    /**
     * A null message becomes an empty string so that the toast branch in onCreate, which needs a
     * non-null message, still runs.
     */
    public static boolean showNotice(final Context srcCntxt, final Class<? extends Context> cls
            , String msg) {
        if (msg == null) msg = "";

        final Intent intent = new Intent(srcCntxt, cls == null ? MessageActivity.class : cls);
        intent.putExtra(IntentExtras.MESSAGE_KEY, msg);
        intent.putExtra(IntentExtras.TYPE_KEY, IntentExtras.TOAST);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return launch(srcCntxt, cls, intent);
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is set because callers may pass a non-activity context, and Android
     * requires this flag for startActivity from such a context. setFlags replaces any flags set
     * earlier. A null cls or MessageActivity starts this activity, and MainService starts that
     * service. Any exception while starting is printed and turns into false.
     */
    public static boolean launch(final Context srcCntxt, final Class<?> cls, final Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final boolean isOtherTarget = cls != null && cls != MessageActivity.class;
        try {
            if (isOtherTarget) {
                if (cls == MainService.class) {
                    srcCntxt.startService(intent);
                }
            } else {
                srcCntxt.startActivity(intent);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final int type = intent.getIntExtra(IntentExtras.TYPE_KEY, 0);
        final String msg = intent.getStringExtra(IntentExtras.MESSAGE_KEY);
        final String title = intent.getStringExtra(IntentExtras.TITLE_KEY);
        final String positiveButtonText = intent.getStringExtra(IntentExtras.POSITIVE_BUTTON_KEY);
        final String negativeButtonText = intent.getStringExtra(IntentExtras.NEGATIVE_BUTTON_KEY);
        final boolean cancelable = intent.getBooleanExtra(IntentExtras.CANCELABLE_KEY, false);
        final int level = intent.getIntExtra(IntentExtras.LEVEL_KEY, 0);

        m.p(TAG, "onCreate", "type=" + type);

        // actions records which pendingActions set belongs to this screen, so the pause timer can
        // tell it apart from a newer one. The listeners themselves read the static set at the
        // moment of the click, not actions.
        if (type == 0) {
            actions = MessageActivity.pendingActions;
            // A listener is created only when its button text exists. Each handler runs its
            // callback, clears the shared set and finishes the activity. An exception in the
            // callback is printed and does not prevent the finish.
            final DialogInterface.OnClickListener negativeListener = negativeButtonText == null
                    ? null
                    : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    THREE_TASK:
                    {
                        final AppUtils.TripleTask onActionLis = MessageActivity.pendingActions;
                        if (onActionLis == null || onActionLis.second == null) break THREE_TASK;
                        try {
                            onActionLis.second.run();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }// THREE_TASK
                    MessageActivity.pendingActions = null;
                    MessageActivity.this.finish();
                }
            };
            final DialogInterface.OnClickListener positiveListener = positiveButtonText == null
                    ? null
                    : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    THREE_TASK:
                    {
                        final AppUtils.TripleTask onActionLis = MessageActivity.pendingActions;
                        if (onActionLis == null || onActionLis.first == null) break THREE_TASK;
                        try {
                            onActionLis.first.run();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }// THREE_TASK
                    MessageActivity.pendingActions = null;
                    MessageActivity.this.finish();
                }
            };
            dialog = AppUtils.showDefaultIconDialog(MessageActivity.this
                    , title, msg, null, null, negativeButtonText, negativeListener
                    , positiveButtonText, positiveListener);
            // Repeats showAlert's cancelable rule from the extras, so a dialog with no buttons can
            // always be cancelled. Only in that case does cancelling run the third callback.
            if ((positiveButtonText == null && negativeButtonText == null) || cancelable) {
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        THREE_TASK:
                        {
                            final AppUtils.TripleTask onActionLis = MessageActivity.pendingActions;
                            if (onActionLis == null || onActionLis.third == null) break THREE_TASK;
                            try {
                                onActionLis.third.run();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }// THREE_TASK
                        MessageActivity.pendingActions = null;
                        MessageActivity.this.finish();
                    }
                });
            }
        } else if (type == IntentExtras.TOAST && msg != null) {
            AppUtils.showLongToast(this, msg);
            finish();
        } else if (type == IntentExtras.PROGRESS) {
            // No dialog is created here, so dialog stays null and the pause timer does nothing for
            // this type.
            AppUtils.runDelayed(this, true, level, new FinishActivityRunnable(this));
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        {
            // Non-null only when onResume found the wake-up preference enabled. It is released
            // again in the next onResume, or in onDestroy when none follows.
            if (partialWakeLock != null) {
                partialWakeLock.acquire();
            }
        }// PARTIAL_WAKE_LOCK

        // If the dialog is still showing 3000 ms after leaving the foreground, it is dismissed and
        // handled as a cancel. onResume cancels this timer if the activity comes back first, and
        // onDestroy if it never does.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Toast and progress screens have no dialog. A dialog already closed by a button
                // has run its own callback.
                if (dialog == null || !dialog.isShowing()) return;
                dialog.dismiss();
                THREE_ACTS_LISTENER:
                {
                    // A newer alert's set is left to that alert; showAlert already declined this one.
                    final AppUtils.TripleTask onActionLis = MessageActivity.pendingActions;
                    if (onActionLis == null || onActionLis != actions || onActionLis.third == null) break THREE_ACTS_LISTENER;
                    try {
                        onActionLis.third.run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }// THREE_ACTS_LISTENER
                // The shared slot is cleared only while it still holds this screen's set. A newer
                // alert's set stays in place.
                if (MessageActivity.pendingActions == actions) MessageActivity.pendingActions = null;
                MessageActivity.this.finish();
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen lock is held for at most 60 000 ms per resume.
        final long scOnRlTime = 60000L;
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (partialWakeLock == null) {
            partialWakeLock = powerManager.newWakeLock
                    (PowerManager.PARTIAL_WAKE_LOCK, App.packageName + ":msg");
        }
        // Locks left from the last pause are released first, so each resume starts with neither
        // lock held.
        if (partialWakeLock.isHeld()) partialWakeLock.release();
        if (screenWakeLock == null) {
            screenWakeLock = powerManager.newWakeLock
                    (PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.FULL_WAKE_LOCK, App.packageName + ":msg");
        }
        if (screenWakeLock.isHeld()) screenWakeLock.release();
        // With the preference on, the window also shows over the lock screen, dismisses it and
        // keeps the screen on. With it off, both locks are dropped so that onPause acquires
        // nothing.
        if (Prefs.isWakeupRlEnabld()) {
            screenWakeLock.acquire(scOnRlTime);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            partialWakeLock = null;
            screenWakeLock = null;
        }
        // Returning within 3000 ms stops the pending auto-cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No onResume follows, so the lock and the timer of the last pause end here.
        if (partialWakeLock != null && partialWakeLock.isHeld()) partialWakeLock.release();
        if (timer != null) timer.cancel();
    }
}

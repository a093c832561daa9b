/*
 * An accessibility service that works the system Settings hotspot page from steps the user
 * recorded once. The static care holds the single run in progress: TutorHint.start begins a
 * recording and Trigger.perform begins a replay, and both then open the wireless settings.
 * onAccessibilityEvent feeds every event to that run. While recording, clicks and text changes
 * become StepBase entries until the hotspot is seen on, and then a dialog asks whether to keep
 * them. While replaying, next performs one step at a time and onClicked moves to the following
 * one. end clears care, broadcasts the result and starts OreoZPusher.
 */
package com.renrono.hotspottethering;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.accessibility.AccessibilityClickRunnable;
import app.accessibility.ApStatus;
import app.accessibility.AppUtils;
import app.accessibility.CallbackRunner;
import app.accessibility.ConfirmDialogRunnable;
import app.accessibility.DeferredRunnable;
import app.accessibility.GestureTapRunnable;
import app.accessibility.PanelToggleRunnable;
import app.accessibility.Prefs;
import app.accessibility.WifiProfile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Works the Settings hotspot page for the user (Oreo and later, where apps cannot switch the
 * system hotspot themselves). tutorHintButton records the taps the user makes there once;
 * assignButton replays them (Prefs.getOreoTutorials), typing the active profile into the fields
 * recorded as name and password. Each run ends with the "oab" broadcast, extra "ok".
 */
public class OreoAccessor extends AccessibilityService {
    public static final String TAG = "OAcs";

    /** The connected service, null while it is off. */
    public static OreoAccessor running;
    /** The run in progress on the Settings page, null when none. */
    public static CareState care;

    /**
     * Main-thread handler. Delayed clicks and taps, the next step and the keep-steps dialog are
     * all posted here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public interface ActionCallback {
        /** kind 1 is a node click, 2 a gesture tap */
        boolean canClick(int kind);

        void onClicked(int kind, boolean ok);
    }

    /**
     * One recorded step: kind 1 clicks the node found by view id or text, 2 taps at (x, y), 3 types
     * the profile's name ("S") or password ("P") into the node found by view id.
     */
    public static class StepBase {
        public final int kind;
        public final String viewId, text;
        public final float x, y;

        public StepBase(int kind, String viewId, String text, float x, float y) {
            this.kind = kind;
            this.viewId = viewId;
            this.text = text;
            this.x = x;
            this.y = y;
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                // buildStep reads back the same keys "k", "v", "t", "x" and "y", so the two must
                // change together or saved steps stop loading.
                o.put("k", kind).put("v", viewId).put("t", text).put("x", x).put("y", y);
            } catch (JSONException ignore) {
            }
            return o;
        }

        /** The first node under root (itself included) with this step's view id, else its text. */
        public AccessibilityNodeInfo find(AccessibilityNodeInfo node) {
            if (node == null) return null;
            // The label is the visible text, else the content description, so an icon-only control
            // that has a description can still be matched by text.
            CharSequence label = node.getText() != null ? node.getText() : node.getContentDescription();
            // A non-empty view id decides on its own and the text is then ignored. Only steps
            // recorded without an id compare the label, exactly and with case.
            if (viewId.length() > 0 ? viewId.equals(node.getViewIdResourceName())
                    : label != null && text.equals(label.toString())) {
                return node;
            }
            // The search is depth-first in child order, so when ids repeat, the first node in tree
            // order wins.
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo found = find(node.getChild(i));
                if (found != null) return found;
            }
            return null;
        }
    }

    public static StepBase buildStep(JSONObject o) {
        if (o == null) return null;
        // Missing keys fall back to kind 1, an empty id and text, and the point (0, 0).
        return new StepBase(o.optInt("k", 1), o.optString("v", ""), o.optString("t", ""),
                (float) o.optDouble("x", 0), (float) o.optDouble("y", 0));
    }

    /** Gets "oab"; MainActivity's HotspotReceiver acts on it until stopped. */
    public static abstract class OabReceiver extends BroadcastReceiver {
        public boolean stopped;
    }

    /** A run: recording the user's steps, or replaying them one per window change. */
    public static class CareState implements ActionCallback {
        public final boolean recording;
        public final List<StepBase> steps;
        /**
         * Position of the next step to replay; onClicked advances it only after a step succeeded.
         */
        public int index;
        /**
         * Start of the current step's 15 s window, set when the run is created and again by
         * markStart.
         */
        public long startTime;
        /**
         * In a replay, true while a step's action is pending, so the events that arrive meanwhile
         * do not start the same step again. In a recording, it marks that the keep-steps dialog
         * has been asked.
         */
        public boolean busy;

        public CareState(boolean recording, List<StepBase> steps) {
            this.recording = recording;
            this.steps = steps;
            markStart();
        }

        public void markStart() {
            startTime = System.currentTimeMillis();
            busy = false;
        }

        @Override
        public boolean canClick(int kind) {
            // True only while this run is the current one. A run that was ended, or replaced by a
            // newer one, answers false.
            return care == this;
        }

        @Override
        public void onClicked(int kind, boolean ok) {
            // A failed step ends the whole run as failed. When index reaches the step count, for
            // example 3 of 3, the run ends as done. Otherwise the next step is posted on the
            // service's handler.
            if (!ok) {
                end(false);
            } else if (++index >= steps.size()) {
                end(true);
            } else if (running != null) {
                running.handler.post(new DeferredRunnable(running, new CallbackRunner(this)));
            }
        }

        /** Takes the next step when its node is on the page; gives up after 15 s on one step. */
        public void next(OreoAccessor service) {
            // Window events come many times per step, so busy keeps a second attempt from starting
            // while one is pending.
            if (busy || index >= steps.size()) return;
            // The 15 s are counted from startTime, so a step whose node never appears fails the
            // run instead of waiting without end.
            if (System.currentTimeMillis() - startTime > 15000) {
                end(false);
                return;
            }
            StepBase step = steps.get(index);
            // A tap step needs no node and is always taken, 300 ms later, at the recorded screen
            // point.
            if (step.kind == 2) {
                busy = true;
                service.handler.postDelayed(new GestureTapRunnable(service, this, step.x, step.y), 300);
                return;
            }
            AccessibilityNodeInfo node = step.find(service.getRootInActiveWindow());
            // The node is not on the page yet, so the next window event tries again.
            if (node == null) return;
            busy = true;
            if (step.kind == 3) {
                // The name and password come from the active profile at replay time, since the
                // recording only stored "S" or "P". With no active profile, the field is set to
                // empty text.
                WifiProfile profile = WifiProfile.findByKey(Prefs.getActHsId());
                Bundle args = new Bundle();
                args.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                        profile == null ? "" : "P".equals(step.text) ? profile.password : profile.name);
                // The text is set at once with no delay, and its success goes straight to
                // onClicked, like a finished click.
                onClicked(3, node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args));
            } else {
                // The click waits 300 ms after the node was found.
                service.handler.postDelayed(new AccessibilityClickRunnable(service, this, node), 300);
            }
        }

        /** Ends the run: the app comes back to the front and "oab" tells how it went. */
        public void end(boolean ok) {
            // Stops a run from ending twice, for example when wakeupButton and the keep-steps
            // dialog both end it. Only the first call clears care and broadcasts.
            if (care != this) return;
            care = null;
            c.b.a.a.d.n.m.n(TAG, "end", "recording?" + recording + ", ok?" + ok);
            // The broadcast goes out even when the service is gone; only bringing OreoZPusher
            // forward needs a connected service.
            Context app = App.hotspotManager.context;
            app.sendBroadcast(new Intent("oab").putExtra("ok", ok));
            if (running != null) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an activity.
                app.startActivity(new Intent(app, OreoZPusher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /** assignButton replays the recorded steps; wakeupButton ends a run the user came back from. */
    public static class Trigger {
        public final boolean wakeup;

        public Trigger(boolean wakeup) {
            this.wakeup = wakeup;
        }

        public void perform(Activity activity) {
            if (wakeup) {
                // Ends either kind of run as failed, so "oab" carries ok false for a replay and
                // for an unfinished recording alike.
                if (care != null) care.end(false);
                return;
            }
            List<StepBase> steps = Prefs.getOreoTutorials();
            // With nothing recorded, no run starts and Settings is not opened.
            if (steps.isEmpty()) return;
            // Replaces any run in progress, whose canClick then answers false.
            care = new CareState(false, steps);
            AppUtils.openWirelessSettings(activity);
        }
    }

    public static final Trigger assignButton = new Trigger(false), wakeupButton = new Trigger(true);

    /**
     * Records the user's taps on the Settings hotspot page; once the hotspot is on the service asks
     * whether to keep them as the steps.
     */
    public static class TutorHint {
        public void start(Activity activity) {
            // A fresh empty list; the stored steps stay as they are until the user agrees to keep
            // the new ones.
            care = new CareState(true, new ArrayList<StepBase>());
            AppUtils.showLongToast(activity, activity.getString(R.string.dlg_msg_need_accessibility_tutor_pre));
            AppUtils.openWirelessSettings(activity);
        }
    }

    public static final TutorHint tutorHintButton = new TutorHint();

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // running is how runs reach the handler, and end checks it to decide whether to bring the
        // app forward.
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) running = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Read once into a local, so the dialog's callbacks below act on this run even if care
        // changes later.
        final CareState run = care;
        if (run == null) return;
        // A replay tries its current step on every event, whatever the event's type.
        if (!run.recording) {
            run.next(this);
            return;
        }
        // busy marks a recording whose end is being asked
        if (!run.busy && ApStatus.isApOn(App.hotspotManager.getApState())) {
            run.busy = true;
            // Cancel ends the recording as failed and leaves the stored steps untouched.
            handler.post(new PanelToggleRunnable(this, new ConfirmDialogRunnable(this,
                    getString(R.string.dlg_title_hotspot_edit),
                    getString(R.string.dlg_msg_keep_steps_ask),
                    getString(R.string.complete), new Runnable() {
                        @Override
                        public void run() {
                            // The steps are saved before end clears care.
                            Prefs.setOreoTutorials(run.steps);
                            run.end(true);
                        }
                    }, getString(R.string.btn_cancel), new Runnable() {
                        @Override
                        public void run() {
                            run.end(false);
                        }
                    })));
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) return;
        // A node without an id gives "", and find then matches it by its label instead.
        String viewId = source.getViewIdResourceName() == null ? "" : source.getViewIdResourceName();
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            CharSequence text = source.getText() != null ? source.getText() : source.getContentDescription();
            Rect bounds = new Rect();
            source.getBoundsInScreen(bounds);
            // A click on a node with an id or a label becomes a node click, which replays wherever
            // the node sits. A node with neither can only be replayed as a tap at the center of
            // its bounds; bounds (100, 200)-(300, 260) give (200, 230).
            boolean named = viewId.length() > 0 || text != null;
            run.steps.add(new StepBase(named ? 1 : 2, viewId, text == null ? "" : "" + text,
                    bounds.exactCenterX(), bounds.exactCenterY()));
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED && viewId.length() > 0) {
            // The user types the anchor into the name field; a password field is the password.
            String text = event.isPassword() ? "P" : ("" + source.getText()).contains("\uD83D\uDC49") ? "S" : null;
            StepBase last = run.steps.isEmpty() ? null : run.steps.get(run.steps.size() - 1);
            // Typing fires one change per keystroke. Only the first change in a field adds a step;
            // later ones find the last step already typing into the same id.
            if (text != null && !(last != null && last.kind == 3 && last.viewId.equals(viewId))) {
                run.steps.add(new StepBase(3, viewId, text, 0, 0));
            }
        }
    }

    @Override
    public void onInterrupt() {
    }
}

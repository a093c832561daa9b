/*
 * Drives the FAQ list, the FAQ detail screen and MessageActivity under Robolectric and checks what
 * each one shows and starts. Screens are started by the app through intents, and each test takes
 * the next started intent from the shadow and builds that activity itself, because nothing
 * launches it automatically. MessageActivity keeps its pending actions in static state between
 * showAlert and the screen it starts, so each alert test calls showAlert first, then builds the
 * screen, then taps a button. Tests that depend on the app's own timers wait in real time through
 * MainServiceTest.until.
 */
package com.renrono.hotspottethering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.accessibility.AppUtils;
import app.accessibility.Prefs;

/** FAQ list and details, and the message screen MainService and ScheduleActivity start. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Question strings in list order: index i holds the question of the i-th list row, so Q[i]
     * pairs with ITEM[i].
     */
    static final int[] Q = {R.string.txt_faq_q1, R.string.txt_faq_q2, R.string.txt_faq_q3, R.string.txt_faq_q4,
            R.string.txt_faq_q5, R.string.txt_faq_q6, R.string.txt_faq_q7, R.string.txt_faq_q8, R.string.txt_faq_q9};
    static final int[] ITEM = {R.id.faqListItem1, R.id.faqListItem2, R.id.faqListItem3, R.id.faqListItem4,
            R.id.faqListItem5, R.id.faqListItem6, R.id.faqListItem7, R.id.faqListItem8, R.id.faqListItem9};

    /**
     * Runs the detail screen through setup, which takes it to resumed and visible, so its question
     * and answer views are filled before the test reads them.
     */
    static FAQDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(FAQDetailActivity.class, intent).setup().get();
    }

    @Test
    public void faqListOpensEachDetailWithQuestionAndAnswer() {
        FAQListActivity list = Robolectric.buildActivity(FAQListActivity.class).setup().get();
        // The detail intent carries a 1-based index, so row i = 0 must send idx 1 and show Q[0].
        for (int i = 0; i < 9; i++) {
            list.findViewById(ITEM[i]).performClick();
            Intent it = shadowOf(list).getNextStartedActivity();
            assertEquals(FAQDetailActivity.class.getName(), it.getComponent().getClassName());
            assertEquals(i + 1, it.getIntExtra("idx", 0));
            FAQDetailActivity d = detail(it);
            assertEquals(d.getString(Q[i]), d.questionView.getText().toString());
            assertTrue(d.answerView.getText().length() > 0);
        }
    }

    @Test
    public void faqDetailLinksAct() {
        FAQDetailActivity d = detail(new Intent(RuntimeEnvironment.getApplication(), FAQDetailActivity.class)
                .putExtra("idx", 81));
        // Collects every clickable span across the whole answer text; links[0] is the first span
        // in text order.
        ClickableSpan[] links = ((Spanned) d.answerView.getText()).getSpans(0, d.answerView.length(), ClickableSpan.class);
        // the permission link opens the write-settings grant screen
        links[0].onClick(d.answerView);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());
    }

    @Test
    public void messageAlertRunsTheChosenAction() {
        // Each action appends its own label, so the final list shows which actions ran and in what
        // order.
        final List<String> ran = new ArrayList<>();
        App app = (App) RuntimeEnvironment.getApplication();
        // The third task is null because this alert has only a positive and a negative button.
        AppUtils.TripleTask actions = new AppUtils.TripleTask(
                new Runnable() { public void run() { ran.add("yes"); } },
                new Runnable() { public void run() { ran.add("no"); } }, null);
        Prefs.putInt2("wkup@rl", 1);
        // showAlert returns true when it has started the message screen; the started intent is
        // read from the application's shadow on the next line.
        assertTrue(MessageActivity.showAlert(app, null, "Title", "Body", "Yes", "No", false, actions));
        Intent it = shadowOf(app).getNextStartedActivity();
        ActivityController<MessageActivity> ctl = Robolectric.buildActivity(MessageActivity.class, it).setup();
        MessageActivity act = ctl.get();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Body", shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen action runs from posted work, so the main looper must drain before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes]", ran.toString());
        assertTrue(act.isFinishing());
        // The static actions are cleared once used, so a later alert cannot run this alert's
        // tasks.
        assertEquals(null, MessageActivity.pendingActions);
        // the wake lock taken on the way out goes with the screen
        ctl.pause().stop().destroy();
        assertFalse(act.partialWakeLock.isHeld());
    }

    @Test
    public void anAlertShownOverAnotherKeepsItsActions() throws Exception {
        final List<String> ran = new ArrayList<>();
        App app = (App) RuntimeEnvironment.getApplication();
        // The first alert has only a negative action and the second only a positive one, so each
        // label shows which alert's task ran.
        MessageActivity.showAlert(app, null, "Title", "One", "Yes", "No", false, new AppUtils.TripleTask(
                null, new Runnable() { public void run() { ran.add("no 1"); } }, null));
        ActivityController<MessageActivity> first = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MessageActivity.showAlert(app, null, "Title", "Two", "Yes", null, false, new AppUtils.TripleTask(
                new Runnable() { public void run() { ran.add("yes 2"); } }, null, null));
        // Pausing the first screen stands for the second screen coming on top of it, which starts
        // the covered screen's give-up timer.
        first.pause();
        Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // the first screen gives up its dialog 3 s after it was covered
        MainServiceTest.until(first.get()::isFinishing);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "no 1" comes first because the first screen gave up before the second button was tapped;
        // the second showAlert did not overwrite the first alert's actions.
        assertEquals("[no 1, yes 2]", ran.toString());
    }

    @Test
    public void messageNoticeToastsAndProgressFinishesLater() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        MessageActivity.showNotice(app, null, "hello");
        MessageActivity act = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A notice shows as a toast and its screen finishes right away, within setup.
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        MessageActivity.showProgress(app, 100);
        act = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // A progress screen stays open at first; it finishes by its own timing, which until waits
        // for in real time.
        assertFalse(act.isFinishing());
        MainServiceTest.until(act::isFinishing);
        assertTrue(act.isFinishing());
    }
}

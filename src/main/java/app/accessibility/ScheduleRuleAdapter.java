/*
 * Adapter that lists schedule rules, with a placeholder rule appended to the given list so that
 * the last position shows a footer layout instead of a rule. Every other row is inflated fresh
 * with a checkbox, the rule's description and its action label. Ticking the box checks the rule's
 * validity and then, through the owning ScheduleActivity, either starts a try-or-buy flow or saves
 * the rule and reschedules the next alarm. After its first layout, a row taller than
 * heightThreshold grows the activity's list height once per position.
 */
package app.accessibility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainService;
import com.renrono.hotspottethering.R;
import com.renrono.hotspottethering.ScheduleActivity;
import com.renrono.hotspottethering.RuleActionListener;
import com.renrono.hotspottethering.RuleHeightListener;

import java.util.Iterator;
import java.util.List;

public class ScheduleRuleAdapter extends ArrayAdapter<ScheduleRule> {

    /**
     * When set, it must be a RuleHeightListener, because getView casts it to reach the owning
     * ScheduleActivity. Null skips all height changes.
     */
    public HeightListener heightListener;

    public int itemLayoutRes;
    public int footerLayoutRes;
    /**
     * Row height in pixels above which the list grows. It stays 0 unless a caller assigns it.
     */
    public int heightThreshold;
    /**
     * Same list that was handed to ArrayAdapter, so its last element is the footer placeholder.
     */
    public List<ScheduleRule> rules;

    /**
     * When set, it must be a RuleActionListener, since the checkbox handler casts it. With null, a
     * click changes the rule in memory but nothing is saved.
     */
    public ClickListener clickListener;

    public ScheduleRuleAdapter(Context context, int _itemLayoutRes, int _footerLayoutRes, List<ScheduleRule> _rules) {
        super(context, _itemLayoutRes, _rules);
        itemLayoutRes = _itemLayoutRes;
        footerLayoutRes = _footerLayoutRes;
        rules = _rules;
        // Changes the caller's list. The extra rule takes the last position, which getView draws
        // as the footer, so real rules sit at positions 0 to size-2.
        rules.add(new ScheduleRule(context));
    }

    //추상 이벤트리스너: 체크박스 클릭 이벤트 리스너
    public static abstract class ClickListener {
    }

    //추상 이벤트리스너: 규칙 아이템의 높이 산정 이벤트 리스너
    public static abstract class HeightListener {
    }

    //항목 뷰 생성
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Last position: a new LinearLayout with the footer layout inflated into it.
        if (position == rules.size()-1) {
            LinearLayout ruleFooter = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(footerLayoutRes, ruleFooter, true);
            return ruleFooter;
        }
        else {
            final ScheduleRule item = getItem(position);

            final LinearLayout layout = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(itemLayoutRes, layout, true);


            final CheckBox checkBox = layout.findViewById(R.id.scheduleRuleItemChk);

            checkBox.setChecked(item.isChecked());
            // The trial drawable marks a rule that is both checked and on trial.
            checkBox.setButtonDrawable((item.isChecked()  &&  item.isTChecked()) ? R.drawable.btn_checkbox_try : R.drawable.btn_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setChecked, because unchecking clears tChecked; isTryRelease
                    // needs to know whether the rule was on trial.
                    boolean tChk = item.isTChecked();
                    // An invalid rule, such as a passed ONCE rule, cannot be ticked, so the box is
                    // forced back off.
                    if (item.isValid()) {
                        item.setChecked(checkBox.isChecked());
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setButtonDrawable((item.isChecked()  &&  item.isTChecked()) ? R.drawable.btn_checkbox_try : R.drawable.btn_checkbox);

                    if (clickListener != null) {
                        boolean isTryRelease = (tChk  &&  !item.isChecked());
                        RuleActionListener listener = (RuleActionListener) clickListener;
                        ScheduleActivity activity = listener.owner;
                        // An invalid rule shows the expired dialog. A newly checked rule for which
                        // isRuleLimitReached returns false goes to the try-or-buy flow with a
                        // ScheduleRuleRunnable, then is unchecked and the list redrawn. In every
                        // other case the rule is saved.
                        if (!item.isValid()) {
                            AppUtils.showOkDialog(activity, activity.getString(R.string.dialog_title_schedule_ruleExpired),
                                    activity.getString(R.string.dlgMsg_scheduleEditor_check_oncePassed), null);
                        } else if (item.isChecked() && !ScheduleActivity.isRuleLimitReached(activity, -1L)) {
                            activity.getPurchaseHelper().showTryOrBuy(activity, new ScheduleRuleRunnable(listener, item));
                            item.setChecked(false);
                            activity.ruleAdapter.notifyDataSetChanged();
                        } else {
                            // Turning off a rule that was on trial tells the purchase helper that
                            // the trial was canceled, before saving.
                            if (isTryRelease) {
                                activity.getPurchaseHelper().onTrialCanceled(activity);
                            }
                            // A successful save reschedules the next alarm; a failed save is only
                            // logged.
                            if (Prefs.saveScheduleRule(item)) {
                                MainService.scheduleNextAlarm(activity, null);
                            } else {
                                LogStore.logMessage(activity, "_dev",
                                        "ScheduleActivity.onScheduleRuleItemChkBxClickListener/saveScheduleRule");
                            }
                        }
                    }
                }
            });
            //체크박스 레이아웃: 레이버튼 축소, 레이아웃이 같이 변함. 체크박스 버튼 초과 부분 클릭 -> 체크박스 버튼 클릭 이벤트 할당
            layout.findViewById(R.id.scheduleRuleItemChkLayer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wider layer passes its clicks to the box, so they toggle it and run the
                    // same handler.
                    checkBox.performClick();
                }
            });

            ((TextView)layout.findViewById(R.id.scheduleRuleItemExpressionTxt)).setText(Html.fromHtml(item.describe(true, true)));

            // Both this label and the description are parsed with Html.fromHtml, so any markup in
            // their strings is rendered.
            TextView itemAction = layout.findViewById(R.id.scheduleRuleItemActionTxt);
            ScheduleRule.RuleAction action = item.getAction();
            itemAction.setText(Html.fromHtml(getContext().getString(action.labelRes)));

            // This listener removes itself after the first layout pass of the row.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (heightListener != null) {
                        int layoutHeight = layout.getHeight();
                        // Only rows taller than heightThreshold grow the list, by the excess. For
                        // example, threshold 100 and a row of 140 add 40 px, kept in dp like listHeight.
                        if (layoutHeight > heightThreshold) {
                            int heightDiff = layout.getHeight() - heightThreshold;
                            // This cast needs heightListener to be a RuleHeightListener; its owner
                            // holds ruleIds, listHeight and the list view.
                            ScheduleActivity activity = ((RuleHeightListener) heightListener).owner;
                            // each position adds its extra height to the list only once
                            Iterator<Integer> iterator = activity.ruleIds.iterator();
                            while (iterator.hasNext()) {
                                if (position == iterator.next().intValue()) {
                                    return;
                                }
                            }
                            activity.ruleIds.add(Integer.valueOf(position));
                            // listHeight is in dp, so the pixel excess is divided by
                            // displayDensity and truncated: at density 2.0 an excess of 41 px adds
                            // 20. The new total is applied through setHeightByRatio.
                            AppUtils.setHeightByRatio(activity.ruleList, activity.listHeight += (int) (heightDiff / App.displayDensity));
                        }
                    }
                }
            });
            return layout;
        }
    }
}

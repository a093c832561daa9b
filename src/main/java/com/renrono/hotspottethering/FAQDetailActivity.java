/*
 * Shows one FAQ entry chosen by the int extra "idx", putting the question in questionView and the
 * answer in answerView. An answer is either a string rendered through Html.fromHtml at the end, or
 * text assembled by a TextBuilder on answerView with tappable links that open settings, the market
 * or web pages. Entries that fill answerView themselves leave builder.built true so the final Html
 * step is skipped. Unknown indexes fall back to caption, text and reward-hint extras. A banner ad
 * and scroll handling are set up last.
 */
package com.renrono.hotspottethering;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.AdHintController;
import app.accessibility.AdListenerStub;
import app.accessibility.AppUtils;
import app.accessibility.AdActivity;
import app.accessibility.Prefs;
import app.accessibility.BaseActivity2.TextBuilder;

public class FAQDetailActivity extends AdActivity {

    public TextView questionView;
    public TextView answerView;

    /**
     * Shared by the links in entries 81 and 99. If the app details screen cannot be started, it
     * opens the settings instead.
     */
    public final App.VoidCallback settingsAction = new App.VoidCallback() {
        @Override
        public void execute() {
            try {
                FAQDetailActivity.this.startActivity(AppUtils.appDetailsIntent());
            } catch (Exception e) {
                AppUtils.openSettings(FAQDetailActivity.this);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_detail);

        questionView = (TextView) findViewById(R.id.faq_q);
        answerView = (TextView) findViewById(R.id.faq_a);

        String question = "";
        String answer = "";
        
        // Passed twice as format arguments to the text of entry 83.
        String breakP = getString(R.string.breakP_txt);

        // After the switch, answerView gets the Html answer only while builder.built is still
        // false.
        TextBuilder builder = new TextBuilder(answerView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // getInt returns 0 when "idx" is missing, which leads to the default branch.
            int idx = extras.getInt("idx");

            switch (idx) {
                case 1:
                question= getString(R.string.txt_faq_q1);
                answer= getString(R.string.txt_faq_a1);
                break;
                case 2:
                question= getString(R.string.txt_faq_q2);
                answer= getString(R.string.txt_faq_a2);
                break;
                case 3:
                question= getString(R.string.txt_faq_q3);
                answer= getString(R.string.txt_faq_a3);
                break;
                case 4:{
                    question= getString(R.string.txt_faq_q4);
                    answer= getString(R.string.txt_faq_a4);
                    answer+= " ";
                    break;
                }
                case 5:
                question= getString(R.string.txt_faq_q5);
                answer= getString(R.string.txt_faq_a5);
                break;
                case 6:
                question= getString(R.string.txt_faq_q6);
                answer= getString(R.string.txt_faq_a6);
                break;
                case 7:
                question= getString(R.string.txt_faq_q7);
                answer= getString(R.string.txt_faq_a7);
                break;
                case 8: {
                    question= getString(R.string.txt_faq_q8);
                    builder.addResource(R.string.txt_faq_a8);
                    builder.addResource(R.string.txt_tap_here, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            AppUtils.openMarket(FAQDetailActivity.this, "com.google.zxing.client.android");
                        }
                    });
                    // The Oreo-specific sentence is appended only on API 26 and above.
                    builder.addText(getString(R.string.txt_faq_a8_append) + (App.isApi26Plus ? getString(R.string.txt_faq_a8_append_oreo) : ""));
                    builder.build();
                }
                break;
                case 9: {
                    question= getString(R.string.txt_faq_q9);
                    answerView.setText(R.string.txt_faq_a9);
                    // Set by hand because answerView is filled directly here. Otherwise the empty
                    // answer string would overwrite it after the switch.
                    builder.built = true;
                }
                break;
                case 81: { // advance guide
                    question = getString(R.string.txt_title_advance);

                    // The permission links are added only on API 23 and above. The rest of the
                    // guide follows for every level.
                    if (App.isApi23Plus) {
                        builder.addResource(R.string.content_advance_hint_permission_pre);
                        builder.addResource(R.string.content_advance_hint_permission_link, new App.VoidCallback() {
                            @Override
                            public void execute() {
                                // The link opens the write-settings grant screen, or the
                                // settings when that screen can't be opened.
                                if (!AppUtils.requestWriteSettings(FAQDetailActivity.this)) {
                                    AppUtils.openSettings(FAQDetailActivity.this);
                                }
                            }
                        });
                        builder.addResource(R.string.content_advance_hint_permission_append);
                        builder.addResource(R.string.content_advance_hint_permission_appendLink, settingsAction);
                        builder.addResource(R.string.content_advance_hint_permission_appendEnd);
                    }
                    builder.addResource(R.string.content_advance_hint_pre);

                    builder.addResource(R.string.txt_tap_here, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            Prefs.setWp2Km(-1);
                            App.applyPrimaryToggle(FAQDetailActivity.this);
                        }
                    });

                    // The text of answer a9 is inserted as the format argument of the closing
                    // paragraph.
                    builder.addText(getString(R.string.content_advance_hint_append_, getString(R.string.txt_faq_a9)));

                    builder.build();
                }
                break;
                // Leaves both question and answer empty, so both views show nothing.
                case 82:
                break;
                case 83: { // local wifi
                    question = getString(R.string.txt_title_local_hotspot);
                    answer = getString(R.string.hint_oreo_private_msg, breakP, breakP);
                }
                break;
                case 99: { // wake by external
                    question = getString(R.string.txt_faq_ex_wakeup_q);
                    builder.addResource(R.string.txt_faq_ex_wakeup_a_pre);
                    builder.addResource(R.string.txt_faq_ex_wakeup_a_link, settingsAction);
                    builder.addResource(R.string.txt_faq_ex_wakeup_a_append);
                    // An extra paragraph is added only on API 29 and above.
                    if (App.isApi29Plus) {
                        builder.addResource(R.string.txt_faq_ex_wakeup_a_append_lv29);
                    }
                    builder.addResource(R.string.txt_faq_ex_wakeup_a_append2);
                    builder.build();
                }
                break;
                case 88: { // oreo无障碍设置
                    question = getString(R.string.txt_faq_ex_oreoEdotor_q);

                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_pre);
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_prepreLink, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            AppUtils.openAccessibilitySettings(FAQDetailActivity.this);
                        }
                    });
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_prepreApend);
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_prelink, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            AppUtils.openMarket(FAQDetailActivity.this, getString(R.string.sys_comp_acc_pkg));
                        }
                    });
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_prelink_note);
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_link1, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            AppUtils.openUrl(FAQDetailActivity.this, getString(R.string.url_yt_hs_steps_tutor));
                        }
                    });
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_link1_note);
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_link2, new App.VoidCallback() {
                        @Override
                        public void execute() {
                            AppUtils.openUrl(FAQDetailActivity.this, getString(R.string.url_yt_hs_random_pw));
                        }
                    });
                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_link2_note);

                    builder.addResource(R.string.txt_faq_ex_oreoEdotor_a_append);
                    builder.build();
                }
                break;
                default:{
                    // Without a "cap" extra, the question view is hidden. Without "txt", the
                    // answer stays empty.
                    String bar = extras.getString("bar");
                    if (bar != null) {
                        setTitle(bar);
                    }
                    question= extras.getString("cap");
                    if (question == null) {
                        questionView.setVisibility(View.GONE);
                        question = "";
                    }
                    String text = extras.getString("txt");
                    if (text != null) {
                        answer = text;
                    }

                    // For the "rwSPt" function, a reward hint is shown in layer_reward when an ad
                    // manager exists. The listener is created once and then reused.
                    if ("rwSPt".equals(extras.getString("func"))) {
                        ViewGroup parent = (ViewGroup) findViewById(R.id.layer_reward);
                        if (getAdManager() != null) {
                            if (adEventListener == null) {
                                adEventListener = new AdHintController.PointsRewardHint(adManager, new AdListenerStub(this));
                            }
                            adManager.showRewardHint(parent, adEventListener);
                        }
                    }
                }
            }
        }

        
        questionView.setText(question);
        if (!builder.built) {
            answerView.setText(Html.fromHtml(answer));
        }
        
        ScrollView mainScrollView = (ScrollView) findViewById(R.id.faq_detail_scrollView1);

        //广告
        loadBanner((LinearLayout) findViewById(R.id.faq_detail_adLayer1), (LinearLayout)findViewById(R.id.faq_detail_adLayer2), mainScrollView);

        setupScroll(mainScrollView, findViewById(R.id.layer_content));
    }
}

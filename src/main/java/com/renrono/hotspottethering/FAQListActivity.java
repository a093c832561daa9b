/*
 * Shows the list of FAQ titles with a banner ad and scroll handling, and styles the items as blue
 * links. Tapping an item calls showDetail, which reads the item's tag as an integer index and
 * passes it to openFaq.
 */
package com.renrono.hotspottethering;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.accessibility.AdActivity;

/**
 * The FAQ list activity contains FAQ titles for user to choose tap to get the answer.
 */
public class FAQListActivity extends AdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_list);

        ScrollView mainScrollView = (ScrollView) findViewById(R.id.faq_list_scrollView1);

        //广告
        loadBanner((LinearLayout) findViewById(R.id.faq_list_adLayer1), (LinearLayout)findViewById(R.id.faq_list_adLayer2), mainScrollView);

        setupScroll(mainScrollView, findViewById(R.id.layer_content));
        applyBlueLinks(findViewById(R.id.faqListItem1), findViewById(R.id.faqListItem2), findViewById(R.id.faqListItem3),
                findViewById(R.id.faqListItem4), findViewById(R.id.faqListItem9),
                findViewById(R.id.faqListItem5), findViewById(R.id.faqListItem6), findViewById(R.id.faqListItem7),
                findViewById(R.id.faqListItem8));

    }

    public void showDetail(View v) {
        // Each item's tag must be an integer string, such as "9" giving openFaq(9). Any other tag
        // makes parseInt throw NumberFormatException.
        int idx = Integer.parseInt(v.getTag().toString());
        openFaq(idx);
    }
    
}

/*
 * Base activity that finishes right after creation whenever the subclass's shouldFinish returns
 * true; the parent's onCreate always runs before that check.
 */
package app.accessibility;

import android.annotation.SuppressLint;
import android.os.Bundle;

//액티비티 자동종료 따름
@SuppressLint("Registered")
public abstract class FinishingActivity extends AdActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldFinish()) {
            finish();
        }
    }

    //인터페이스
    public abstract boolean shouldFinish();


}

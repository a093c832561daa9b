/*
 * On each click, copies the show-password checkbox into the editor's flag and updates the password
 * field. A null transformation shows plain text, and a new PasswordTransformationMethod masks it
 * again.
 */
package app.accessibility;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class PasswordToggleListener implements View.OnClickListener {
    public final HotspotEditor owner;

    public PasswordToggleListener(final HotspotEditor editor) {
        this.owner = editor;
    }

    @Override
    public void onClick(final View view) {
        this.owner.showPasswordFlag = this.owner.showPasswordCheck.isChecked();
        this.owner.passwordInput.setTransformationMethod(this.owner.showPasswordFlag ? null : new PasswordTransformationMethod());
    }
}

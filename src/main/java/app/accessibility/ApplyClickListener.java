/*
 * Handles the hotspot editor's apply button. It copies the SSID and password from the inputs into
 * editor.currentConfig and checks them. If a check fails, an OK dialog shows the first failing
 * rule; otherwise the profile and the check-box choices are saved to Prefs and the settings are
 * applied. If the hotspot was on, applying is handed to a StartupTask after 50 ms; otherwise
 * editor.applySettings runs at once. The dialog is dismissed in both outcomes.
 */
package app.accessibility;

import android.view.View;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainActivity;
import com.renrono.hotspottethering.R;

import java.nio.charset.Charset;

public class ApplyClickListener implements View.OnClickListener {
	
	public final HotspotEditor editor;
	
	public ApplyClickListener(HotspotEditor editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
		// The SSID is trimmed, so a name made only of spaces becomes empty and fails the blank
		// check. The password is kept exactly as typed.
		editor.currentConfig.name = editor.ssidInput.getText().toString().trim();
		editor.currentConfig.password = editor.passwordInput.getText() + "";
		
		final String CHARSET_ASCII = "US-ASCII";
		String verifyMsg = "";
		
		// A profile with the same name only counts as a duplicate when sameKey reports false, so a
		// profile can be saved again under its own name.
		WifiProfile sameNameHotspot = WifiProfile.findByName(editor.currentConfig.name);

		// Checks run in order and only the first failing rule sets verifyMsg. The limits count
		// chars. The password rules apply only to types 0 and 1, so any other type accepts any
		// password.
		if (editor.currentConfig.name.length() == 0) {
			// SSID cannot be blank.
			verifyMsg = editor.context.getString(R.string.dlg_msg_ssid_empty);
			
		} else if (editor.currentConfig.name.length() > 32) {
			// SSID too long.
			verifyMsg = editor.context.getString(R.string.dlg_msg_ssid_too_long);
			
		} else if (sameNameHotspot != null
				&& !sameNameHotspot.sameKey(editor.currentConfig)) { // Duplicate SSID.
			verifyMsg = editor.context.getString(R.string.dlg_msg_ssid_exist);
			
		} else if (editor.currentConfig.type == 0 ||
				editor.currentConfig.type == 1) {
			// Check the password of the edited hotspot.
			if (editor.currentConfig.password.length() < 8) {
				// The password is too short.
				verifyMsg = editor.context.getString(R.string.dlg_msg_incorrect_password);
				
			} else if (editor.currentConfig.password.length() > 63) {
				// The password is too long.
				verifyMsg = editor.context.getString(R.string.dlg_msg_password_too_long);
				
			} else if (!Charset.forName(CHARSET_ASCII).newEncoder()
					.canEncode(editor.currentConfig.password)) {
				// The password contains invalid character.
				verifyMsg = editor.context.getString(R.string.dlg_msg_password_invalid);
			}
		}
		
		if (verifyMsg.length() != 0) {
			AppUtils.showOkDialog(editor.getActivity(),
					null,
					verifyMsg, new DialogConfirmListener(editor));
		} else {
			// The active hotspot id moves to this profile only when saveUpdated returns true.
			if (editor.currentConfig.saveUpdated()) {
				Prefs.setActHsId(editor.currentConfig.key);
			}
			// Each assignment stores the check-box state in the editor's flag and also writes it
			// to Prefs as 1 or 0.
			Prefs.putInt2("APEdtPswd1", (editor.showPasswordFlag = editor.showPasswordCheck.isChecked()) ? 1 : 0);
			Prefs.putInt2("AP1@EdtSav", (editor.turnOnAfterSaveFlag = editor.turnOnAfterSaveCheck.isChecked()) ? 1 : 0);
			Prefs.putInt2("ApAsSys@1", (editor.asDefaultFlag = editor.asDefaultCheck.isChecked()) ? 1 : 0);
			Prefs.setApEvrAssigned(true);
			
			// This is read after saving but before applying, so it holds the state that the new
			// settings must replace.
			boolean wasHotspotOn = ApStatus.isApState(App.hotspotManager.getApState());
			
			if (editor.mainActivityHost) {
				MainActivity activity = (MainActivity) editor.getActivity();
				// The active id is also set when the host's saved hotspot has key -101L, whatever
				// saveUpdated returned.
				if (activity.savedHotspot != null && activity.savedHotspot.key == -101L) {
					Prefs.setActHsId(editor.currentConfig.key);
					
					c.b.a.a.d.n.m.l(editor.TAG, "apply", "id=" + Prefs.getActHsId());
				}
				activity.refreshHotspotViews();
			}
			
			if (wasHotspotOn) { // If hotspot is turned on:
				AppUtils.showShortToast(editor.getActivity(), editor.getActivity().getString(
						editor.systemHotspotMode ?
								R.string.txt_toggle_status_disabling :
								R.string.txt_hsEditor_disabling_and_applying)
						);
				
				AppUtils.runDelayed(null, false, 50, new StartupTask(editor));
				
			} else {// If hotspot is NOT turned on:
				if (!editor.systemHotspotMode) {
					AppUtils.showShortToast(editor.getActivity(), editor.context.getString(R.string.txt_hsEditor_applying));
				}
				editor.applySettings();
			}
		}
		
		editor.dismissDialog(false);
	}
}

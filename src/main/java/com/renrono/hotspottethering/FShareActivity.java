/*
 * Drives the file-sharing screen. onResume connects a HotspotMonitor.HotspotSession whose
 * ServiceListener callbacks rewrite the hint, toggle button and QR layer, and most of them then
 * queue a delayed status recheck. onPause releases that session and nulls the field, so click
 * handlers that read service expect the activity to be resumed. Config checkboxes write either to
 * Prefs or to the WebDatabase settings row, and most refuse changes while the service runs. The
 * shared folder is picked through nested dialogs in browseFolder, which stores the path in the
 * session. The static helpers take the activity as an argument so the listener classes can call
 * them.
 */
package com.renrono.hotspottethering;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.accessibility.AdActivity;
import app.accessibility.ApStatus;
import app.accessibility.Prefs;
import app.accessibility.AppUtils;
import app.accessibility.FShareClickListener;
import app.accessibility.FShareStatusRunnable;
import app.accessibility.HotspotMonitor;
import app.accessibility.NameComparator;
import app.accessibility.QrBitmapCallback;
import app.accessibility.TimeSlotClickListener;
import app.accessibility.BaseActivity2;
import app.accessibility.WebDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FShareActivity extends AdActivity
{
	public final String logTag = FShareActivity.class.getSimpleName();

	public static final int defaultState = 0;

	//region static features
	public static void setHint(FShareActivity fShare, int textStringResId, int textColor, View.OnClickListener listener){
		// Sets the hint text and colour and clears any click listener, so hints set through here
		// are not tappable; showHint is the variant that attaches a listener.
		fShare.hintText.setText(textStringResId);
		fShare.hintText.setTextColor(textColor);
		fShare.hintText.setOnClickListener(null);
	}
	/**
	 * A green hint with no action when the AP is on; otherwise a blue hint whose tap is handled by
	 * FShareClickListener.
	 */
	public static void setApHint(FShareActivity fShare, boolean apIsOn){
		if(apIsOn)
		{
			fShare.showHint(
				R.string.fShare_hint_apOn, Color.parseColor("#00aa00"),
				null
			);
		}
		else{
			fShare.showHint(
				R.string.fShare_hint_tetheredAP, Color.BLUE,
				new FShareClickListener(fShare)
			);
		}
	}
	/**
	 * Returns to the idle look, with the QR layer hidden and the button offering to start; the
	 * hint is left to the caller.
	 */
	public static void resetServiceUi(FShareActivity fShare){
		fShare.qrCodeLayer.setVisibility(View.GONE);
		fShare.toggleButton.setText(R.string.fShare_btn_startService);
	}
	public static void showRunningUi(FShareActivity fShare){
		fShare.toggleButton.setText(R.string.fShare_btn_stopService);
		fShare.toggleButton.setVisibility(View.VISIBLE);
		fShare.qrCodeLayer.setVisibility(View.VISIBLE);

		// A QR image is requested only for a non-empty share address; the bitmap goes to
		// QrBitmapCallback, and its size comes from a dimension resource truncated to int pixels.
		if(fShare.service.getShareAddress().length()>0){
			AppUtils.generateQrCode(fShare.activityContext, fShare.service.getShareAddress(),
				R.drawable.ic_folder, (int) fShare.getResources().getDimension(R.dimen.code2DSize),
				new QrBitmapCallback(fShare)
			);
		}
	}

	/**
	 * Every listener state callback except onReady and onBusy ends here, posting
	 * FShareStatusRunnable 800 ms later.
	 */
	public static void scheduleRecheck(FShareActivity fShare){
		AppUtils.runDelayed(fShare, true, 800, new FShareStatusRunnable(fShare));
	}

	public static boolean checkStoragePermission(final AdActivity activity, App.Callback<Boolean> callback)
	{
		// Outcomes: on API 26+ without both write-settings permission and the expanded advanced
		// section, the user is sent to MainActivity with an explanation and true is returned; a
		// missing storage permission returns false; a refused battery exemption returns false;
		// otherwise this screen is opened.
		if(App.isApi26Plus && !(App.PermissionGroup.canWriteSettings(activity) && Prefs.isAdvancedFeatureExpanded()))
		{
			activity.startWithAlert(MainActivity.class,
					activity.getString(R.string.fShare_title),
					activity.getString(R.string.fShare_dlgMsg_askOreoExpandAdvance))
			;
			return true;
		}
		else if(!activity.checkPermission(App.PermissionGroup.EXT_STORAGE))
			return false;

		if(!App.PermissionGroup.requestBatteryExemption(activity)){
			// The permission toast is delayed 200 ms and shown on the activity passed in.
			AppUtils.runDelayed(activity, true, 200, new Runnable() { @Override public void run() {
				App.PermissionGroup.showPermissionToast(activity);
			}});
			return false;
		}
		else
		{
			activity.startActivityOf(FShareActivity.class);
			// With a callback the result is passed as true but false is returned; without one,
			// true is returned.
			if(callback!=null){ callback.accept(true); return false; }
			else return true;
		}
	}
	//endregion

	public LinearLayout qrCodeLayer, qrLayer, adminItemsLayer;
	public FrameLayout beggarLayer;
	public TextView hintText, folderText, fixPortDesc, adminDesc, goAutoText;
	public Button toggleButton;
	public ImageView qrImage;
	public CheckBox	fixPortChecker, sortingLimitChecker,
			logChecker, notifyChecker,
			adminChecker,
			adminRenameChecker, adminDeleteChecker, adminUploadChecker;
	public ScrollView scrollView;

	/**
	 * Set to this in onCreate so anonymous listeners can use the activity as a Context.
	 */
	public AdActivity activityContext;
	public BaseActivity2.BrightnessController brightnessController;
	/**
	 * Empty until onResume loads it from configStore; formatPathLabel and browseFolder compare
	 * paths against it.
	 */
	public String internalRoot = "";
	/**
	 * Null before the first onResume and after onPause.
	 */
	public HotspotMonitor.HotspotSession service;

	public final void showShareAlert(String msg){
		AppUtils.showMessageDialog(this, android.R.drawable.ic_dialog_alert,
				getString(R.string.fShare_title), msg,
				null, false,
				getString(R.string.btn_ok), null
		);
	}

	/**
	 * Created lazily in browseFolder and reused, so the dialog click handler can recognise these
	 * two entries by reference identity.
	 */
	public AppUtils.Option<String>
			parentFolderItem = null, emptyFolderItem = null
	;

	public final void showSameWifiHint(){
		showShareAlert(
				getString(R.string.fShare_dlgMsg_sameWifi4share_, AppUtils.getWifiSsid(this))
		);
	}

	/**
	 * Builds a short label for a path. With internalRoot "/storage/emulated/0" and home
	 * "/storage/emulated/0/DCIM", folder becomes "/DCIM" and the label is the internal name plus
	 * ":/DCIM". A path that is exactly internalRoot gets the bare internal name; null gives "".
	 */
	public final String formatPathLabel(String home){
		if(home==null) return "";

		String folder;
		String prefix;

		if(home.startsWith(internalRoot)){
			prefix = getString(R.string.fShare_folder_internal);
			folder = home.replace(internalRoot, "");
			if(folder.length()>0) prefix += ":" + folder;
			return prefix;
		}
		else
			for(AppUtils.Option<String> opt: AppUtils.getStorageVolumes(this, true, true)){
				// Volume paths are compared by their parent. For a root R and home
				// R+"/ABCD/Music", segments are "", "ABCD", "Music", so ABCD becomes the volume
				// name and folder shrinks to "/Music"; with no second segment the name is "?".
				String removableRoot = AppUtils.parentPath(opt.value);
				if(home.startsWith(removableRoot)){
					folder = home.replace(removableRoot, "");
					String[] segments = folder.split("/");
					if(segments.length>1) folder = folder.replace("/" + segments[1], "");
					prefix = getString(R.string.fShare_folder_removable_, (segments.length>1 ? segments[1] : "?"));
					if(folder.length()>0) prefix += ":" + folder;
					return prefix;
				}
			}
		// Paths under no known root are shown unchanged.
		return home;
	}

	/**
	 * Without a session there is nothing to read. When the stored home folder is gone from disk,
	 * the value from a fresh HotspotMonitor's configStore (the same source as internalRoot)
	 * replaces it before the label is built.
	 */
	public final void refreshConfig() {
		if(this.service==null) return;

		this.sortingLimitChecker.setChecked(service.isSortingLimited());
		if(service.available){
			c.b.a.a.d.n.m.p(logTag, "rConf", "home=" + service.getHomePath());
			if(!new File(service.getHomePath()).exists()){
				HotspotMonitor hotspotMonitor = new HotspotMonitor(this);
				String path = hotspotMonitor.configStore.get();
				service.setHomePath(path);
			}
		}
		setFolderLabel(
			formatPathLabel(service.getHomePath())
		);
		updatePortDesc(Prefs.isWsPfxdEnabled(), service.getPort());
	}

	/**
	 * The whole label is a single link that opens the folder browser.
	 */
	public final void setFolderLabel(String label){
		AppUtils.setLinkedText(this.folderText, new AppUtils.LinkSegment[]{ new AppUtils.LinkSegment(label, new App.VoidCallback() { @Override public void execute(){
			selectFolder(null);
		}}) });
	}

	/**
	 * Unlike setHint, this keeps the given listener, so the hint can act as a button.
	 */
	public final void showHint(int stringResId, int textColor, View.OnClickListener listener){
		hintText.setText(stringResId);
		hintText.setTextColor(textColor);
		hintText.setOnClickListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are bound here, but service is only connected in onResume, so listeners set up
		// below that read service depend on onResume having run first.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fshare);

		activityContext = this;

		scrollView = findViewById(R.id.scrollView);

		hintText = findViewById(R.id.hint);
		toggleButton = findViewById(R.id.btn_fShare_toggleWS);
		folderText = findViewById(R.id.txt_folder);

		qrCodeLayer = findViewById(R.id.layer_fShare2DCodeWithAD);
		qrLayer = qrCodeLayer.findViewById(R.id.layer_2dcode);

		TextView scanLabel = qrCodeLayer.findViewById(R.id.txt_2dcode_scan);
		scanLabel.setText(R.string.fShare_scan);

		TextView shareLabel = qrCodeLayer.findViewById(R.id.txt_2dcode_share);
		shareLabel.setText(R.string.fShare_input);

		qrImage = qrCodeLayer.findViewById(R.id.img_2dcode);

		this.brightnessController = new BaseActivity2.BrightnessController((TextView)findViewById(R.id.txt_brightness));

		fixPortChecker = findViewById(R.id.fixPort_checker); fixPortChecker.setChecked(Prefs.isWsPfxdEnabled());
		fixPortDesc = findViewById(R.id.txt_fixPort_desc);

		sortingLimitChecker = findViewById(R.id.sortingLimit_checker);

		logChecker = findViewById(R.id.log_checker); logChecker.setChecked((new WebDatabase(this)).isLogEnabled(true));
		// While the service runs, the log setting cannot change: an alert is shown and the
		// checkbox is reset from the database. Otherwise the checked state is saved into the
		// settings row; if no row loads, nothing is saved.
		logChecker.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			if(service.isRunning()){
				FShareActivity.this.showShareAlert(FShareActivity.this.getString(R.string.fShare_config_hint));
				logChecker.setChecked(new WebDatabase(activityContext).isLogEnabled(true));
			}
			else{
				WebDatabase webDatabase = new WebDatabase(activityContext);
				boolean isChecked = logChecker.isChecked();
				// The DAO is an inner-class instance bound to this WebDatabase; load and save
				// happen between open and close.
				WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
				webDatabase.open();
				WebDatabase.SettingsDao.Row row = dao.load();
				if(row!=null){
					row.logEntry.config.enabled = isChecked;
					dao.save(row);
				}
				webDatabase.close();
			}
		}});
		BaseActivity2.TextBuilder textBuilder = new BaseActivity2.TextBuilder((TextView)findViewById(R.id.txt_log_desc));
		textBuilder.addResource(R.string.fShare_config_checker_log_desc_pre);
		textBuilder.addResource(R.string.fShare_config_checker_log_desc_link);
		textBuilder.addResource(R.string.fShare_config_checker_log_desc_append);
		textBuilder.build();

		// One settings snapshot seeds the admin checkboxes; the upload checkbox is not seeded
		// because admin() forces it off.
		WebDatabase.SettingsConfig config = new WebDatabase(this).getSettings(true);
		adminChecker = findViewById(R.id.admin_checker); adminChecker.setChecked(config.enabled);
		adminDesc = findViewById(R.id.txt_admin_desc);
		adminItemsLayer = findViewById(R.id.layer_admin_items);

		// Runs before the rename and delete lookups because it uses only adminItemsLayer and
		// adminDesc, which are bound just above.
		updateAdminSection(config);

		adminRenameChecker = findViewById(R.id.admin_rename_checker); adminRenameChecker.setChecked(config.renew);
		adminDeleteChecker = findViewById(R.id.admin_del_checker); adminDeleteChecker.setChecked(config.delete);
		adminUploadChecker = findViewById(R.id.admin_upload_checker);


		notifyChecker = findViewById(R.id.notify_checker);
		notifyChecker.setChecked(Prefs.isNotiFs());
		notifyChecker.setText(
				R.string.fShare_config_checker_show2noti_ez
		);
		// With a null view no preference is written; only notification 1088 is rebuilt.
		notifyFShare(null);



		goAutoText = findViewById(R.id.txt_goAuto);
		applyBlueLinks(findViewById(R.id.txt_goAuto));

		applyRedLinks(scanLabel, shareLabel);
		beggarLayer = findViewById(R.id.layer_beggar);
		if(AdActivity.isAdDue(1001)){
			boolean showAd = (Prefs.getNotiFsCt()<App.MAX_CLIENTS)
					|| (Math.random() * 100) < 100.0
			;
			if(showAd) showAds(); else loadAdInto(beggarLayer);
		}
		else if(Prefs.getNotiFsCt()>1)
		{
			// When no ad is due, banners still load once Prefs.getNotiFsCt() exceeds 1.
			showAds();
		}
	}

	public final void showAds(){
		loadBanner(
				findViewById(R.id.adLayer1), findViewById(R.id.adLayer2),
				scrollView);
		// Each banner load increments the fSBNCt preference.
		Prefs.putInt2("fSBNCt", Prefs.getNotiFsCt()+1);
	}

	/**
	 * Hidden when the port is not fixed. Otherwise the text is built as prefix, the port as a
	 * tappable link, then the suffix.
	 */
	public final void updatePortDesc(boolean isFixed, int port){
		fixPortDesc.setVisibility(isFixed ? View.VISIBLE : View.GONE);
		if(!isFixed)return;


		BaseActivity2.TextBuilder builder = new BaseActivity2.TextBuilder(fixPortDesc);
		builder.addResource(R.string.fShare_port_desc_pre);
		// Tapping the port while running shows the config hint; otherwise a numeric dialog opens.
		builder.addText(" "+port+" ", new App.VoidCallback() { @Override public void execute() {
			if(service.isRunning())
				showShareAlert(getString(R.string.fShare_config_hint));
			else{
				final EditText input = new EditText(activityContext);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				AppUtils.showEditTextDialog(activityContext,
						android.R.drawable.ic_dialog_alert,
						getString(R.string.fShare_port_dlg_title),
						getString(R.string.fShare_port_dlg_inputHint),
						input,
						"", AppUtils.noOpClickListener,
						"", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialogInterface, int i) {
							int port;
							try{
								port = Integer.parseInt("" + input.getText());
								// Accepts 1001 to 65534: 8080 is stored, while 1000, 65535 or
								// non-numeric text return without change.
								if(port<=1000 || port>=65535) return;
							}catch(Exception ex){ return; }
							service.setFixedPort(port);
							// A negative fixed port read back after setting clears it; the
							// description is then rebuilt from the session's current port.
							if(service.getFixedPort()<0) service.clearFixedPort();
							updatePortDesc(Prefs.isWsPfxdEnabled(), service.getPort());
						}}
				).setCancelable(true);
			}
		}});
		builder.addResource(R.string.fShare_port_desc_append);

		builder.build();
	}

	/**
	 * Shows one dialog level per call; each pick calls this again with the new path, so navigation
	 * is a chain of dialogs. Changing the folder is refused while the service runs.
	 */
	public final void browseFolder(final String parentFolder) {

		if(service.isRunning()){ this.showShareAlert(getString(R.string.fShare_config_hint)); return; }

		final ArrayList<AppUtils.Option<String>> entries = new ArrayList<>();
		final List<AppUtils.Option<String>> roots = AppUtils.getStorageVolumes(this, true, true);

		if(parentFolderItem ==null) parentFolderItem = new AppUtils.Option<>(getString(R.string.fShare_folder_parent), "<");
		if(emptyFolderItem ==null) emptyFolderItem = new AppUtils.Option<>(getString(R.string.fShare_folder_noSub), ">");

		// The parent folder counts as the root level when it equals the parent path of any volume
		// or of internalRoot.
		boolean isRoot=false; for(AppUtils.Option<String> item: roots){
			isRoot = AppUtils.parentPath(item.value).equals(parentFolder);
			if(isRoot) break;
		}
		if(!isRoot) isRoot = AppUtils.parentPath(this.internalRoot).equals(parentFolder);

		String title;
		if(isRoot){
			title = getString(R.string.fShare_config_selectStorage);

			entries.add(0, new AppUtils.Option<>(getString(R.string.fShare_folder_internal), this.internalRoot));
			// Walking the volumes backwards while inserting at index 1 keeps their order. With
			// volumes [A, B]: B is inserted, then A ahead of it, giving [internal, A, B].
			for(int i=roots.size(); --i >= 0;){
				String[] names = roots.get(i).label.split("/");
				entries.add(1, new AppUtils.Option<>(getString(R.string.fShare_folder_removable_, names[names.length-1]), roots.get(i).value));
			}
		}
		else{
			String alias;
			if(internalRoot.equals(parentFolder)) alias = getString(R.string.fShare_folder_internal);
			else{
				String[] names = parentFolder.split("/");
				alias = names[names.length-1];
			}

			title = getString(R.string.fShare_config_selectedFolder_, alias);

			AppUtils.Option<String> parentFolderItem = this.parentFolderItem;

			AppUtils.Option<String> emptyFolderItem = this.emptyFolderItem;

			ArrayList<AppUtils.Option<String>> subFolders = new ArrayList<>();
			try{
				// Only an existing, readable directory is listed; other cases leave the list
				// empty.
				boolean isValid=false;
				File pFolder = new File(parentFolder);
				if(pFolder.exists()){
					if(pFolder.isDirectory()){
						if(pFolder.canRead()) isValid = true;
					}
				}
				if(isValid){
					File[] files = pFolder.listFiles();
					if(files!=null){
						for(File f : files){
							if(!f.isDirectory()) continue;
							subFolders.add(new AppUtils.Option<>(f.getName(), parentFolder+"/"+f.getName()));
						}
						// After sorting, a folder with no subfolders gets the placeholder, and the
						// parent entry goes first whenever File reports a parent.
						Collections.sort(subFolders, new NameComparator());
						if(emptyFolderItem!=null && subFolders.size()==0) subFolders.add(emptyFolderItem);
						if(parentFolderItem!=null && new File(parentFolder).getParentFile()!=null) subFolders.add(0, parentFolderItem);
					}
				}
			}
			catch(Exception ex){ ex.printStackTrace(); }
			entries.addAll(subFolders);
		}


		Integer icon = R.drawable.ic_folder;
		// The placeholder reopens the same folder, the parent entry moves up when parentPath is
		// non-empty, and any other entry descends into its path.
		DialogInterface.OnClickListener browseListener = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialogInterface, int i) {
			AppUtils.Option<String> entry = entries.get(i);
			if(entry == FShareActivity.this.emptyFolderItem) browseFolder(parentFolder);
			else if(entry == FShareActivity.this.parentFolderItem){
				String parent = AppUtils.parentPath(parentFolder);
				if(AppUtils.isTruthy(parent)) browseFolder(parent);
			}
			else browseFolder(entry.value);
		}};

		DialogInterface.OnClickListener cancelListener = AppUtils.noOpClickListener;
		DialogInterface.OnClickListener okListener=null;
		// Only below the root level is there an OK button; it stores the shown folder as the home
		// path and refreshes the label, so a volume must be opened before it can be chosen.
		if(!isRoot){ okListener = new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {

			service.setHomePath(parentFolder);

			FShareActivity.this.setFolderLabel(
					formatPathLabel(parentFolder)
			);

		}}; }

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if(AppUtils.isTruthy(icon)) builder.setIcon(icon);
		if(AppUtils.isTruthy(title)) builder.setTitle(title);

		String[] items = new String[entries.size()];
		for(int i = 0; i < entries.size(); i++) items[i] = entries.get(i).label;
		builder.setItems(items, browseListener);

		if(cancelListener!=null) builder.setNegativeButton(
				AppUtils.isTruthy("")?"":getString(R.string.btn_cancel), cancelListener);
		if(okListener!=null) builder.setPositiveButton(
				AppUtils.isTruthy("")?"":getString(R.string.btn_ok), okListener);
		AlertDialog alert = builder.create();
		// A failing show is printed instead of thrown.
		try{ alert.show(); }catch(Exception ex){ ex.printStackTrace(); }
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sends the chkEv0ws flag to MainService on each resume.
		MainService.startServiceWithFlag(this, "chkEv0ws");

		// The auto-start hint is hidden once any of the four AP or Wi-Fi auto-start preferences is
		// set.
		goAutoText.setVisibility(
				(Prefs.isWsAp1() || Prefs.isTWsAp1()) || (Prefs.isWsWf1() || Prefs.isTWsWf1())
					? View.GONE : View.VISIBLE
		);

		HotspotMonitor hotspotMonitor = new HotspotMonitor(this);
		// internalRoot is loaded only while empty and then kept for the life of the activity.
		if(!AppUtils.isTruthy(this.internalRoot)) this.internalRoot = hotspotMonitor.configStore.get();
		AppUtils.Counter counter = new AppUtils.Counter();
		// A fresh Counter is made on each resume, so onRetry's retry limit starts from zero after
		// every pause.
		service = HotspotMonitor.HotspotSession.connect(this, hotspotMonitor, new ServiceListener(this, hotspotMonitor, 250, true, counter));
		if(service.available){
			refreshConfig();
		}

		// Refreshes the ad layer only after an ad has been loaded before.
		if(lastAdTime>0L) loadAdInto(beggarLayer);
	}

	@Override
	public void onPause() {
		// Releasing here pairs with the connect in onResume.
		if(this.service!=null){
			service.release();
			this.service=null;
		}

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// After the location permission request, the same-Wi-Fi hint with the current SSID is
		// shown; super still handles every request code.
		if(requestCode == App.PermissionGroup.LOCATION_INFO.requestCode){
			showSameWifiHint();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/**
	 * Maps session events onto the owner's views; owner is passed explicitly and used for all view
	 * access.
	 */
	public class ServiceListener extends HotspotMonitor.StatusListener {
		public final FShareActivity owner;

		public ServiceListener(FShareActivity owner, HotspotMonitor hotspotMonitor, int heartbeatInterval, boolean autoClear, AppUtils.Counter retryCount) {
			// StatusListener is an inner class of HotspotMonitor, so its constructor must be
			// called through a HotspotMonitor instance.
			hotspotMonitor.super(heartbeatInterval, autoClear);
			this.owner = owner;
			this.retryCount = retryCount;
		}

		/**
		 * Shared with onResume's Counter, so retries add up across onRetry calls for one session.
		 */
		public final AppUtils.Counter retryCount;
		/**
		 * Re-enters onRetry with the same state after a delay.
		 */
		public class RetryRunnable implements Runnable {
			public final ServiceListener listener; public final int state;

			public RetryRunnable(ServiceListener listener, int state) {
				this.listener = listener;
				this.state = state;
			}

			@Override
			public void run() {
				listener.onRetry(state);
			}
		}

		/**
		 * Reloads settings and restores full opacity on the button, which onBusy dims to half.
		 */
		@Override
		public void onReady(){
			owner.refreshConfig();
			owner.toggleButton.setAlpha(1.0f);
		}

		@Override
		public void onBusy() {
			owner.toggleButton.setAlpha(0.5f);
		}

		@Override
		public void onStarted(int port, int code){
			// -3101: the shared folder was changed
			if(code == -3101) owner.setFolderLabel(owner.formatPathLabel(owner.service.getHomePath()));
			else FShareActivity.resetServiceUi(owner);

			// A started event other than -3101 resets to the idle look; the running look comes
			// from onRunning.
			scheduleRecheck(owner);
		}

		@Override
		public void onStopped(int state, String errMsg) {
			setHint(owner,
					R.string.fShare_hint_noServ, Color.RED,
					null
			);

			resetServiceUi(owner);
			if(owner.lastAdTime > 0L) owner.loadAdInto(owner.beggarLayer);

			scheduleRecheck(owner);
		}

		/**
		 * Shows errMsg in a toast and leaves the hint as it is.
		 */
		@Override
		public void onFailed(int state, String errMsg){
			AppUtils.showShortToast(owner, "Sorry, something goes wrong: "+errMsg);

			resetServiceUi(owner);

			scheduleRecheck(owner);
		}

		@Override
		public void onRunning(int state, String msg){
			// The hint reflects the hotspot state at the moment of the callback.
			setApHint(owner, ApStatus.isApOn(App.hotspotManager.getApState()));

			showRunningUi(owner);

			owner.updatePortDesc(Prefs.isWsPfxdEnabled(), owner.service.getPort());

			if(owner.lastAdTime > 0L) owner.loadAdInto(owner.beggarLayer);

			scheduleRecheck(owner);
		}

		@Override
		public void onUnbound(int state) {

			// Hides the inner QR layer as well as the outer one that resetServiceUi hides.
			owner.qrLayer.setVisibility(View.GONE);

			setHint(owner,
					R.string.fShare_hint_noServ, Color.RED,
					null
			);

			resetServiceUi(owner);

			scheduleRecheck(owner);
		}

		@Override
		public void onRetry(int state){
			boolean retrying = true;
			// With an available session only the UI is refreshed; state 1 selects the AP-on hint.
			if(owner.service!=null && owner.service.available){
				if(owner.service.isRunning()){
					setApHint(owner, state==1);
				}
				else{
					setHint(owner,
							R.string.fShare_hint_noServ, Color.RED,
							null
					);

					resetServiceUi(owner);
				}
			}
			else{
				// Calls 1 to 5 each retry after 500 ms; the sixth call logs that waiting stopped
				// and schedules no retry, though the recheck below still runs.
				if(++retryCount.count <= 5) AppUtils.runDelayed(owner.activityContext, true, 500, new RetryRunnable(this, state));
				else retrying = false;

				c.b.a.a.d.n.m.p(owner.logTag, "wsCond.shou1",
						retrying ? "service unbound! retry " + retryCount.count : "Stop waiting for server!"
				);
			}

			scheduleRecheck(owner);
		}

	}

	/**
	 * Time of the last accepted toggle, used to ignore taps within 1500 ms: taps at 0 and 1600 ms
	 * are accepted, one at 1000 ms is not.
	 */
	public long lastToggled = 0L;

	public void toggleWS(View view) {
		if(!service.available) return;
		// Updated only after the session and debounce checks pass.
		if((System.currentTimeMillis()-lastToggled)<1500) return;
		lastToggled = System.currentTimeMillis();

		String ip = AppUtils.getLocalIpAddress().address;

		// Checks run in order: an empty home path, then no Wi-Fi and the AP off (offering to turn
		// on the AP), then stop or start.
		if(service.getHomePath().length()==0){
			showShareAlert(getString(R.string.fShare_ws_err_invalid));
		}
		else if(!(AppUtils.isWifiConnected(this) || ApStatus.isApOn(App.hotspotManager.getApState())))
		{
			AppUtils.showCustomDialog(this,
				android.R.drawable.ic_dialog_alert,
				getString(R.string.fShare_title),
				getString(R.string.fShare_dlgMsg_needAPWiFi),
				null, null,
				getString(R.string.btn_turnOnAp), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
					APToggleActivity.toggleHotspot(FShareActivity.this.activityContext, true);
				}},
				"", AppUtils.noOpClickListener
			);
		}
		else{
			// Stopping sends swh0ws and needs no IP; both stop and start then call
			// scheduleStart(500).
			if(service.isRunning()){
				MainService.startServiceWithFlag(this, "swh0ws");
				scheduleStart(500);
			}
			else if(ip==null || ip.length()==0){
				// Starting needs a local IP address.
				showShareAlert(getString(R.string.fShare_ws_err_ip));
			}
			else{
				MainService.startServiceWithFlag(this, "swh1ws");
				scheduleStart(500);
			}

		}
	}

	/**
	 * Reached from the folder label link as well as the layout; opens the browser at the current
	 * home path.
	 */
	public void selectFolder(View view) {
		if(!service.available) return;
		c.b.a.a.d.n.m.p(logTag, "selFo", "home=" + service.getHomePath());
		if(service.getHomePath().length()==0){
			showShareAlert(getString(R.string.fShare_ws_err_invalid));
		}
		else{
			browseFolder(service.getHomePath());
		}
	}

	public void notifyFShare(View view){
		// Checkbox taps store 1 or 0 in notiFS before the notification is rebuilt.
		if(view instanceof CheckBox) Prefs.putInt2("notiFS", ((CheckBox)view).isChecked() ? 1 : 0);
		else Prefs.isNotiFs();
		App.buildNotification(this, 1088);
	}

	public void limitSorting(View view){
		boolean isChecked = ((CheckBox)view).isChecked();

		// When the session is unavailable or running, the tap is undone by restoring the previous
		// checked state.
		if(!service.available) sortingLimitChecker.setChecked(!isChecked);
		else if(service.isRunning()){
			sortingLimitChecker.setChecked(!isChecked);
			showShareAlert(getString(R.string.fShare_config_hint));
		}
		else service.setSortingLimit(((CheckBox)view).isChecked());
	}

	/**
	 * Sends the user to ScheduleActivity with an explanation naming both auto-start triggers.
	 */
	public void goAuto(View view){
		startWithAlert(ScheduleActivity.class,
				getString(R.string.fShare_title),
				getString(R.string.fShare_config_autoStart_itemDesc__,
						getString(R.string.txt_schedule_fShareByAp), getString(R.string.txt_schedule_fShareByWiFi))
		);
	}

	/**
	 * The items layer and both description links are active only when admin mode is on; when it is
	 * off, the links get null callbacks.
	 */
	public final void updateAdminSection(WebDatabase.SettingsConfig config){
		adminItemsLayer.setVisibility(config.enabled ? View.VISIBLE : View.GONE);

		BaseActivity2.TextBuilder builder = new BaseActivity2.TextBuilder(adminDesc);
		builder.addResource(R.string.fShare_admin_desc_pre);

		// The password dialog is prefilled with the stored password; Apply writes the text into
		// the settings row, using "" for null.
		builder.addResource(R.string.fShare_admin_desc_pw, config.enabled ? new App.VoidCallback() { @Override public void execute() {
			final EditText input = new EditText(activityContext);
			input.setText((new WebDatabase(activityContext)).getSettings(true).password);

			AppUtils.showEditTextDialog(activityContext,
					R.drawable.ic_folder,
					getString(R.string.fShare_admin_pw_dlg_title),
					getString(R.string.fShare_admin_pw_dlg_desc),
					input,
					getString(R.string.btn_cancel), AppUtils.noOpClickListener,
					getString(R.string.btn_apply), new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
						WebDatabase webDatabase = new WebDatabase(activityContext);
						String password = input.getText().toString();
						WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
						webDatabase.open();
						WebDatabase.SettingsDao.Row row = dao.load();
						if(row!=null){
							row.adminEntry.config.password = password==null ? "" : password;
							dao.save(row);
						}
						webDatabase.close();
					}}
			).setCancelable(true);
		}} : null);

		builder.addResource(R.string.fShare_admin_desc_center);

		// The period text shows config.policy, the value at build time; the section is rebuilt
		// after a change so this text stays current.
		builder.addText(getString(R.string.fShare_admin_desc_period_, ""+config.policy), config.enabled ? new App.VoidCallback() { @Override public void execute() {
			final int policy = new WebDatabase(activityContext).getSettings(true).policy;
			final AppUtils.IntCallback callback = new AppUtils.IntCallback() { @Override public void onResult(int value) {
				// Choosing the current value does nothing; otherwise the row is saved, settings
				// are reread while the database is open, and the section is rebuilt.
				if(value==policy) return;

				WebDatabase webDatabase = new WebDatabase(activityContext);
				webDatabase.open();
				WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
				WebDatabase.SettingsDao.Row row = dao.load();
				if(row!=null){
					row.adminEntry.config.policy = value;
					dao.save(row);
				}
				WebDatabase.SettingsConfig latest = webDatabase.getSettings(false);
				webDatabase.close();
				updateAdminSection(latest);
			}};

			// preset periods of 1, 3, 5 and 7 minutes, followed by the current value as custom option
			ArrayList<AppUtils.Option<Integer>> options = new ArrayList<>();
			// Index of the preset equal to the current period, or -1. With policy 10 no preset
			// matches, so the last option reads custom (10 minutes) and is preselected; with
			// policy 5, index 2 is preselected.
			int selected = -1;
			for(int i = 0; i <= 3; i++){
				int minutes = i*2+1;
				if(minutes==policy) selected = i;
				options.add(new AppUtils.Option<>(getString(R.string.txt_schedule_link_minutes_, ""+minutes), minutes));
			}
			String customSuffix = selected<0
					? " (" + getString(R.string.txt_schedule_link_minutes_, ""+policy) + ")"
					: "";
			options.add(new AppUtils.Option<>(getString(R.string.txt_schedule_timePicker_option_custom) + customSuffix, policy));

			AppUtils.showSingleChoiceDialog(
					activityContext,
					getString(R.string.fShare_admin_period_title),
					options,
					selected<0 ? options.size()-1 : selected,
					new TimeSlotClickListener(FShareActivity.this, options, callback, policy)
			);
		}} : null);

		builder.addResource(R.string.fShare_admin_desc_append);
		builder.build();
	}

	public void admin(View view) {
		CheckBox checkBox = (CheckBox) view;
		boolean isChecked = checkBox.isChecked();
		// One handler serves the four admin checkboxes, told apart by reference.
		if(checkBox==adminChecker){
			WebDatabase webDatabase = new WebDatabase(this);
			webDatabase.open();
			WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
			WebDatabase.SettingsDao.Row row = dao.load();
			if(row!=null){
				row.adminEntry.config.enabled = isChecked;
				dao.save(row);
			}

			// Rereading after the save lets the rebuilt section follow the new enabled flag.
			WebDatabase.SettingsConfig latest = webDatabase.getSettings(false);
			webDatabase.close();
			updateAdminSection(latest);
		}
		else if(checkBox==adminRenameChecker){
			WebDatabase webDatabase = new WebDatabase(this);
			WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
			webDatabase.open();
			WebDatabase.SettingsDao.Row row = dao.load();
			if(row!=null){
				row.adminEntry.config.renew = isChecked;
				dao.save(row);
			}
			webDatabase.close();
		}
		else if(checkBox==adminDeleteChecker){
			WebDatabase webDatabase = new WebDatabase(this);
			WebDatabase.SettingsDao dao = webDatabase.new SettingsDao();
			webDatabase.open();
			WebDatabase.SettingsDao.Row row = dao.load();
			if(row!=null){
				row.adminEntry.config.delete = isChecked;
				dao.save(row);
			}
			webDatabase.close();
		}
		else if(checkBox==adminUploadChecker){
			// Upload cannot be enabled: the box is reset and an alert shown.
			checkBox.setChecked(false);
			showAlert(getString(R.string.dialog_support_inTheFuture));
		}
	}

	public void show2DCodeHint(View view) {
		showShareAlert(getString(R.string.fShare_scan_hint));
	}

	/**
	 * The message includes the current share address.
	 */
	public void send2DCode(View view) {
		showShareAlert(getString(R.string.fShare_input_hint_, service.getShareAddress()));
	}

	/**
	 * Each tap moves the brightness controller to its next level.
	 */
	public void toggleBrightness(View view) {
		brightnessController.cycleBrightness();
	}

	public void checkFixPort(View view) {
		boolean isChecked = ((CheckBox)view).isChecked();
		if(!service.available){
			fixPortChecker.setChecked(!isChecked);
		}
		else if(service.isRunning()){
			fixPortChecker.setChecked(!isChecked);
			showShareAlert(getString(R.string.fShare_config_hint));
		}
		else{
			// Saved to wsPFxd as 1 or 0, and the port description is updated to the new state
			// right away.
			Prefs.putInt2("wsPFxd", isChecked ? 1 : 0);
			updatePortDesc(isChecked, service.getPort());
		}
	}
}

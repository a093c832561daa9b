/*
 * Handles the lifecycle callbacks of a NetworkHelper condition for a MainService. State shared
 * through the service is countdownState, the log entry of the current sharing attempt, and
 * pendingTask, a runnable waiting for the connection. onStartRequested picks the AP target (type
 * 1) or Wi-Fi target (type 2) from Prefs flags, logs a process entry, and restarts wsConnection
 * with "sc1ws", possibly deferred until onConnected. onStarted matches "sc1ws" against
 * countdownState to log completion and clear one-shot flags. onClosed reports a missing IP and
 * rechecks the service.
 */
package app.accessibility;

import com.renrono.hotspottethering.App;
import com.renrono.hotspottethering.MainService;
import com.renrono.hotspottethering.R;

public class WsEventHandler extends NetworkHelper.NetworkCondition {
	public WsEventHandler(final MainService service, final NetworkHelper helper, int port, boolean ipv6Hint) {
		// helper.super is the qualified superclass constructor call for an inner class, which
		// binds this condition to the given NetworkHelper instance.
		helper.super(port, ipv6Hint);
		this.service = service;
	}


	public final MainService service;

	@Override
	public void onStarted(int port, String msg) {
		c.b.a.a.d.n.m.n(MainService.TAG, "wsCond->1ed", "extra=" + msg + "; msg=" + this.service.countdownState + "; duration="
				+ (this.service.countdownState == null ? "" : System.currentTimeMillis() - this.service.countdownState.timeMillis));
		// wfWs is true only when the current attempt is a type 3 entry, which onStartRequested
		// creates for non-AP targets.
		boolean wfWs = this.service.countdownState != null && this.service.countdownState.type == 3;
		// Not more than 2 seconds.
		boolean isAsMode1 = "sc1ws".equals(msg) && this.service.countdownState != null && (System.currentTimeMillis() - this.service.countdownState.timeMillis) < 2000L;
		// Only a start within 2000 ms of countdownState.timeMillis counts as the triggered one.
		// For example, 1500 ms later it logs done; 2500 ms later it logs nothing.
		if (isAsMode1) {
			// At most one one-shot flag is cleared: the Wi-Fi flag for a Wi-Fi attempt when it is
			// set, otherwise the AP flag if set.
			if ((wfWs && Prefs.isTWsWf1()) != false) {
				Prefs.setTWsWf1(false);
				
			} else if (Prefs.isTWsAp1()) {
				Prefs.setTWsAp1(false);
			}
			LogStore.logEntry(this.service.context, wfWs ? "_ws@wf" : "_ws@ap", null, LogStore.doneStatus, null);
		}
		MainService.startServiceWithFlag(this.service.context, "chkEv");
		App.buildNotification(this.service.context, 1088);
		
		String ip = AppUtils.getLocalIpAddress().address;
		// With no local IP, the connection sends "noIp0ws", the same string onClosed checks for.
		if (ip == null || ip.length() == 0) {
			this.service.wsConnection.sendEvent("noIp0ws");
		}
	}
	
	@Override
	public void onConnected() {
		MainService.DeferredTask defTask = this.service.pendingTask;
		if (defTask != null) {
			boolean ran = false;
			// A deferred task older than 3000 ms is dropped without running. pendingTask is
			// cleared either way, so a task runs at most once, and a task that throws does not
			// stop scheduleStopCheck.
			long duration = System.currentTimeMillis() - defTask.createdAt;
			if (duration <= 3000L) {
				// Still recent enough to run the task.
				try {
					defTask.task.run();
					ran = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			this.service.pendingTask = null;
			c.b.a.a.d.n.m.p(MainService.TAG, "ws->conned", "wsConnedCB run?" + ran);
		}
		
		this.service.scheduleStopCheck();
	}
	
	@Override
	public void onShutdownRequested(int port) {
		c.b.a.a.d.n.m.p(MainService.TAG, "wsCond->shou0", "r=" + port);
		
		NetworkHelper.WsConnection task = this.service.wsConnection;
		// Nothing is sent unless a connection exists and is running.
		if (task == null || !task.isRunning()) {
			return;
		}
		if (!MainService.isOnline(this.service)) {
			task.sendEvent("noNet0ws");
		}
	}
	
	@Override
	public void onStartRequested(int type) {
		// A target needs the matching type plus either its persistent or its one-shot flag. Any
		// other type does nothing.
		boolean isApTgt = type == 1 && (Prefs.isWsAp1() || Prefs.isTWsAp1());
		boolean isWfTgt = type == 2 && (Prefs.isWsWf1() || Prefs.isTWsWf1());
		
		c.b.a.a.d.n.m.p(MainService.TAG, "wsCond->shou1", "apTrg?" + isApTgt + ", wTrg?" + isWfTgt);
		if (isApTgt || isWfTgt) {
			String ssid = "";
			if (isApTgt) {
				ssid = ApStatus.getApSsid(this.service.context, "");
				
			} else if (!App.isApi26Plus ||
					App.PermissionGroup.LOCATION_INFO.hasAllPermissions(this.service.context)) {
				ssid = AppUtils.getWifiSsid(this.service.context);
			}
			if (ssid.length() == 0) {
				ssid = null;
			}
			
			final String targetSsid = ssid;
			final boolean isApTarget = isApTgt;
			final boolean isWfTarget = isWfTgt;
			
			final Runnable startTask = new Runnable() {
				public void run() {
					c.b.a.a.d.n.m.p(MainService.TAG, "wsCond->shou1->r", "");
					
					// asMode is 3 for Wi-Fi targets. For AP targets it is 2 when the hotspot is
					// already active, else 1.
					int asMode = !isApTarget ? 3 :
							ApStatus.isHotspotActive() ? 2 : 1;
					
					LogStore.SharingLogEntry entry = new LogStore.SharingLogEntry(asMode, targetSsid);
					LogStore.logEntry(service.context, (asMode == 1 || asMode == 2) ? "_ws@ap" : "_ws@wf", entry, LogStore.processStatus, 213);
					service.countdownState = entry;
					
					// A missing or already running connection means no restart, so the one-shot
					// flag is cleared and the attempt is logged done at once.
					if (service.wsConnection == null || service.wsConnection.isRunning()) {
						
						if ((isApTarget && Prefs.isTWsAp1()) != false) {
							Prefs.setTWsAp1(false);
							
						} else if (isWfTarget && Prefs.isTWsWf1()) {
							Prefs.setTWsWf1(false);
						}
						LogStore.logEntry(service.context, !isApTarget ? "_ws@wf" : "_ws@ap", null, LogStore.doneStatus, null);
						
					} else {
						Runnable wsConnedCB = new Runnable() {
							@Override
							public void run() {
								service.wsConnection.reset();
								service.wsConnection.startWith("sc1ws");
							}
						};
						
						// If the connection is not ready, the restart waits in pendingTask for
						// onConnected.
						if (service.wsConnection.ready) {
							wsConnedCB.run();
							
						} else {
							service.pendingTask = new MainService.DeferredTask(wsConnedCB);
						}
					}
				}
			};
			
			// Wi-Fi targets start after 350 ms. AP targets start from onReady of an
			// ApStatus.StateCallback, which returns true.
			if (isWfTarget) {
				AppUtils.runDelayed(service.context, true, 350, startTask);
				
			} else {
				new ApStatus.StateCallback() {
					@Override
					public boolean onReady() {
						startTask.run();
						return true;
					}
				};
			}
		}
	}
	
	@Override
	public void onServerEvent(int port, int code) {
		c.b.a.a.d.n.m.p(MainService.TAG, "wsCond->ng", "pt,msg=" + port + "," + code);
	}
	
	@Override
	public void onClosed(int port, String extra) {
		
		MainService.startServiceWithFlag(this.service.context, "chkEv");
		
		c.b.a.a.d.n.m.n(MainService.TAG, "wsCond->0ed", "extra=" + extra);
		
		if (extra != null && extra.equals("noIp0ws")) {
			try {
				service.showHistory(false);
				LogStore.logMessage(service, "TAG_EXTRA_INFO", service.getString(R.string.fShare_ws_err_ip));
				
			} catch (Exception e) {
				c.b.a.a.d.n.m.p(MainService.TAG, "onReceive.AppLog.w", "log&broadcast err:" + e.getMessage());
			}
		}
		// A second "chkEv" start follows 1350 ms after the close.
		AppUtils.runDelayed(this, true, 1350, new Runnable() {
			@Override
			public void run() {
				MainService.startServiceWithFlag(service, "chkEv");
			}
		});
	}
	
	@Override
	public void onError(int port, String msg) {
		c.b.a.a.d.n.m.p(MainService.TAG, "wsCond->?err", "pt,msg=" + port + "," + msg);
	}
	
	@Override
	public void onIdle() {
	}
}

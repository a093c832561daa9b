/*
 * List adapter that shows schedule log records as a time text and an HTML description. The time is
 * the record timestamp formatted down to hundredths of a second. The description depends on the
 * first tag marker that matches, tested in a fixed order, and combines a label with the status
 * whose id equals the record hint. For some markers it also adds an extra-message detail. Records
 * that match no marker show their raw message.
 */
package app.accessibility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrono.hotspottethering.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleHistoryAdapter extends ArrayAdapter<LogStore.LogRecord>
{
	/**
	 * Layout inflated for each new row; the constructor's resource id is also passed to
	 * ArrayAdapter as its text view id.
	 */
	public int layoutRes;
	public LayoutInflater inflater;
	public ScheduleHistoryAdapter(final Context context, final int textViewResourceId, List<LogStore.LogRecord> objects)
	{
		super(context, textViewResourceId, objects);
		this.layoutRes = textViewResourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		final LogStore.LogRecord item = getItem(position);
		final Context context = getContext();
		// Rows are recycled, so a layout is inflated only when no convertView is supplied.
		if(convertView == null)
			convertView = inflater.inflate(this.layoutRes, null);
		final TextView timeTxt = convertView.findViewById(R.id.scheduleHistoryItem_timeTxt);
		final String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(item.timeStamp));
		// Drops the last digit of the milliseconds
		timeTxt.setText(time.substring(0, time.length() - 1));
		final TextView descTxt = convertView.findViewById(R.id.scheduleHistoryItem_descTxt);
		// The detail comes from the integer under key "i" in the record's extra JSON, which
		// defaults to 0 when extra is absent or has no such key.
		final String extraMsg = LogStore.extraMessage(context, item.extra == null ? 0 : item.extra.optInt("i", 0));
		LogStore.LogStatus status = null;
		final int statusId = item.hint;
		// Looks for the status whose id equals the record hint (LogStore.logEntry stores the status
		// id there). With no match, status stays null and the text becomes the label followed by
		// " / null".
		for(final LogStore.LogStatus st : LogStore.allStatuses)
		{
			if(statusId == st.id)
			{
				status = st;
				break;
			}
		}
		String desc;
		// The tags are tested with contains in this order, so a record that carries several
		// markers takes the first branch that matches.
		if(item.tags.contains("SCHEDULE_RULE_ACTION"))
		{
			ScheduleRule rule;
			try { rule = new ScheduleRule(context, new JSONObject(item.message)); }
			catch(final JSONException e) { e.printStackTrace(); rule = null; }
			// A rule that fails to parse or has a negative id falls back to the raw tags as its
			// label.
			if(rule == null || rule.id < 0) rule = null;
			final String label = rule != null ? context.getString(rule.getAction().labelRes) : item.tags;
			desc = status != null ? status.format(context, label) : (label + " / " + status);
		}
		else if(item.tags.contains("SCHEDULE_TURNON_ONBOOT"))
		{
			desc = status != null ? status.format(context, context.getString(R.string.txt_schedule_turnOnAfterBooted)) :
				(context.getString(R.string.txt_schedule_turnOnAfterBooted) + " / " + status);
		}
		else if(item.tags.contains("_0@BatL"))
			desc = status != null ?
				status.format(context, context.getString(R.string.txt_schedule_turnOffWhenLowBattery)) : (context.getString(R.string.txt_schedule_turnOffWhenLowBattery) + " / " + status);
		else if(item.tags.contains("_1@BatH"))
			desc = status != null ?
				status.format(context, context.getString(R.string.txt_schedule_turnOnWhenHighBattery)) : (context.getString(R.string.txt_schedule_turnOnWhenHighBattery) + " / " + status);
		else if(item.tags.contains("_1@BTCn"))
			desc = status != null ?
				status.format(context, context.getString(R.string.txt_schedule_turnOnWhenBTConnected)) : (context.getString(R.string.txt_schedule_turnOnWhenBTConnected) + " / " + status);
		else if(item.tags.contains("_0@BTDc"))
			desc = status != null ? status.format(context,
				context.getString(R.string.txt_schedule_turnOffWhenBTDisconnected)) :
				(context.getString(R.string.txt_schedule_turnOffWhenBTDisconnected) + " / " + status);
		else if(item.tags.contains("_CD4120T"))
		{
			final String label = context.getString(R.string.txt_schedule_cd0Ap4Tg1);
			// Only ngStatus puts the detail in parentheses: an extra message X shows as "(X)" for
			// ngStatus and as "X" otherwise, and an empty extra message gives no detail.
			final String openP = status != LogStore.ngStatus ? "" : "(";
			final String closeP = status != LogStore.ngStatus ? "" : ")";
			final String detail = extraMsg.length() > 0 ? openP + extraMsg + closeP : "";
			desc = status != null ? status.format(context, label, detail) : (label + " / " + status);
		}
		else if(item.tags.contains("_CD4120S"))
		{
			final String label = context.getString(R.string.txt_schedule_cd0Ap4Scu1);
			final String openP = status != LogStore.ngStatus ? "" : "(";
			final String closeP = status != LogStore.ngStatus ? "" : ")";
			final String detail = extraMsg.length() > 0 ? openP + extraMsg + closeP : "";
			desc = status != null ? status.format(context, label, detail) : (label + " / " + status);
		}
		else if(item.tags.contains("_ws@ap") || item.tags.contains("_ws@wf"))
		{
			// The _ws@ap marker picks the access-point label; _ws@wf picks the Wi-Fi label.
			final boolean backAp = item.tags.contains("_ws@ap");
			final String label = context.getString(backAp ? R.string.txt_schedule_fShareByAp : R.string.txt_schedule_fShareByWiFi);
			LogStore.SharingLogEntry sharingEntry = new LogStore.SharingLogEntry();
			try
			{
				// Messages of two characters or fewer are not parsed and keep the default entry; a
				// parse failure also keeps the default.
				if(item.message.length() > 2)
					sharingEntry = new LogStore.SharingLogEntry(new JSONObject(item.message));
			}
			catch(Exception e) { e.printStackTrace(); }
			final boolean secure = sharingEntry.type == 1;
			String ssid = "";
			// A non-blank name appears in parentheses. With no name, type 1 shows the default SSID
			// hint and any other type shows nothing.
			if(!"".equals(sharingEntry.name.trim())) ssid = " (" + sharingEntry.name + ")";
			if(ssid.length() <= 0)
			{
				if(secure) ssid = " " + this.getContext().getString(R.string.et_hint_ssid_default);
			}
			// The SSID part appears only together with a non-empty extra message.
			final String detail = extraMsg.length() > 0 ? extraMsg + ssid : "";
			desc = status != null ? status.format(context, label, detail) : (label + " / " + status);
		}
		else if(item.tags.contains("_1W@AP0"))
		{
			desc = context.getString(R.string.txt_schedule_turnOnWifiWhenAPOff);
			desc = status != null ? status.format(context, desc) : (desc + " / " + status);
		}
		else desc = item.message;
		// The description is parsed as HTML, so any markup in labels or messages is rendered.
		descTxt.setText(Html.fromHtml(desc));
		return convertView;
	}
}

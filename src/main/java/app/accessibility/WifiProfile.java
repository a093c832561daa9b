/*
 * Hotspot profile with key, name, password and type, stored as a list through Prefs and written to
 * JSON under the keys i, S, P and T. The static lookups return the first stored match by key or by
 * name, or null. The save methods load the stored list, merge this profile into it and write the
 * list back.
 */
package app.accessibility;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.renrono.hotspottethering.App;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiProfile
{
	public static final String TAG = "c0";

	public long key;
	public String name = "";
	public String password = "";
	/**
	 * The type defaults to 1, also when the JSON has no T.
	 */
	public int type = 1;

	public static final WifiProfile ZERO = new WifiProfile(0, "", ""),
			MINUS_ONE = new WifiProfile(-1, "", ""),
			MINUS_TWO = new WifiProfile(-2, "", ""),
			MINUS_101 = new WifiProfile(-101, "", "");

	public static WifiProfile findByKey(final long key)
	{
		for(final WifiProfile item : Prefs.getHotspots())
			if(item.key == key) return item;
		return null;
	}

	public static class WifiFieldLookup
	{
		public static Field findApProfileField(final Context context)
		{
			try
			{
				return WifiConfiguration.class.getDeclaredField(
				context.getString(AppUtils.tetherWifiConfProfileString));
			}
			catch(final NoSuchFieldException e)
			{
				// Returns null when WifiConfiguration declares no field with the name from the
				// resource.
				return null;
			}
		}
	}

	public static WifiProfile findByName(final String name)
	{
		final List<WifiProfile> list = Prefs.getHotspots();
		for(final WifiProfile item : list)
			if(item.name.equals(name)) return item;
		return null;
	}

	public WifiProfile(
		final long key, final String name, final String password)
	{
		this.key = key;
		this.name = name;
		// A null password becomes empty; the name is kept as given.
		this.password = (password == null) ? "" : password;
	}

	@Override
	public String toString() { return this.toJson().toString(); }

	public WifiProfile(final String name, final String password)
	{
		// The current time in milliseconds becomes the key.
		this(System.currentTimeMillis(), name, password);
	}

	public final String escape(final String value)
	{
		// Backslash is escaped first, so the backslashes added for ; and : are not doubled: a;b\c
		// becomes a\;b\\c.
		return value.replace("\\", "\\\\").replace(";", "\\;").replace(":", "\\:");
	}

	public WifiProfile(final JSONObject input)
	{
		this(input.optLong("i", 0), input.optString("S", ""),
				input.optString("P", ""));
		this.type = input.optInt("T", 1);
	}

	public boolean sameKey(final WifiProfile other)
	{
		return other != null && other.key == this.key;
	}

	public boolean saveUpdated()
	{
		boolean existed = false;
		// Keys of zero or below are never saved, and the method returns false for them.
		if(this.key > 0)
		{
			final List<WifiProfile> list = Prefs.getHotspots();
			for(final WifiProfile item : list)
			{
				if(this.sameKey(item))
				{
					item.name = this.name;
					item.password = this.password;
					item.type = this.type;
					existed = true;
					break;
				}
			}
			// A key not found in the list is appended at its end.
			if(!existed) list.add(this);
			return Prefs.setHotspots(list);
		}
		return existed;
	}

	/**
	* Updates the stored profile with this name, else the one with this key,
	* else puts this profile first; the result becomes the active profile.
	**/
	public boolean saveOrReplaceFirst()
	{
		final List<WifiProfile> list = Prefs.getHotspots();
		WifiProfile existing = null;
		for(final WifiProfile wi : list)
		{
			if(wi.name.equals(this.name))
			{
				existing = wi;
				break;
			}
		}
		if(existing == null)
		{
			for(final WifiProfile wi : list)
			{
				if(wi.key == this.key)
				{
					existing = wi;
					break;
				}
			}
		}
		if(existing != null)
		{
			final String prevPass = existing.password;
			existing.name = this.name;
			existing.password = this.password;
			existing.type = this.type;
			// On API 26 and later the stored password is kept and the new one is dropped.
			if(App.isApi26Plus) existing.password = prevPass;
		}
		else
		{
			if(list.size() == 0)
			{
				list.add(this);
			}
			else
			{
				// Replacing rather than inserting keeps a non-empty list at the same size.
				list.set(0, this);
			}
			existing = list.get(0);
		}
		Prefs.setActHsId(existing.key);
		return Prefs.setHotspots(list);
	}

	public JSONObject toJson()
	{
		final JSONObject info = new JSONObject();
		try
		{
			info.put("i", this.key);
			info.put("S", this.name);
			info.put("P", this.password);
			info.put("T", this.type);
		}
		catch(final JSONException exception)
		{
			// A failed put is only printed, so the returned object may lack the keys after it.
			exception.printStackTrace();
		}
		return info;
	}
}

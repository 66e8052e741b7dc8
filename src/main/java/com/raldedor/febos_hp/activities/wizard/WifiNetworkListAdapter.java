/*
 * Shows one row per wireless network in a list, each row holding a name, an information text and
 * two icons taken from a map of values. getView inflates a row only when the list offers no
 * recycled view, finds its four child views once and caches them in a ViewHolder stored as the
 * row's tag. Later calls reuse that holder and only rewrite the values for the requested position.
 * The from and to arrays sit in static fields, so each new adapter replaces the arrays that every
 * instance reads.
 */
package com.raldedor.febos_hp.activities.wizard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

import java.util.HashMap;
import java.util.List;

public class WifiNetworkListAdapter extends SimpleAdapter {

	protected int size = 0;

	private List<HashMap<String, Object>> listMap;
	private Context context;
	private int resource;
	/**
	 * Static, so shared by all instances; fromList.length only decides how many times the binding
	 * loop in getView runs.
	 */
	protected static String[] fromList;
	protected static int[] resourceList;

	public WifiNetworkListAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {

		super(context, data, resource, from, to);

		// Held in fields because getView reads the data and inflation settings from them.
		listMap = data;
		this.context = context;
		this.resource = resource;
		WifiNetworkListAdapter.resourceList = to;
		WifiNetworkListAdapter.fromList = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a row the list returned earlier and now offers for reuse; null means a
		// new row must be inflated.
		View rowView = convertView;
		ViewHolder holder = null;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with false applies the parent's layout parameters without attaching
			// the row, because the list attaches it itself.
			rowView = inflater.inflate(resource, parent, false);

			holder = new ViewHolder();

			holder.networkName = (TextView) rowView.findViewById(R.id.wifiEntryName);
			// Map values are cast directly, so an entry under "SSID" or "information" that is not
			// a String, or an icon that is not a Drawable, throws ClassCastException.
			holder.networkName.setText((String) listMap.get(position).get("SSID"));
			holder.networkInformation = (TextView) rowView.findViewById(R.id.wifiEntryInformation);
			holder.networkInformation.setText((String) listMap.get(position).get("information"));
			holder.iconSecurity = (ImageView) rowView.findViewById(R.id.wifiEntrySecurityIcon);
			SystemUtilities.setImageViewLayerType(holder.iconSecurity);
			holder.iconSecurity.setImageDrawable((Drawable) listMap.get(position).get("iconSecurity"));
			holder.iconCompatibility = (ImageView) rowView.findViewById(R.id.wifiEntryCompatibility);
			SystemUtilities.setImageViewLayerType(holder.iconCompatibility);
			holder.iconCompatibility.setImageDrawable((Drawable) listMap.get(position).get("iconCompatibility"));

			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// Writes the same four values once per entry of fromList; with an empty from array a
		// recycled row keeps the values of the position it showed before.
		for (int i = 0; i < fromList.length; i++) {
			holder.networkName.setText((String) listMap.get(position).get("SSID"));
			holder.networkInformation.setText((String) listMap.get(position).get("information"));
			holder.iconSecurity.setImageDrawable((Drawable) listMap.get(position).get("iconSecurity"));
			holder.iconCompatibility.setImageDrawable((Drawable) listMap.get(position).get("iconCompatibility"));
		}

		return rowView;
	}

	// static class for graphic data objects
	private static class ViewHolder {
		TextView networkName;
		TextView networkInformation;
		ImageView iconSecurity;
		ImageView iconCompatibility;
	}
}

/*
 * Binds main menu row maps to an inflated row layout, showing each map's text, description and
 * icon drawable. getView inflates a row only when no view is recycled and caches its three child
 * views in a ViewHolder stored as the view's tag. On every call it writes the current position's
 * values into those views, so recycled rows show the right entry. The from and to arrays are kept
 * in static fields that each new adapter overwrites.
 */
package com.raldedor.febos_hp.activities.mainmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

//----------------------------------------------------------------------------------------------------------------------
public class MainMenuAdapter extends SimpleAdapter {
	//----------------------------------------------------------------------------------------------------------------------
	// Members Declarations
	//----------------------------------------------------------------------------------------------------------------------
	protected static String[] fromList;
	protected static int[] resourceList;
	protected int size = 0;

	/**
	 * These fields belong to each instance, so every adapter uses its own context, layout and data.
	 */
	private Context context;
	private int resource;
	private List<HashMap<String, Object>> listMap;

	/**
	 * Caches the row's three views, so a recycled convertView needs no further findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView text;
		TextView description;
	}

	//----------------------------------------------------------------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------------------------------------------------------------
	public MainMenuAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

		listMap = data;
		this.context = context;
		this.resource = resource;
		// Static assignment: the arrays of the last adapter constructed replace those of any
		// earlier one, and getView reads fromList from here.
		MainMenuAdapter.resourceList = to;
		MainMenuAdapter.fromList = from;
	}

	//----------------------------------------------------------------------------------------------------------------------
	// Methods
	//----------------------------------------------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with parent for layout parameters but not attached, because the list view
			// attaches the returned row itself.
			convertView =  inflater.inflate(resource, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.text = convertView.findViewById(R.id.menuItemText);
			viewHolder.text.setText((String) listMap.get(position).get("text"));
			viewHolder.description = convertView.findViewById(R.id.menuItemDescription);
			viewHolder.description.setText((String) listMap.get(position).get("description"));
			viewHolder.icon = convertView.findViewById(R.id.menuItemIcon);
			SystemUtilities.setImageViewLayerType(viewHolder.icon);
			// setLayerType exists from SDK 11 on. The icon gets a software layer, so its
			// PictureDrawable is drawn on a software canvas.
			if (Build.VERSION.SDK_INT >= 11) {
				viewHolder.icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			viewHolder.icon.setImageDrawable((Drawable) listMap.get(position).get("icon"));


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		// Runs once per entry in fromList, which is a single time with the one-entry array
		// ActivityMainMenu passes. Each pass writes this position's values, replacing whatever a
		// recycled view showed before.
		for (int index = 0; index < fromList.length; index++) {

			viewHolder.text.setText((String) listMap.get(position).get("text"));
			viewHolder.description.setText((String) listMap.get(position).get("description"));
			viewHolder.icon.setImageDrawable((Drawable) listMap.get(position).get("icon"));
		}

		return convertView;
	}
}

//----------------------------------------------------------------------------------------------------------------------

package com.raldedor.febos_hp.data.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldedor.febos_hp.R;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter for the energy table. Each row map must hold String values under "text", "value1",
 * "value2", "type" and "highlight". Rows are bound here in getView rather than through the from/to
 * mapping.
 */
public class EnergyTableListAdapter extends SimpleAdapter
{
	/**
	 * These fields belong to each instance, so every adapter uses its own data, context and layout.
	 */
	private List<HashMap<String, Object>> listMap = null;
	private Context context = null;
	private int resource;
	protected static String [] fromList;
	protected static int [] resourceList;
	protected int size = 0;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param data
	 *            The data layout is a list of maps. Each entry in the list
	 *            corresponds to one row in the list. The maps contain the data
	 *            for each row. The map contains a set of (key, value) pairs.
	 *            These values correspond to the names given in mFrom and the
	 *            views described in mTo.
	 * @param resource The resources that the item comes from
	 * @param from A list of column names representing the data to bind to the
	 *            UI. Can not be null.
	 * @param to   The views that should display column in the "from" parameter.
	 *            These should all be TextViews
	 */
	public EnergyTableListAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.listMap = data;
		this.context = context;
		this.resource = resource;
		EnergyTableListAdapter.resourceList = to;
		EnergyTableListAdapter.fromList = from;
	}
	/**
	 * @return A view with the data inserted into the text fields
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView,
			ViewGroup parent) {

		View view;
 		final TwoValuesViewHolder holder;
 		// Inflate and look up the three text views only when no recycled view is offered. A
 		// recycled view already carries its holder as tag.
 		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(resource, parent, false);
			holder = new TwoValuesViewHolder();
	        holder.textViewText = view.findViewById(R.id.textViewText);
	        holder.textViewValue1 = view.findViewById(R.id.textViewValue1);
	        holder.textViewValue2 = view.findViewById(R.id.textViewValue2);


			holder.textViewText.setText((String)listMap.get(position).get("text"));
			holder.textViewValue1.setText((String)listMap.get(position).get("value1"));
			holder.textViewValue2.setText((String)listMap.get(position).get("value2"));
			// A missing "type" or "highlight" entry throws NullPointerException here. "single"
			// hides the second value column; any other type shows it again.
			if (((String)listMap.get(position).get("type")).equals("single"))
				holder.textViewValue2.setVisibility(View.GONE);
			else
				holder.textViewValue2.setVisibility(View.VISIBLE);

			// Only the exact string "true" selects the highlight colour. Every other value sets
			// the normal colour, which matters because recycled views keep their last row's
			// colour.
			if (((String)listMap.get(position).get("highlight")).equals("true"))
			{
				holder.textViewText.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
				holder.textViewValue1.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
				holder.textViewValue2.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
			}
			else
			{
				holder.textViewText.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
				holder.textViewValue1.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
				holder.textViewValue2.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
			}

			// Lets the else branch below get the holder back from a recycled view.
			view.setTag(holder);
		} else {
		  view = convertView;
		  holder = (TwoValuesViewHolder) view.getTag();
		}

		// Fields are set again here because a recycled view still shows the texts, visibility and
		// colours of the row it displayed before.
		for (int i=0; i<fromList.length;i++) 
			{
			  holder.textViewText.setText((String)listMap.get(position).get("text"));
				holder.textViewValue1.setText((String)listMap.get(position).get("value1"));
				holder.textViewValue2.setText((String)listMap.get(position).get("value2"));
				if (((String)listMap.get(position).get("type")).equals("single"))
					holder.textViewValue2.setVisibility(View.GONE);
				else
					holder.textViewValue2.setVisibility(View.VISIBLE);

				if (((String)listMap.get(position).get("highlight")).equals("true"))
				{
					holder.textViewText.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
					holder.textViewValue1.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
					holder.textViewValue2.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color_hightlight));
				}
				else
				{
					holder.textViewText.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
					holder.textViewValue1.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
					holder.textViewValue2.setTextColor(parent.getResources().getColor(R.color.energy_table_text_color));
				}
			}		

		return view;

	}

	private static class TwoValuesViewHolder
	{
		TextView textViewText;
		TextView textViewValue1;
		TextView textViewValue2;
	}

}

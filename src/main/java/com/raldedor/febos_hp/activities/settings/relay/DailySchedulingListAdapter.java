package com.raldedor.febos_hp.activities.settings.relay;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;
import com.raldedor.febos_hp.framework.scheduling.Time;
import com.raldedor.febos_hp.framework.scheduling.TimeSlot;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter whose rows show a time slot and the relay action set for it, coloured by action.
 */
public class DailySchedulingListAdapter extends SimpleAdapter
{
	/**
	 * Context, layout and row data belong to each instance; the static fields are shared by every
	 * instance and each constructor call replaces them with its own arguments.
	 */
	private Context context;

    protected static int[] resourceList;
    private int resource;
    protected static String[] fromList;
    protected int size = 0;
    
    private List<HashMap<String, Object>> listMap;

	public DailySchedulingListAdapter(Context context, List<HashMap<String, Object>> listMap, int resource, String[] fromList, int[] resourceList)
	{
		super(context, listMap, resource, fromList, resourceList);
		this.listMap = listMap;
		this.context = context;
		this.resource = resource;
		DailySchedulingListAdapter.resourceList = resourceList;
		DailySchedulingListAdapter.fromList = fromList;
	};

    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;

        // Views are inflated and a holder attached only when there is no recycled row.
        if (convertView == null)
        {
            //create a new view of my layout and inflate it in the row
        	convertView = (View)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);
            holder = new ViewHolder();

            // Each row map must hold Time values under "from" and "to", and a RelayScheduleAction
            // under "state"; missing entries fail with NullPointerException.
            Time from = (Time)listMap.get(position).get("from");
        	Time to = (Time)listMap.get(position).get("to");
            holder.textViewFromTo = (TextView)convertView.findViewById(R.id.textViewFromTo);
            holder.textViewFromTo.setText(from.toString(context) + '-' + to.toString(context));
            
            holder.textViewState = (TextView)convertView.findViewById(R.id.textViewState);
            RelayScheduleAction schedule = (RelayScheduleAction)listMap.get(position).get("state");
            holder.textViewState.setText(getRelayActionText(schedule));
            holder.textViewState.setBackgroundColor(RelaySchedulerColorHelper.getColor(context, schedule));
            holder.textViewState.setTextColor(RelaySchedulerColorHelper.getInverseColor(context, schedule));
            
            convertView.setTag(holder);
        }
        else
        {
            //the view has existed and we just want to take its holder from the tag
        	holder = (ViewHolder)convertView.getTag();
        }
        
        //now we just assign the values of the current row to the views:
        for (int i = 0; i < fromList.length; i++)
        {
                // Updating TextViews content
        		holder.textViewFromTo = (TextView)convertView.findViewById(R.id.textViewFromTo);
        		// Runs for new and recycled rows alike, so row text comes from the "timeSlot"
        		// entry and overrides the from-to text set at creation.
        		holder.textViewFromTo.setText(getFromToHtmlText((TimeSlot)listMap.get(position).get("timeSlot")));
                RelayScheduleAction schedule = (RelayScheduleAction)listMap.get(position).get("state");
                holder.textViewState.setText(getRelayActionText(schedule));
                holder.textViewState.setBackgroundColor(RelaySchedulerColorHelper.getColor(context, schedule));
                holder.textViewState.setTextColor(RelaySchedulerColorHelper.getInverseColor(context, schedule));
        }
        
        //finally I return the constructed view
        return convertView;
    };
    
    public String getRelayActionText(RelayScheduleAction action)
    {
    	// Relay state 2 is shown as auto, 0 as off, and 1 as on. Any other value returns null,
    	// which leaves the state label empty.
    	switch (action.getRelayState())
    	{
    	case 2:
    		return context.getString(R.string.relay_mode_auto);
    	case 0:
    		return context.getString(R.string.relay_state_off);
    	case 1:
    		return context.getString(R.string.relay_state_on);
    	default:
    		return null;
    	}
    }
    
    private Spanned getFromToHtmlText(TimeSlot timeSlot)
    {
    	// getColor returns ARGB, and substring(2) drops the alpha byte; for example, 0xFF2196F3
    	// gives "ff2196f3" and then "#2196f3". This needs an opaque colour so the hex string has
    	// all eight digits.
    	String colorHex = "#" + Integer.toHexString(context.getResources().getColor(R.color.theme_color)).substring(2);
        return Html.fromHtml("<b><font color=\"" + colorHex + "\">" + timeSlot.getFrom().toString(context) + "</font></b> - <b><font color=\"" + colorHex + "\">" + timeSlot.getTo().toString(context) + "</font></b>");
    }
 
    //just in charge of handling the syncronization between the source XML and the created views
    private static class ViewHolder
    {
        TextView textViewFromTo;
        TextView textViewState;
    };
}

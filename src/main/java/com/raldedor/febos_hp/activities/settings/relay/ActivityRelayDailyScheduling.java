/*
 * Edits one day of a relay's weekly schedule, which arrives parcelled in the starting Intent
 * together with the day to open, 0 by default. Previous and Next step through days 0 to 6 with
 * wrap-around, and every change rebuilds the list through updateUI. Copy remembers a day index and
 * Paste rebuilds the current day from that day's slots. The All buttons set every slot to off, on
 * or auto, and tapping a row cycles that slot. OK hands the whole weekly schedule back to
 * ActivityRelayScheduler, and Cancel drops the edits.
 */
package com.raldedor.febos_hp.activities.settings.relay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayDailyScheduling;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelaySchedule;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayScheduleAction;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.scheduling.RelayWeeklyScheduling;
import com.raldedor.febos_hp.framework.scheduling.DailyScheduling;
import com.raldedor.febos_hp.framework.scheduling.InvalidSchedulingException;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityRelayDailyScheduling extends BaseActivity {
	public static final String TAG = "ActivityRelayDailyScheduling";

	private DailySchedulingListAdapter adapter;
	private ImageButton buttonPrevious;
	private ImageButton buttonNext;

	private TextView textViewTitle;
	private RelayWeeklyScheduling weeklyScheduling;
	private int dayOfTheWeek;
	private RelayDailyScheduling dailyScheduling;
	/**
	 * -1 means nothing copied yet, which keeps Paste disabled. Only the index is stored, so Paste
	 * reads the source day as it is at paste time.
	 */
	private int clipboardSourceIndex=-1;
	private List<HashMap<String, Object>> itemList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay_switch_daily_scheduling);
		textViewTitle=(TextView) findViewById(R.id.textViewTitle);
		Intent intent=getIntent();
		weeklyScheduling=intent.getParcelableExtra("relay_weekly_scheduling");
		dailyScheduling=weeklyScheduling.get(dayOfTheWeek=intent.getIntExtra("dayOfTheWeek", 0));
		updateUI();
		buttonPrevious=(ImageButton) findViewById(R.id.buttonPrevious);		
		SystemUtilities.setImageViewLayerType(buttonPrevious);
		buttonPrevious.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_previous, Color.BLACK, getResources().getColor(R.color.text_color)));
		buttonNext=(ImageButton) findViewById(R.id.buttonNext);		
		SystemUtilities.setImageViewLayerType(buttonNext);
		buttonNext.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_next, Color.BLACK, getResources().getColor(R.color.text_color)));
		((TextView)findViewById(R.id.textViewButtonPaste)).setEnabled(clipboardSourceIndex!=-1);
	}

	public void clickCopy(View v){
		clipboardSourceIndex=dayOfTheWeek;
		((TextView)findViewById(R.id.textViewButtonPaste)).setEnabled(clipboardSourceIndex!=-1);
	}
	
	public void clickPaste(View v){
		if (clipboardSourceIndex==-1) return;
		// Pasting a day onto itself is ignored, because clear() below would empty the source
		// before its slots were read.
		if (clipboardSourceIndex==dayOfTheWeek) return;
		RelayDailyScheduling tempDailyScheduler=weeklyScheduling.get(clipboardSourceIndex);
		dailyScheduling.clear();
		for (int c=0;c<tempDailyScheduler.size();c++){
			try {
				// A copy of each slot, so that editing this day leaves the source day as it is.
				RelaySchedule source=tempDailyScheduler.getSchedule(c);
				dailyScheduling.addSchedule(new RelaySchedule(source.getTimeSlot(), new RelayScheduleAction(source.getAction().getRelayState())));
			} catch (InvalidSchedulingException e) {}
		}
		updateUI();
	}

	public void clickAllOn(View v){
		setAllState(1);
	}
	
	public void clickAllOff(View v){
		setAllState(0);
	}
	
	public void clickAllAuto(View v){
		setAllState(2);
	}
	
	/**
	 * States follow getRelayActionText: 0 off, 1 on, 2 auto.
	 */
	private void setAllState(int state) {
		for (int c=0;c<dailyScheduling.size();c++){
			dailyScheduling.getSchedule(c).setAction(new RelayScheduleAction(state));
		}
		updateUI();
	}	
	
	public void clickOk(View v){
		Intent intent=new Intent(this, ActivityRelayScheduler.class);
		// With both flags, an existing ActivityRelayScheduler in the task is brought back with the
		// activities above it cleared, and it receives this Intent with the edited weekly
		// schedule.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("relay_weekly_scheduling", weeklyScheduling);
		startActivity(intent);
		finish();
	}

	public void clickCancel(View v){
		finish();		
	}

	public void clickNext(View v){
		dayOfTheWeek++;
		// Wraps forward from Saturday-style index 6 to 0; clickPrevious wraps 0 back to 6.
		if (dayOfTheWeek>6) dayOfTheWeek=0;
		dailyScheduling=weeklyScheduling.get(dayOfTheWeek);
		updateUI();
	}

	public void clickPrevious(View v){
		dayOfTheWeek--;
		if (dayOfTheWeek<0) dayOfTheWeek=6;
		dailyScheduling=weeklyScheduling.get(dayOfTheWeek);
		updateUI();
	}

	
	private void updateUI(){
		initListItems();
		initListView();
		textViewTitle.setText(DailyScheduling.getNameOfTheDay(dayOfTheWeek));
	}
	public void initListView() { 
		ListView listView = (ListView) findViewById(R.id.listViewScheduling);
		
		adapter = new DailySchedulingListAdapter(
				listView.getContext(), 
				itemList, 
				R.layout.daily_scheduling_item, 
				new String[] { "index" }, 
				new int[] { R.id.textViewIndex });
		listView.setAdapter(adapter);

		// Tapping an item cycles its relay state and refreshes the state cell
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// Uses the stored slot index rather than the row position, because rows whose
				// slots threw in initListItems are left out and the two can differ.
				int index = (Integer) itemList.get(position).get("index");
				dailyScheduling.getSchedule(index).getAction().rollState();
				
				// Only the tapped row's state cell is repainted instead of rebuilding the whole
				// list.
				TextView tv_state=(TextView)view.findViewById(R.id.textViewState);
				tv_state.setBackgroundColor(RelaySchedulerColorHelper.getColor(getBaseContext(), dailyScheduling.getSchedule(index).getAction()));
				tv_state.setTextColor(RelaySchedulerColorHelper.getInverseColor(getBaseContext(), dailyScheduling.getSchedule(index).getAction()));
				tv_state.setText(getRelayActionText(dailyScheduling.getSchedule(index).getAction())); 
        }

		});
	}

	public void initListItems() {
		itemList = new ArrayList<HashMap<String, Object>>();

		for (int c = 0; c < dailyScheduling.size(); c++) {
			try {
				RelaySchedule schedule = dailyScheduling.getSchedule(c);
				HashMap<String, Object> map=new HashMap<String, Object>();
				// The adapter binds only "index" directly; the other keys are left for
				// DailySchedulingListAdapter to use.
				map.put("index", c);
				map.put("timeSlot", schedule.getTimeSlot());
				map.put("from", schedule.getTimeSlot().getFrom());
				map.put("to", schedule.getTimeSlot().getTo());
				map.put("state", schedule.getAction());
				itemList.add(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public String getRelayActionText(RelayScheduleAction action) {
		switch (action.getRelayState()) {
		case 0:
			return getString(R.string.relay_state_off);
		case 1:
			return getString(R.string.relay_state_on);
		case 2:
			return getString(R.string.relay_mode_auto);
		}
		// Any state other than 0, 1 or 2 yields null.
		return null;
	}
}

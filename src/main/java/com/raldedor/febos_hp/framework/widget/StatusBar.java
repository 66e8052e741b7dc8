/*
 * Shows a status strip with a title and four icons: alarm, update, synchronization, and a
 * connectivity icon chosen by connection type. The constructor inflates the layout, reads the
 * title and two colors from XML attributes, and loads the three fixed icons into static drawables.
 * onFinishInflate then looks up the child views, assigns those drawables, hides the three flag
 * icons and builds a two-second timer. While the view is attached, update reads flags from the
 * global data set each time the timer ends, and the timer restarts itself. The icons therefore
 * refresh every two seconds until the view is detached or setActive(false) cancels the timer.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.remotedevice.connectivity.ConnectionType;
import com.raldedor.febos_hp.framework.svg.SVG;
import com.raldedor.febos_hp.framework.svg.SVGBuilder;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class StatusBar extends RelativeLayout  {
	
	/**
	 * Restarted from its own onFinish, so it acts as a repeating two-second refresh; it is started
	 * on attach and by setActive(true), and cancelled on detach and by setActive(false).
	 */
	private CountDownTimer timerRefresh;

	private TextView textViewTitle;
	private ImageView imageViewIconWifi;
	private ImageView imageViewIconAlarm;
	private ImageView imageViewIconUpdate;
	private ImageView imageViewIconSynchronization;
	
	private String title;
	private boolean active = false;
	
	/**
	 * Tint for the connectivity icon in normal operation; fadedColor replaces it while the data
	 * set reports a communication failure, and XML attributes can override both.
	 */
	private int color = Color.WHITE;
	private int fadedColor = 0xffeeeeee;
	
	/**
	 * Static, so shared by every StatusBar; each constructor reloads them through SvgCache and
	 * overwrites the previous values before onFinishInflate assigns them to the views.
	 */
	private static PictureDrawable pdAlarm;
	private static PictureDrawable pdSynchronization;
	private static PictureDrawable pdUpdate;


	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.widget_status_bar, this, true);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StatusBar);
		parseAttributes(array);
		
		pdAlarm = SvgCache.getSvgPictureDrawable(getResources(), R.raw.status_bar_alarm,Color.BLACK, Color.WHITE);
		pdSynchronization = SvgCache.getSvgPictureDrawable(getResources(), R.raw.status_bar_sync,Color.BLACK, Color.WHITE);
		pdUpdate = SvgCache.getSvgPictureDrawable(getResources(), R.raw.status_bar_icon_update,Color.BLACK, Color.WHITE);
		
	}


	/**
	 * Reads by index into the StatusBar styleable: index 2 is the title, 0 the normal color and 1
	 * the faded color, each color keeping its field default when absent. Recycling frees the
	 * array, so every read must come before it.
	 */
	private void parseAttributes(TypedArray array) {
		title = array.getString(2);
		color = array.getColor(0, color);
		fadedColor = array.getColor(1, fadedColor);
		
		array.recycle();
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		this.textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
		
		this.imageViewIconWifi = (ImageView)this.findViewById(R.id.imageViewIconWifi);
		SystemUtilities.setImageViewLayerType(this.imageViewIconWifi);

		this.imageViewIconAlarm = (ImageView)this.findViewById(R.id.imageViewIconAlarm);
		SystemUtilities.setImageViewLayerType(this.imageViewIconAlarm);
		this.imageViewIconAlarm.setImageDrawable(pdAlarm);
		this.imageViewIconAlarm.setVisibility(View.GONE);

		this.imageViewIconUpdate = (ImageView)this.findViewById(R.id.imageViewIconUpdate);
		SystemUtilities.setImageViewLayerType(this.imageViewIconUpdate);
		this.imageViewIconUpdate.setImageDrawable(pdUpdate);
		this.imageViewIconUpdate.setVisibility(View.GONE);

		this.imageViewIconSynchronization = (ImageView)this.findViewById(R.id.imageViewIconSynchronization);
		SystemUtilities.setImageViewLayerType(this.imageViewIconSynchronization);
		this.imageViewIconSynchronization.setImageDrawable(pdSynchronization);
		this.imageViewIconSynchronization.setVisibility(View.GONE);

		// The interval equals the total, so onTick has nothing to do; the work happens in
		// onFinish, which refreshes the icons and starts the same timer again.
		this.timerRefresh = new CountDownTimer(2000,2000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				update(GlobalDataSet.getInstance().getDataSet());
				timerRefresh.start();
			}
		};
		
		this.textViewTitle.setText(this.title);

	}
	

	/**
	 * Set in onDetachedFromWindow and cleared by onAttachedToWindow. While it is set, update
	 * leaves every view as it is.
	 */
	private boolean detached = false; 
	private void update(DataSet dataSet) {
		
		if (detached)
			return;
		
		// Each flag sits in its own try, so a lookup that throws for one key leaves that icon as
		// it was and still lets the others update.
		try {
			this.imageViewIconAlarm.setVisibility(dataSet.getBoolean("alarm_active")? View.VISIBLE : View.GONE);
		} catch (Exception e) { }
		
		
		try {
			this.imageViewIconUpdate.setVisibility(dataSet.getBoolean("update_available")? View.VISIBLE : View.GONE);
		} catch (Exception e) { }
		
		
		try {
			this.imageViewIconSynchronization.setVisibility(dataSet.getBoolean("sync_active")? View.VISIBLE : View.GONE);
		} catch (Exception e) { }
		
		try {
			
			// The stored integer is used as an index into ConnectionType values; a value outside
			// that range, such as -1, throws and the catch leaves the connectivity icon unchanged.
			ConnectionType connectionType = ConnectionType.values()[dataSet.getInt("connection_type")];
			
			boolean wrong = dataSet.getBoolean("connection_wrong_environment");
			
			SVG svg = null;
			
			// Local copy, so a failure only tints this pass; with the defaults, a failure draws
			// the icon in 0xffeeeeee instead of white.
			int _color = color;
			if (dataSet.getBoolean("communication_failure"))
				_color = fadedColor;
			
			
			switch (connectionType) {
			case TCP_DIRECT:
			// For direct, relay and LAN links the wrong-environment flag picks the variant
			// resource; WAN and virtual links have a single icon each.
			if (wrong)
				svg =  new SVGBuilder()
						.readFromResource(getResources(), R.raw.status_bar_connectivity_direct_wrong)
						.setColorSwap(Color.BLACK,_color)
						.build(); 
			else 
				svg =  new SVGBuilder()
						.readFromResource(getResources(), R.raw.status_bar_connectivity_direct)
						.setColorSwap(Color.BLACK,_color)
						.build(); 
								
				break;
			case TCP_WAN:
				svg =  new SVGBuilder()
						.readFromResource(getResources(), R.raw.status_bar_connectivity_wan)
						.setColorSwap(Color.BLACK,_color)
						.build(); 
				break;
			case TCP_RELAY:
				if (wrong)
					svg =  new SVGBuilder()
							.readFromResource(getResources(), R.raw.status_bar_connectivity_cloud_wrong)
							.setColorSwap(Color.BLACK,_color)
							.build(); 
				else	
					svg =  new SVGBuilder()
							.readFromResource(getResources(), R.raw.status_bar_connectivity_cloud)
							.setColorSwap(Color.BLACK,_color)
							.build(); 
				
				break;
			case TCP_LAN:
				if (wrong)
					svg =  new SVGBuilder()
							.readFromResource(getResources(), R.raw.status_bar_connectivity_wifi_wrong)
							.setColorSwap(Color.BLACK,_color)
							.build(); 
				else
					svg =  new SVGBuilder()
							.readFromResource(getResources(), R.raw.status_bar_connectivity_wifi)
							.setColorSwap(Color.BLACK,_color)
							.build(); 
				
				break;
			case VIRTUAL:
				svg =  new SVGBuilder()
						.readFromResource(getResources(), R.raw.status_bar_connectivity_virtual)
						.setColorSwap(Color.BLACK,_color)
						.build(); 
				break;
				default:
					
					this.imageViewIconWifi.setImageDrawable(null);
					this.imageViewIconWifi.setVisibility(View.GONE);
			}
					
			this.imageViewIconWifi.setImageDrawable(svg.getDrawable());
			this.imageViewIconWifi.setVisibility(View.VISIBLE);

		} catch (Exception e) { }

		
	}	
	
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		detached=true;
		
		try {
			timerRefresh.cancel();
		} catch (Exception e) {
		}

	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Cleared before update runs, since update would otherwise return at once; the immediate
		// call shows current state without waiting two seconds for the first timer round.
		detached = false;
		
		update(GlobalDataSet.getInstance().getDataSet());
		timerRefresh.start();
	}
	

	
	/**
	 *  Active data refresh
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active) {
			update(GlobalDataSet.getInstance().getDataSet());
			// Cancelling first means that a call made while the timer is already running restarts
			// the countdown from a full two seconds.
			timerRefresh.cancel();
			timerRefresh.start();
		} else 
			timerRefresh.cancel();
			
	}
	

	
	/**
	 * Set title
	 * @param cs
	 */
	public void setTitle(CharSequence cs) {
		
		// textViewTitle is assigned in onFinishInflate, so these setters work only after inflation
		// has finished; they replace the title read from XML.
		this.textViewTitle.setText(cs);
		
	}
	
	/**
	 * Set title
	 * @param r
	 */
	public void setTitle(String r) {
		
		this.textViewTitle.setText(r);
		
	}
	

}

/*
 * Draws a power-flow diagram from three named child elements ("production", "grid" and
 * "consumption"), a central animated image and a top separator. After inflation it collects the
 * elements, sends the consumption element's actions on to an outside listener, and shows the
 * items. Each layout pass with its changed flag set recomputes every size from one gauge size.
 * update pushes a DataSet's limits, values, validity and flow state into the children. The view
 * starts invisible and is made visible on the first layout pass whose changed flag is false.
 */
package com.raldedor.febos_hp.widgets.synoptic;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.data.DataSet;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.StatusDataSetHelper;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.SynopticState;

import java.util.ArrayList;

public class SynopticFebos2 extends RelativeLayout implements ISynoptic{

	public static final String TAG = SynopticFebos2.class.getSimpleName();	
	
	/**
	 * Resource id of the animation now set on the central image; 0 means none has been set yet, so
	 * the first mapped state installs one.
	 */
	private int lastCentralFlowAnimation = 0;
	/**
	 * Direct children that are SynopticElement, in child order; filled once in onFinishInflate and
	 * searched by name in getItem and getMeterItem.
	 */
	private ArrayList<SynopticElement>elements;
	private ImageView imageViewCentralFlow;
	private ImageView imageViewTopSeparator;
	
	private DataSet dataSet;
	
	/**
	 * Set once the view has been shown in onLayout, so later unchanged passes skip setVisibility.
	 */
	boolean itemsVisible = false;
	private OnElementActionListener elementActionListener = null;
	
	public SynopticFebos2(Context context, AttributeSet attrs) {
		super(context, attrs);
		elements = new ArrayList<SynopticElement>();
		// Kept hidden until onLayout has sized the elements.
		this.setVisibility(INVISIBLE);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;
		
		imageViewTopSeparator = (ImageView)findViewById(R.id.imageViewTopSeparator);
		imageViewCentralFlow = (ImageView)findViewById(R.id.imageViewFlowAnimation);
		imageViewCentralFlow.setVisibility(INVISIBLE);
		
		// enumerate synoptic elements
		for (int i = 0; i != getChildCount(); i++)
			if (getChildAt(i) instanceof SynopticElement)
				elements.add((SynopticElement)getChildAt(i));
		 
		// initially hide all elements (show later after initialization)
		for (SynopticElement element : elements)
			element.setVisibility(INVISIBLE);
		
		// Sends consumption element actions to onElementActionListener, which passes them on only
		// if a listener was given through setOnElementClickListener.
		OnElementActionListener onConsumptionElementActionListener = new OnElementActionListener() {
			@Override
			public void onElementAction(SynopticElement element, int action) {
				onElementActionListener(element, action);
			}
		};
		
		getItem("consumption").setOnElementClickListener(onConsumptionElementActionListener);
		
		// update returns at once if dataSet is still null, leaving only visibility, gauge minimums
		// and the production colour set.
		initialize();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (changed) {
			
			if (isInEditMode())
				return;
			
			int measuredWidth = right - left;
			int measuredHeight = bottom - top;
				
			// Without positive bounds, the shrink loop below cannot settle on a usable size.
			if (measuredHeight <= 0 || measuredWidth <= 0)
				return;
			
			float gaugeSize, cursorSize, itemSize, flowAnimationHeight, flowAnimationWidth, topSeparatorWidth;
			
			// attempt to reduce the gauge size to match both width and height constraints
			boolean canFit = true;
			// Starts from half the larger side and divides by 1.05 until two gauges plus the flow
			// image fit in height/1.1, and two gauges plus the separator fit in width. Example: at
			// 1000x600 it starts at 500, and the height limit is (int)(600/1.1) = 545. Since
			// 500*(2+1/1.55) is about 1323, it shrinks 19 times to about 197.9. That gives a flow
			// image of about 127.7 by 327.3, a separator of 49.5 and a consumption width of 445.
			gaugeSize = Math.max(measuredHeight, measuredWidth)/2.0f;
			do {
				float scaleGaugeDown = 1.05f;
				flowAnimationHeight = gaugeSize/1.55f;
				flowAnimationWidth = flowAnimationHeight*2.5635593f;
				topSeparatorWidth = gaugeSize/4;
				canFit =      ((2*gaugeSize+flowAnimationHeight) <= (int)(measuredHeight/1.1f))
							&&  ((2*gaugeSize+topSeparatorWidth) <= measuredWidth);
				if (!canFit)
					gaugeSize = gaugeSize / scaleGaugeDown;
			} while (!canFit);
			
			cursorSize = gaugeSize;
			itemSize = gaugeSize;
			
			imageViewTopSeparator.getLayoutParams().width = (int)topSeparatorWidth;
			imageViewTopSeparator.getLayoutParams().height = (int)gaugeSize;
			imageViewCentralFlow.getLayoutParams().height = (int)flowAnimationHeight;
			imageViewCentralFlow.getLayoutParams().width = (int)flowAnimationWidth;
			
			// Production and grid are squares one gauge size wide; consumption spans both gauges
			// plus the separator.
			SynopticElement element1 = getItem("production");
			element1.getLayoutParams().width = (int)itemSize;
			element1.getLayoutParams().height = (int)itemSize;
			element1.adjustInnerViewSize(cursorSize);
			
			SynopticElement element2 = getItem("grid");
			element2.getLayoutParams().width = (int)itemSize;
			element2.getLayoutParams().height = (int)itemSize;
			element2.adjustInnerViewSize(cursorSize);
			
			SynopticElement consumptionElement = getItem("consumption");
			consumptionElement.getLayoutParams().width = (int)(2*gaugeSize+topSeparatorWidth);
			consumptionElement.getLayoutParams().height = (int)itemSize;
			consumptionElement.adjustInnerViewSize(cursorSize);
		
		} else {
			// A pass with no size change comes after sizes were applied, so the view is shown
			// here, once.
			if (!itemsVisible) {
				setVisibility(VISIBLE);
				itemsVisible = true;
			}
		}
		
	}
	
	private void initialize() {
		imageViewCentralFlow.setVisibility(VISIBLE);
		getMeterItem("grid").setMin(0.0f);
		getItem("grid").setVisibility(VISIBLE);
		getMeterItem("production").setMin(0.0f);
		getItem("production").setVisibility(VISIBLE);
		getMeterItem("production").getGauge().setColor(getResources().getColor(R.color.green));
		getItem("consumption").setVisibility(VISIBLE);
		update(dataSet);
	}
	
	private void updateFlowAnimation(DataSet dataSet) {
		
		// get the state
		SynopticState state = StatusDataSetHelper.getSynopticState(dataSet);
		// With no known state, the current animation keeps running.
		if (state == null) {
			return;
		}
		
		// check if the state has changed
		int animationResourceId = 0;
		
		// Each state picks its own frame animation; any state not listed leaves the animation
		// unchanged.
		switch (state) {
			case IDLE:							animationResourceId = R.drawable.synoptic_d_anim_f_frames; break;
			case PRODUCTION_INTAKE: 			animationResourceId = R.drawable.synoptic_d_anim_c_frames; break;
			case PRODUCTION_CONSUMPTION_WITHDRAWAL:animationResourceId = R.drawable.synoptic_d_anim_a_frames; break;
			case PRODUCTION_CONSUMPTION:		animationResourceId = R.drawable.synoptic_d_anim_d_frames; break;
			case PRODUCTION_CONSUMPTION_INTAKE:	animationResourceId = R.drawable.synoptic_d_anim_b_frames; break;
			case CONSUMPTION_WITHDRAWAL:		animationResourceId = R.drawable.synoptic_d_anim_e_frames; break;
			case ERROR:							animationResourceId = R.drawable.synoptic_d_anim_g_frames; break;
			default:							return;
		}
		
		// Only a new resource is installed and started, so repeated updates in the same state do
		// not restart the animation from its first frame.
		if (lastCentralFlowAnimation != animationResourceId) {
			lastCentralFlowAnimation = animationResourceId;
			imageViewCentralFlow.setBackgroundResource(animationResourceId);
			// The cast holds only while each mapped resource is an animation drawable.
			AnimationDrawable drawable = (AnimationDrawable)imageViewCentralFlow.getBackground();
			drawable.start();
		}

	}
	
	/**
	 * Returns the first element with the given name, cast to IMeterElement, or null when none
	 * matches; the named element must implement that interface or the cast fails.
	 */
	private IMeterElement getMeterItem(String elementName) {
		for (SynopticElement element : elements) {
			if (element.getName().equals(elementName)) {
				return (IMeterElement)element;
			}
		}
		return null;
	}
	
	@Override
	public SynopticElement getItem(String elementName) {
		for (SynopticElement element : elements) {
			if (element.getName().equals(elementName)) {
				return element;
			}
		}
		return null;
	}
	
	@Override
	public void update(DataSet dataSet) {

		// A null set leaves every element as it was.
		if (dataSet == null) {
			return;
		}
		
		getMeterItem("production").setMax(dataSet.getFloat("generationCapacity"));
		// Grid uses the larger of generationCapacity and exchangePower: with 3.0 and 4.5 its
		// maximum is 4.5.
		getMeterItem("grid").setMax(Math.max(dataSet.getFloat("generationCapacity"), dataSet.getFloat("exchangePower")));
		updateFlowAnimation(dataSet);
		getMeterItem("grid").setValue(StatusDataSetHelper.getExchangedPower(dataSet));
		// The grid gauge colour is chosen again on each update: red while withdrawing, green
		// otherwise.
		if (StatusDataSetHelper.isWithdrawing(dataSet)) {
			getMeterItem("grid").getGauge().setColor(getResources().getColor(R.color.theme_red));
		} else {
			getMeterItem("grid").getGauge().setColor(getResources().getColor(R.color.theme_green));
		}
		getMeterItem("production").setValue(dataSet.getFloat("producedPower"));
		// Validity of the whole set goes to all three elements before consumption reads the set
		// itself.
		getItem("grid").setValidValue(dataSet.isValid());
		getItem("production").setValidValue(dataSet.isValid());
		getItem("consumption").setValidValue(dataSet.isValid());
		getItem("consumption").update(dataSet);
		
	}

	public void setOnElementClickListener(OnElementActionListener listener) {
		this.elementActionListener = listener;
	}
	
	/**
	 * Called by the consumption element's wrapper listener; does nothing while no listener is set.
	 */
	protected void onElementActionListener(SynopticElement element, int actionCode) {
		if (elementActionListener != null)
			elementActionListener.onElementAction(element, actionCode);
	}

	public DataSet getDataSet() { return dataSet; }
	/**
	 * Only stores the set; nothing is redrawn until update is called.
	 */
	public void setDataSet(DataSet dataSet) { this.dataSet = dataSet; }
}

/*
 * Image view that shows an SVG raw resource as a PictureDrawable from SvgCache. The resource id
 * comes from an XML attribute and is applied in onFinishInflate, or later through
 * setSvgResourceId.
 */
package com.raldedor.febos_hp.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.framework.svg.SvgCache;

public class SvgImageView extends AppCompatImageView {

	private int mMaxWidth;
	private int mMaxHeight;
	private int svgResourceId = 0;
	private boolean useHeightForWidth = false;
	private boolean mAdjustViewBounds;
	
	
	public SvgImageView(Context context) {
		super(context);
	}	
	
	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SvgImageView);
		parseAttributes(array);
	}

	private void parseAttributes(TypedArray array) {
		// Styleable index 2 holds the raw SVG resource and index 3 the height-for-width flag; a
		// resource id of 0 means no SVG is set.
		this.svgResourceId = array.getResourceId(2, 0);
		this.useHeightForWidth = array.getBoolean(3, false);
		array.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Software layer on API 11 and later, because older hardware-accelerated canvases do not
		// support drawing Picture content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
		
		// A resource that fails to load is ignored here and leaves the view empty;
		// setSvgResourceId has no such catch, so its failures reach the caller.
		try {
			if (this.svgResourceId!=0)
				this.setImageDrawable(SvgCache.getSvgPictureDrawable(getContext().getResources(), this.svgResourceId));
		} catch (Exception e) {
		}

	}
	
	
	
	public int getSvgResourceId() {
		return svgResourceId;
	}

	public void setSvgResourceId(int svgResourceId) {
		this.svgResourceId = svgResourceId;
		this.setImageDrawable(SvgCache.getSvgPictureDrawable(getContext().getResources(), this.svgResourceId));
	}

}

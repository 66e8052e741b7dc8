/*
 * Stand-in for the Android support library's android.support.v7.widget.AppCompatImageView (served
 * only as an AAR whose resources would have to be merged): a plain framework ImageView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {

	public AppCompatImageView(Context context) {
		super(context);
	}

	public AppCompatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Stand-in for the Android support library's android.support.v7.widget.AppCompatButton (served
 * only as an AAR whose resources would have to be merged): a plain framework Button.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AppCompatButton extends Button {

	public AppCompatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

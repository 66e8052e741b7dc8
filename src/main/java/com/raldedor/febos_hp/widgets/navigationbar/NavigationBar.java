/*
 * Renders a four-button bar inflated from a layout and turns taps into navigation. The menu,
 * monitor and analysis buttons each start their activity through loadActivityByAction and then
 * report the action to the single registered OnNavigationActionListener. The help button instead
 * asks the hosting context for its help context and opens help directly. The hosting screen calls
 * selectAndDisableButton to mark its own button, which is disabled and drawn in the theme colour
 * while the other three are re-enabled, so the bar shows whatever the last call set.
 */
package com.raldedor.febos_hp.widgets.navigationbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.IContextHelpActivity;
import com.raldedor.febos_hp.activities.analysis.ActivityAnalysis;
import com.raldedor.febos_hp.activities.help.ActivityHelp;
import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class NavigationBar extends LinearLayout {
    /**
     * Identifies the four destinations, shared by loadActivityByAction, selectAndDisableButton and
     * the listener callback.
     */
    public static enum NavigationAction {
        MONITOR,
        ANALYSIS,
        MENU,
        HELP
    };

    /**
     * Button references are looked up once in the constructor and reused by the click handlers and
     * selectAndDisableButton.
     */
    private ImageButton imageViewMenu;
    private ImageButton imageViewMonitor;
    private ImageButton imageViewAnalysis;
    private ImageButton imageViewHelp;

    /**
     * Holds at most one listener; a new registration replaces the old one, and null turns
     * notifications off.
     */
    private OnNavigationActionListener onNavigationActionListener = null;

    /**
     * Forwards an action to the listener if one is registered; with none set the action is dropped
     * without error.
     */
    private void onNavigationAction(NavigationAction action) {
        if (onNavigationActionListener != null) {
            onNavigationActionListener.onNavigationActionChanged(action);
        }
    }

    /**
     * Initializes a new instance of the NavigationBar class.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public NavigationBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children to this LinearLayout, which
        // is why the findViewById calls below find the buttons on this view.
        inflater.inflate(R.layout.ui_navigation_bar, this, true);

        imageViewMenu = ((ImageButton)findViewById(R.id.buttonMenu));
        // Each button gets the SystemUtilities layer-type setup before any drawable is assigned by
        // selectAndDisableButton.
        SystemUtilities.setImageViewLayerType(imageViewMenu);
        imageViewMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is requested first and the listener is notified afterwards, so a
                // listener sees the action only after startActivity has been called.
                loadActivityByAction(NavigationAction.MENU);
                onNavigationAction(NavigationAction.MENU);
            }
        });

        imageViewMonitor = ((ImageButton)findViewById(R.id.buttonMonitor));
        SystemUtilities.setImageViewLayerType(imageViewMonitor);
        imageViewMonitor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadActivityByAction(NavigationAction.MONITOR);
                onNavigationAction(NavigationAction.MONITOR);
            }
        });

        imageViewAnalysis = (ImageButton)findViewById(R.id.buttonAnalysis);
        SystemUtilities.setImageViewLayerType(imageViewAnalysis);
        imageViewAnalysis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadActivityByAction(NavigationAction.ANALYSIS);
                onNavigationAction(NavigationAction.ANALYSIS);
            }
        });

        imageViewHelp = (ImageButton)findViewById(R.id.buttonHelp);
        SystemUtilities.setImageViewLayerType(imageViewHelp);
        imageViewHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Help is opened for the host's own help context rather than through
                    // loadActivityByAction, and no listener is notified. If the host context is
                    // not an IContextHelpActivity the cast throws, the exception is swallowed and
                    // the tap does nothing.
                    IContextHelpActivity ctx = (IContextHelpActivity)getContext();
                    ActivityHelp.showHelp(getContext(), ctx.getHelpContext());
                } catch (Exception ignore) {

                }
            }
        });
    }

    /**
     * Registers the listener that is called after the menu, monitor and analysis buttons start
     * their activity; passing null removes it.
     */
    public void setOnNavigationAction(OnNavigationActionListener listener) {
        onNavigationActionListener = listener;
    }

    /**
     * Maps an action to an activity class and starts it with this view's context.
     */
    private void loadActivityByAction(NavigationAction action) {
        Class<?> cls = null;

        switch (action) {
            case MONITOR:
                // The monitor target is chosen at runtime from the context, so it can differ
                // between calls.
                cls = ActivityStartupCheck.getCorrectActivityClass(getContext());
                break;
            case ANALYSIS:
                cls = ActivityAnalysis.class;
                break;
            case MENU:
                cls = ActivityMainMenu.class;
                break;
            case HELP:
                cls = ActivityHelp.class;
                break;
            default:
                break;
        }

        // A null class, whether from the default branch or from getCorrectActivityClass, means
        // nothing is started.
        if (cls != null) {
            Intent cancelIntent = new Intent(getContext(), cls);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance of that activity
            // to the front of its task instead of stacking a new copy.
            cancelIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getContext().startActivity(cancelIntent);
        }
    }

    /**
     * Marks the button for action as the current screen. That button is un-pressed, disabled so it
     * cannot be tapped again, and tinted with R.color.theme_color, while the other three are
     * un-pressed, enabled and tinted 0xEFEFEF. Every branch sets all four buttons, so each call
     * fully replaces the previous selection; for example, MONITOR followed by ANALYSIS leaves only
     * the analysis button disabled.
     */
    public void selectAndDisableButton(NavigationAction action) {
        switch(action) {
            case MONITOR:
                // setPressed(false) clears any pressed highlight before the enabled state and
                // drawable change.
                imageViewMonitor.setPressed(false);
                imageViewMonitor.setEnabled(false);
                imageViewMonitor.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_home, -1, this.getResources().getColor(R.color.theme_color)));
                imageViewAnalysis.setPressed(false);
                imageViewAnalysis.setEnabled(true);
                imageViewAnalysis.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_analysis, -1, 0xEFEFEF));
                imageViewMenu.setPressed(false);
                imageViewMenu.setEnabled(true);
                imageViewMenu.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_menu, -1, 0xEFEFEF));
                imageViewHelp.setPressed(false);
                imageViewHelp.setEnabled(true);
                imageViewHelp.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_help, -1, 0xEFEFEF));

                break;
            case ANALYSIS:
                imageViewAnalysis.setPressed(false);
                imageViewAnalysis.setEnabled(false);
                imageViewAnalysis.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_analysis, -1, this.getResources().getColor(R.color.theme_color)));
                imageViewMonitor.setPressed(false);
                imageViewMonitor.setEnabled(true);
                imageViewMonitor.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_home, -1, 0xEFEFEF));
                imageViewMenu.setPressed(false);
                imageViewMenu.setEnabled(true);
                imageViewMenu.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_menu, -1, 0xEFEFEF));
                imageViewHelp.setPressed(false);
                imageViewHelp.setEnabled(true);
                imageViewHelp.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_help, -1, 0xEFEFEF));

                break;
            case MENU:
                imageViewMenu.setPressed(false);
                imageViewMenu.setEnabled(false);
                imageViewMenu.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_menu, -1, this.getResources().getColor(R.color.theme_color)));
                imageViewMonitor.setPressed(false);
                imageViewMonitor.setEnabled(true);
                imageViewMonitor.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_home, -1, 0xEFEFEF));
                imageViewAnalysis.setPressed(false);
                imageViewAnalysis.setEnabled(true);
                imageViewAnalysis.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_analysis, -1, 0xEFEFEF));
                imageViewHelp.setPressed(false);
                imageViewHelp.setEnabled(true);
                imageViewHelp.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_help, -1, 0xEFEFEF));

                break;
            case HELP:
                imageViewHelp.setPressed(false);
                imageViewHelp.setEnabled(false);
                imageViewHelp.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_help, -1, this.getResources().getColor(R.color.theme_color)));
                imageViewMenu.setPressed(false);
                imageViewMenu.setEnabled(true);
                imageViewMenu.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_menu, -1, 0xEFEFEF));
                imageViewMonitor.setPressed(false);
                imageViewMonitor.setEnabled(true);
                imageViewMonitor.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_home, -1, 0xEFEFEF));
                imageViewAnalysis.setPressed(false);
                imageViewAnalysis.setEnabled(true);
                imageViewAnalysis.setImageDrawable(SvgCache.getSvgPictureDrawable(this.getResources(), R.raw.nb_analysis, -1, 0xEFEFEF));

                break;
        }
    }
}

/*
 * Shows an analysis screen whose swipeable panels chart energy, power and temperature data for a
 * selectable date range. The date filter bar presets, the custom-date dialog and the next/previous
 * buttons each change currentFilter and then start an AsyncDataCollectorTask. That task clears
 * every panel on the UI thread, reads raw items from DataBase on a worker thread, trims future
 * items in demo mode, and feeds the resulting EnergyDataSet to every panel manager using the
 * filter's granularity. A self-restarting five-minute timer reloads when the range covers the
 * current moment. onResume reloads on first display or when the static updateViewRequest flag is
 * set.
 */
package com.raldedor.febos_hp.activities.analysis;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.activities.BaseActivity;
import com.raldedor.febos_hp.activities.IContextHelpActivity;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.data.analysis.ChartConsumedEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.ChartConsumedPowerPanelManager;
import com.raldedor.febos_hp.data.analysis.ChartEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.ChartPdcEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.ChartPdcPowerPanelManager;
import com.raldedor.febos_hp.data.analysis.ChartPowerPanelManager;
import com.raldedor.febos_hp.data.analysis.EnergyTableListPanelManager;
import com.raldedor.febos_hp.data.analysis.PieConsumedEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.PiePdcEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.PieProducedEnergyPanelManager;
import com.raldedor.febos_hp.data.analysis.TemperatureChartPanelManager;
import com.raldedor.febos_hp.framework.data.DataGranularity;
import com.raldedor.febos_hp.framework.data.DateFilter;
import com.raldedor.febos_hp.framework.data.EnergyDataSet;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.remotedevice.elios4you.Elios4youConfiguration;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.DateUtiltities;
import com.raldedor.febos_hp.framework.utilities.LogBridge;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;
import com.raldedor.febos_hp.framework.widget.PageControl;
import com.raldedor.febos_hp.framework.widget.SwipeView;
import com.raldedor.febos_hp.widgets.datefilterbar.DateFilterBar;
import com.raldedor.febos_hp.widgets.datefilterbar.OnDatePresetListener;
import com.raldedor.febos_hp.widgets.navigationbar.NavigationBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts eleven panel managers and the status-bar titles for swipe pages 0 to 10. All UI work
 * happens here; only the database read runs off the UI thread.
 */
public class ActivityAnalysis
        extends BaseActivity
        implements IContextHelpActivity {

    /**
     * PREVIOUS makes scrollCurrentFilter negate its hour step, so one step size serves both
     * buttons.
     */
    private enum ScrollDirection {PREVIOUS, NEXT}

    /**
     * LogBridge tag.
     */
    public static final String TAG = "ActivityAnalysis";

    /**
     * Today datetime update interval.
     */
    private static final int TODAY_UPDATE_INTERVAL = 5 * 60 * 1000;

    //**********************************************************************************************
    // Attributes
    //**********************************************************************************************
    /**
     * Panel managers.
     */
    private TemperatureChartPanelManager temperatureChartPanelManager;
    /**
     * These two managers also get their preventLabelOverlay flag set from the filter type on every
     * completed load.
     */
    private ChartPowerPanelManager powerPanelManager;
    private ChartEnergyPanelManager energyPanelManager;
    private ChartConsumedPowerPanelManager chartConsumedPowerPanelManager;
    private ChartConsumedEnergyPanelManager chartConsumedEnergyPanelManager;
    private ChartPdcPowerPanelManager chartPdcPowerPanelManager;
    private ChartPdcEnergyPanelManager chartPdcEnergyPanelManager;
    private PieProducedEnergyPanelManager producedEnergyPanelPieManager;
    private PieConsumedEnergyPanelManager consumedEnergyPanelPieManager;
    private PiePdcEnergyPanelManager pdcPanelPieManager;
    /**
     * Every manager is created in onCreate, reset in onPreExecute and updated in onPostExecute, so
     * a load started before onCreate finishes would hit null fields.
     */
    private EnergyTableListPanelManager energyTablePanelManager;

    /**
     * Navigation bar.
     */
    private NavigationBar navigationBar;

    /**
     * A flag to discriminate the first view instance.
     */
    private boolean firstView;

    /**
     * Static, so it is shared by every instance of this activity; when onResume sees it true it
     * triggers a reload and clears it.
     */
    public static boolean updateViewRequest;

    /**
     * Custom date pick up dialog components.
     */
    private Dialog dialogCustomDate;
    /**
     * Read only by the dialog's OK handler; DatePicker months are zero-based, which is what
     * Calendar.set expects.
     */
    private DatePicker dialogDatePickerFrom;
    private DatePicker dialogDatePickerTo;

    /**
     * Date filter bar. The only application date filter UI
     */
    private DateFilterBar dateFilterBar;

    /**
     * Preset types are 0 today, 1 week, 2 month, 3 year, 4 all, 5 custom. Only the custom OK
     * handler replaces this object; presets and scrolling change it in place, and onPostExecute
     * reads its type and granularity when a load finishes.
     */
    private DateFilter currentFilter = null;

    /**
     * Written by each background load and read by scrolling as the lower bound; it stays null
     * until a load completes or when the database returns null.
     */
    private Date oldestDate;

    /**
     * Text view date
     */
    private TextView textViewTitleDate;

    /**
     * Its interval and tick length are both 300000 ms, so onTick never does work, and onFinish
     * restarts it to form a repeating five-minute refresh until onDestroy cancels it.
     */
    private CountDownTimer todayUpdateTimer;



    //**********************************************************************************************
    // Override
    //**********************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        // Init UI components
        this.textViewTitleDate = (TextView) findViewById(R.id.textViewDate);

        // Init swipe view
        PageControl pageControl = (PageControl) findViewById(R.id.pageControl);
        SwipeView swipeView = (SwipeView) findViewById(R.id.swipeView);
        swipeView.setPageControl(pageControl);
        // Any page index outside 0 to 10 leaves the previous status-bar title in place.
        swipeView.setOnPageChangedListener(new SwipeView.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPageIndex, int newPageIndex) {
                switch (newPageIndex) {
                    case 0:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_1_title));
                        break;
                    case 1:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_2_title));
                        break;
                    case 2:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_3_title));
                        break;
                    case 3:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_4_title));
                        break;
                    case 4:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_5_title));
                        break;
                    case 5:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_6_title));
                        break;
                    case 6:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_7_title));
                        break;
                    case 7:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_8_title));
                        break;
                    case 8:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_9_title));
                        break;
                    case 9:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_10_title));
                        break;
                    case 10:
                        setStatusBarTitle(getText(R.string.activity_analysis_panel_11_title));
                        break;
                    default:
                        break;
                }
            }
        });

        // Init dialog custom date
        this.dialogCustomDate = new Dialog(this);
        // The dialog is built once here and reused each time the custom preset is picked.
        this.dialogCustomDate.setContentView(R.layout.activity_analysis_dialog_custom_date);
        this.dialogCustomDate.setTitle(getResources().getString(R.string.activity_analysis_dialog_custom_date_title));
        this.dialogCustomDate.setCancelable(true);

        // Internal dialog components
        this.dialogDatePickerFrom = (DatePicker) dialogCustomDate.findViewById(R.id.datePickerFrom);
        this.dialogDatePickerTo = (DatePicker) dialogCustomDate.findViewById(R.id.datePickerTo);

        // Dialog OK button
        Button okButton = (Button) this.dialogCustomDate.findViewById(R.id.buttonACDDialogOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance carries the current time of day, and set only replaces year, month
                // and day, so getDateWithTime below pins the times to 00:00:00.000 and
                // 23:59:59.999.
                Calendar calendar = Calendar.getInstance();

                calendar.set(dialogDatePickerFrom.getYear(), dialogDatePickerFrom.getMonth(), dialogDatePickerFrom.getDayOfMonth());
                Date dateFrom = DateUtiltities.getDateWithTime(calendar.getTime(), 0, 0, 0, 0);

                calendar.set(dialogDatePickerTo.getYear(), dialogDatePickerTo.getMonth(), dialogDatePickerTo.getDayOfMonth());
                Date dateTo = DateUtiltities.getDateWithTime(calendar.getTime(), 23, 59, 59, 999);

                // Check for wrong dates
                if (dateFrom.after(dateTo)) {
                    Toast.makeText(ActivityAnalysis.this, getResources().getString(R.string.activity_analysis_custom_dates_wrong_dates), Toast.LENGTH_LONG).show();
                } else {
                    // The date are OK, apply the filter
                    dialogCustomDate.dismiss();
                    // Granularity depends on the day difference: up to 5 gives QUARTER_OF_HOUR, 6
                    // to 30 gives HOUR, and above 30 gives DAY. For example, 10 days gives HOUR
                    // and 45 days gives DAY.
                    long dayCount = DateUtiltities.getDateDifferenceDays(dateFrom, dateTo);
                    DataGranularity granularity = DataGranularity.QUARTER_OF_HOUR;

                    if (dayCount > 5) {
                        granularity = DataGranularity.HOUR;
                    }

                    if (dayCount > 30) {
                        granularity = DataGranularity.DAY;
                    }

                    // 5: custom date preset
                    currentFilter = new DateFilter(5, granularity, dateFrom, dateTo);
                    // Unlike the presets, this handler builds a fresh DateFilter instead of
                    // mutating the current one, then marks the custom preset in the bar.
                    dateFilterBar.setDatePreset(currentFilter.getType());
                    // Update view
                    new AsyncDataCollectorTask().execute(currentFilter);
                }
            }
        });

        // Dialog Cancel button
        Button dialogCancel = (Button) this.dialogCustomDate.findViewById(R.id.buttonACDDialogCancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustomDate.dismiss();
                // Choosing custom in the bar opens the dialog without touching currentFilter, so
                // cancelling moves the bar back to the preset still in effect.
                dateFilterBar.setDatePreset(currentFilter.getType());
            }
        });

        // Status bar title
        setStatusBarTitle(getText(R.string.activity_analysis_panel_1_title));

        // Navigation bar
        this.navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        // The analysis button is selected and disabled because this screen is already showing.
        this.navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.ANALYSIS);

        // First view
        this.firstView = true;

        // Initialize date with today (preset 0)
        this.currentFilter = new DateFilter(0, DataGranularity.QUARTER_OF_HOUR,
                DateUtiltities.getDateWithTime(new Date(), 0, 0, 0, 0),
                DateUtiltities.getDateWithTime(new Date(), 23, 59, 59, 999));

        // Init the timer
        todayUpdateTimer = new CountDownTimer(TODAY_UPDATE_INTERVAL, TODAY_UPDATE_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // This reloads only while the range includes now. Today's preset qualifies,
                    // and so does a week or month ending today; a range scrolled into the past
                    // does not.
                    if(currentFilter.contains(new Date())) {
                        // update it
                        new AsyncDataCollectorTask().execute(currentFilter);
                    }
                } catch (Exception e) {
                    // The exception is swallowed so the restart below still runs and the refresh
                    // cycle is not broken.
                    e.printStackTrace();
                }

                // restart the timer
                todayUpdateTimer.start();
            }
        };

        // On Date Preset listener
        final OnDatePresetListener onDateFilterChangedListener = new OnDatePresetListener() {
            @Override
            public void onDatePreset(int datePresetType) {
                // Every preset is rebuilt from the current time, so dateTo is always the end of
                // today and only dateFrom and granularity vary per case.
                Date dateFrom = DateUtiltities.getDateWithTime(new Date(), 0, 0, 0, 0);
                Date dateTo = DateUtiltities.getDateWithTime(new Date(), 23, 59, 59, 999);
                DataGranularity granularity = DataGranularity.QUARTER_OF_HOUR;

                switch (datePresetType) {
                    case 5: // custom
                        // Custom returns before the filter is touched; the dialog's OK handler
                        // builds and applies the filter later.
                        dialogCustomDate.show();
                        return;
                    case 1: // week
                        // Going back 6 days from today gives a 7-day range that includes today,
                        // shown hourly.
                        dateFrom = DateUtiltities.getDateWithTime(DateUtiltities.addDays(dateTo, -6), 0, 0, 0, 0);
                        granularity = DataGranularity.HOUR;
                        break;
                    case 2: // month
                        // Going back 30 days gives a 31-day range including today, which matches
                        // the 744-hour scroll step.
                        dateFrom = DateUtiltities.getDateWithTime(DateUtiltities.addDays(dateTo, -30), 0, 0, 0, 0);
                        granularity = DataGranularity.DAY;
                        break;
                    case 3: // year
                        // Going back 365 days gives a range of 366 calendar days including today,
                        // shown per month.
                        dateFrom = DateUtiltities.getDateWithTime(DateUtiltities.addDays(dateTo, -365), 0, 0, 0, 0);
                        granularity = DataGranularity.MONTH;
                        break;
                    case 4: // all
                        // Starts at the oldest date held in the database; an empty one leaves today.
                        Date oldestAvailableDate = DataBase.getInstance().getOldestAvailableDate();
                        if (oldestAvailableDate != null)
                            dateFrom = DateUtiltities.getDateWithTime(oldestAvailableDate, 0, 0, 0, 0);
                        granularity = DataGranularity.MONTH;
                        break;
                    // Type 0 and any unknown type fall through to today with quarter-hour
                    // granularity.
                    default: // today
                        break;
                }

                // Update the view
                currentFilter.setType(datePresetType);
                currentFilter.setGranularity(granularity);
                currentFilter.setFrom(dateFrom);
                currentFilter.setTo(dateTo);
                new AsyncDataCollectorTask().execute(currentFilter);
            }
        };
        this.dateFilterBar = (DateFilterBar) findViewById(R.id.dateFilterBar);
        // The bar is set to the initial preset before the listener is attached.
        this.dateFilterBar.setDatePreset(this.currentFilter.getType());
        this.dateFilterBar.setOnDateFilterChangedListener(onDateFilterChangedListener);

        // Next and previous buttons
        ImageButton buttonNext = (ImageButton)findViewById(R.id.buttonNext);
        SystemUtilities.setImageViewLayerType(buttonNext);
        buttonNext.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_next, Color.BLACK, getResources().getColor(R.color.text_color)));
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCurrentFilter(ScrollDirection.NEXT);
            }
        });

        ImageButton buttonPrevious = (ImageButton)findViewById(R.id.buttonPrevious);
        SystemUtilities.setImageViewLayerType(buttonPrevious);
        buttonPrevious.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.icon_previous, Color.BLACK, getResources().getColor(R.color.text_color)));
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCurrentFilter(ScrollDirection.PREVIOUS);
            }
        });

        // Instantiate the panel managers
        this.temperatureChartPanelManager = new TemperatureChartPanelManager(this);
        this.powerPanelManager = new ChartPowerPanelManager(this);
        this.energyPanelManager = new ChartEnergyPanelManager(this);
        this.chartConsumedPowerPanelManager = new ChartConsumedPowerPanelManager(this);
        this.chartConsumedEnergyPanelManager = new ChartConsumedEnergyPanelManager(this);
        this.chartPdcPowerPanelManager = new ChartPdcPowerPanelManager(this);
        this.chartPdcEnergyPanelManager = new ChartPdcEnergyPanelManager(this);
        this.producedEnergyPanelPieManager = new PieProducedEnergyPanelManager(this);
        this.consumedEnergyPanelPieManager = new PieConsumedEnergyPanelManager(this);
        this.pdcPanelPieManager = new PiePdcEnergyPanelManager(this);
        this.energyTablePanelManager = new EnergyTableListPanelManager(this);


        this.todayUpdateTimer.start();
    }

    /**
     * Works out an hour step from the preset type and shifts both ends of the range by it. The
     * move is rejected if the new end falls after today or the new start falls before the oldest
     * stored day. Only when both checks pass does it change the filter and start a reload.
     * Rejections are silent.
     */
    private void scrollCurrentFilter(ScrollDirection direction) {
        int hoursInterval = 0;

        // Step sizes in hours: a day is 24, a week 7 * 24 = 168, a month 31 * 24 = 744, a year 365
        // * 24 = 8760.
        switch(this.currentFilter.getType()) {
            case 0: // today
                hoursInterval = 24;
                break;
            case 1: // week
                hoursInterval = 168;
                break;
            case 2: // month
                hoursInterval = 744;
                break;
            case 3: // year
                hoursInterval = 8760;
                break;
            case 4: // all
                // this button does not have next and previous
                return;
            case 5: // custom
                // compute the desired amount of hours
                long rangeMsDiff = this.currentFilter.getTo().getTime() - this.currentFilter.getFrom().getTime();
                // For a two-day custom range, the span is 48 h minus 1 ms, which integer division
                // cuts to 47 h. 47 % 24 is 23, so the step becomes 47 + 1 = 48. A single day gives
                // 23 + 1 = 24.
                int rangeHoursDiff = (int)(rangeMsDiff / 1000 / 60 / 60);
                hoursInterval = rangeHoursDiff + (24 - rangeHoursDiff % 24); // round to an entire date
                break;
            default:
                hoursInterval = 0;
                break;
        }

        if(direction == ScrollDirection.PREVIOUS) {
            hoursInterval *= -1;
        }

        // Check ranges
        Date newFrom = DateUtiltities.addHours(this.currentFilter.getFrom(), hoursInterval);
        Date newTo = DateUtiltities.addHours(this.currentFilter.getTo(), hoursInterval);

        // With the today preset, NEXT would end tomorrow at 23:59:59.999, which is later than
        // today's end, so the call returns and nothing changes.
        if(newTo.compareTo(DateUtiltities.getDateWithTime(new Date(), 23, 59, 59, 999)) > 0) {
            return;
        }
        // The period may not start before the oldest stored data, if there is any.
        if(this.oldestDate != null && newFrom.compareTo(DateUtiltities.getDateWithTime(this.oldestDate, 0, 0, 0, 0)) < 0) {
            return;
        }

        // Apply filter
        this.currentFilter.setFrom(newFrom);
        this.currentFilter.setTo(newTo);

        // Update
        new AsyncDataCollectorTask().execute(this.currentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.navigationBar.selectAndDisableButton(NavigationBar.NavigationAction.ANALYSIS);

        // onCreate starts no load, so the first data comes from here; later resumes keep the last
        // results unless another screen set updateViewRequest.
        if(this.firstView || ActivityAnalysis.updateViewRequest) {
            this.firstView = false;
            ActivityAnalysis.updateViewRequest = false;
            // Update
            new AsyncDataCollectorTask().execute(this.currentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling prevents onFinish from running and restarting the timer, which would keep
        // starting loads after the activity is gone.
        this.todayUpdateTimer.cancel();
        super.onDestroy();
    }

    @Override
    public String getHelpContext() {
        // This key identifies the help context for this screen.
        return "analysis";
    }

    /**
     * Outside demo mode this returns the input unchanged. In demo mode, if the last item lies in
     * the future, it returns the leading items up to and including now. For example, items at
     * 10:00, 10:15 and 10:30 with now at 10:20 yield the first two. The loop stops before the end
     * because the last item is known to be in the future. An empty array or null throws inside the
     * try, so the input is returned as it was.
     */
    private RawDataItem[] refineDataFormDemoMode(RawDataItem[] originalList) {
        if (!FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
            return originalList;
        }

        try {
            Date now = new Date();
            if (originalList[originalList.length - 1].dateTimeLong > now.getTime()) {
                List<RawDataItem> refinedList = new ArrayList<RawDataItem>();
                int index = 0;

                while (originalList[index].dateTimeLong <= now.getTime()) {
                    refinedList.add(originalList[index]);
                    index++;
                }

                return refinedList.toArray(new RawDataItem[0]);
            }

            return originalList;
        } catch (Exception ex) {
            return originalList;
        }
    }


    //**********************************************************************************************
    // Asynchronous data collector
    //**********************************************************************************************
    private class AsyncDataCollectorTask extends AsyncTask<DateFilter, Void, EnergyDataSet> {
        /**
         * Runs on the UI thread before the query. It disables the filter bar while the load runs
         * and clears every panel so stale data is not shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dateFilterBar.setEnabled(false);

            // Reset views
            temperatureChartPanelManager.reset();
            powerPanelManager.reset();
            energyPanelManager.reset();
            chartConsumedPowerPanelManager.reset();
            chartConsumedEnergyPanelManager.reset();
            chartPdcPowerPanelManager.reset();
            chartPdcEnergyPanelManager.reset();
            producedEnergyPanelPieManager.reset();
            consumedEnergyPanelPieManager.reset();
            pdcPanelPieManager.reset();
            energyTablePanelManager.reset();
        }

        @Override
        protected EnergyDataSet doInBackground(DateFilter... param) {
            DateFilter filter = param[0];

            EnergyDataSet energyDataSet = new EnergyDataSet(filter.getFrom(), filter.getTo());
            oldestDate = DataBase.getInstance().getOldestAvailableDate();
            RawDataItem[] allRawDataItem = DataBase.getInstance().getRawDataItemsForEnergyDataSet(energyDataSet.getQueryFrom(), energyDataSet.getQueryTo());
            // 4: "all" date preset
            energyDataSet.setRawDataItems(refineDataFormDemoMode(allRawDataItem), filter.getType() == 4);

            return energyDataSet;
        }

        @Override
        protected void onPostExecute(EnergyDataSet result) {
            // Runs on the UI thread with the finished data set. Overlay flags and granularity come
            // from currentFilter as it stands now, not from the filter given to doInBackground.
            super.onPostExecute(result);

            // In demo mode the device configuration is filled with demo values for the country
            // taken from the Android language before the panels draw.
            if(FebosHpApplication.getInstance().getLocalSettings().getDemoModeEnabled()) {
                ((Elios4youConfiguration)DeviceManager.getConfigurableDevice().getConfiguration()).loadDemoValues(Elios4youConfiguration.getCountryByAndroidLanguage());
            }

            // Label overlay prevention is disabled only for the year preset (3)
            powerPanelManager.preventLabelOverlay = currentFilter.getType() != 3;
            energyPanelManager.preventLabelOverlay = currentFilter.getType() != 3;

            // The title shows the data set's query range formatted for the default locale.
            textViewTitleDate.setText(result.getQueryDateRange(Locale.getDefault()));

            // The timing covers only the panel updates, not the database query, and the result is
            // written to the log.
            long startTime = System.currentTimeMillis();

            temperatureChartPanelManager.update(result, currentFilter.getGranularity());
            powerPanelManager.update(result, currentFilter.getGranularity());
            energyPanelManager.update(result, currentFilter.getGranularity());
            chartConsumedPowerPanelManager.update(result, currentFilter.getGranularity());
            chartConsumedEnergyPanelManager.update(result, currentFilter.getGranularity());
            chartPdcPowerPanelManager.update(result, currentFilter.getGranularity());
            chartPdcEnergyPanelManager.update(result, currentFilter.getGranularity());
            consumedEnergyPanelPieManager.update(result, currentFilter.getGranularity());
            producedEnergyPanelPieManager.update(result, currentFilter.getGranularity());
            pdcPanelPieManager.update(result, currentFilter.getGranularity());
            energyTablePanelManager.update(result, currentFilter.getGranularity());

            long elapsedTime = System.currentTimeMillis() - startTime;
            LogBridge.i(TAG, "Update() elapsed time: " + String.valueOf(elapsedTime) + " msec");

            // The bar is enabled again only after every panel has been updated.
            dateFilterBar.setEnabled(true);
        }
    }
}

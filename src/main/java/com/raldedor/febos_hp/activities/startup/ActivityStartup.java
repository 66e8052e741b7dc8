/*
 * Shows a splash screen with the app version, then imports the bundled demo data in the background
 * and hands off to the activity that ActivityStartupCheck chooses. onCreate either asks for
 * runtime permissions or calls startApp directly; when it asks, onRequestPermissionsResult calls
 * startApp. startApp sets the layout and launches StartUpAsyncTask. The task's onPreExecute
 * decides on the UI thread whether an import is needed, doInBackground runs the import, and
 * onPostExecute navigates and finishes this activity.
 */
package com.raldedor.febos_hp.activities.startup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedor.febos_hp.FebosHpApplication;
import com.raldedor.febos_hp.R;
import com.raldedor.febos_hp.data.DataBase;
import com.raldedor.febos_hp.framework.svg.SvgCache;
import com.raldedor.febos_hp.framework.utilities.SystemUtilities;

public class ActivityStartup extends Activity {
    private int PERMISSION_ALL = 1;
    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
    };

    //region Activity Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Permissions are only requested on API 22 and above; older versions start the app at
        // once.
        if (Build.VERSION.SDK_INT >= 22) {
            if (!hasPermissions(this, PERMISSIONS)) {
                // In this branch the layout is not set yet; onRequestPermissionsResult calls
                // startApp once the user answers the dialog.
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            } else {
                startApp();
            }
        } else {
            startApp();
        }
    }

    private void startApp() {
        //inflate splash screen activity layout from xml
        setContentView(R.layout.activity_startup);
        //setup splash custom graphics
        setupCustomGraphic();
        TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        String versionName = getApplicationVersion(getApplicationContext());
        // Shows "Version ?" when the package lookup in getApplicationVersion fails.
        textViewVersion.setText("Version " + versionName);
        //start startup async task
        new StartUpAsyncTask().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            // Both branches call startApp, so a denial or an empty result array still lets startup
            // continue.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //start App
                startApp();
            } else {
                //start App
                startApp();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    //endregion

    //region on boarding import managing

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null permission array skips the checks and reports true, as does an
        // empty array.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private class StartUpAsyncTask extends AsyncTask<Void, Void, Void> {
        //region private members

        private boolean importDemoData = false;
        private int currentDemoDataVersion = 0;

        //endregion

        //region Override AsyncTask
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This flag is overwritten a few lines below, so the import decision rests only on the
            // version comparison.
            importDemoData = FebosHpApplication.getInstance().getLocalSettings().getDemoDataImported();
            //retrieve current demo data version from manifest meta data
            try {
                // If the meta-data, the key or an integer value is missing, the exception is
                // swallowed and the version stays 0, so an import then happens only if the stored
                // version is below 0.
                currentDemoDataVersion = Integer.parseInt(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.get("demoDataVersion").toString());
            } catch (Exception ignored) {
            }
            //check if demo data version need to be updated
            importDemoData = FebosHpApplication.getInstance().getLocalSettings().getDemoDataVersion() < currentDemoDataVersion;
        }

        @Override
        protected void onPostExecute(Void s) {
            // Navigation runs only after doInBackground returns, whether or not the import
            // succeeded.
            super.onPostExecute(s);
            //load correct activity
            ActivityStartupCheck.activateCorrectActivity(ActivityStartup.this);
            //finish activity
            ActivityStartup.this.finish();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The demo data (assets/db/demo_data.sql) is imported once per version.
            if (importDemoData) {
                try {
                    DataBase.getInstance().createUnit(getApplicationContext(), "demo_data",
                            new String[]{"RawData_demo", "RawData_demo", "RawData_demo"});
                    // The version and flag are saved only after createUnit returns without
                    // throwing, so a failed import leaves them unchanged and the next start
                    // compares the same values again.
                    FebosHpApplication.getInstance().getLocalSettings().setDemoDataVersion(currentDemoDataVersion);
                    FebosHpApplication.getInstance().getLocalSettings().setDemoDataImported(true);
                } catch (Exception ignored) {
                }
            }
            return null;
        }

    }

    //endregion

    public String getApplicationVersion(Context context) {
        // Returned as is when the package lookup throws NameNotFoundException.
        String version = "?";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getApplicationContext().getPackageName(), 0);

            version = packageInfo.versionName;

            return version;

        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return version;
    }

    // region custom graphics

    private void setupCustomGraphic() {
        try {
            // Any failure while finding the view or loading the SVG is swallowed, so the splash
            // can show without this drawable and startup still goes on.
            ImageView imageViewSplash = (ImageView) findViewById(R.id.imageViewSplash);
            SystemUtilities.setImageViewLayerType(imageViewSplash);
            imageViewSplash.setImageDrawable(SvgCache.getSvgPictureDrawable(getResources(), R.raw.splash));
        } catch (Exception ignored) {
            //couldn't setup splash custom graphics
        }
    }

    //endregion
}

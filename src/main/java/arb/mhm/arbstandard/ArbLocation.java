/*
 * Requests location updates from both the GPS and network providers once coarse location
 * permission is granted. It reports the first fix through the OnLocation listener and then stops
 * updates. When permission is missing and no rationale is due, the OnPermission listener is called
 * instead. Both listeners are invoked without null checks, so they must be set before execute.
 */
package arb.mhm.arbstandard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbLocation  {

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location == null)
                return;

            try {
                // Only the first fix after execute() is reported
                if (!isEnableLocation)
                    return;
                // Cleared before reporting, so a second fix arriving from the other provider is
                // ignored even before removeUpdates takes effect.
                isEnableLocation = false;

                ArbClass.ArbTLocation tLocation = new ArbClass.ArbTLocation();
                tLocation.lat = location.getLatitude();
                tLocation.lon = location.getLongitude();

                setCurrentLocation(tLocation);
                stopUpdate();
            } catch (Exception ignore) {
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Set by execute when updates are requested and cleared by the first reported fix.
     */
    private boolean isEnableLocation = false;

    private LocationManager mLocationManager;


    public OnLocation mOnLocation;
    public OnPermission mOnPermission;

    public interface OnLocation {
        public void onLocation(ArbClass.ArbTLocation tLocation);
    }
    public interface OnPermission {
        public void onPermission();
    }

    /**
     * Returns true when updates were requested or a permission rationale should be shown. Returns
     * false after calling OnPermission, or when a SecurityException is thrown. Both providers use
     * a 1000 ms minimum interval and a 10 m minimum distance.
     */
    public boolean execute(ArbCompatActivity arbActivity) {
        try {
            int hasAccessLocationPermission = ContextCompat.checkSelfPermission(arbActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasAccessLocationPermission == PackageManager.PERMISSION_GRANTED) {
                isEnableLocation = true;
                mLocationManager = (LocationManager) arbActivity.getSystemService(Context.LOCATION_SERVICE);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);
                return true;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(arbActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return true;
            } else {
                setCurrentPermission();
            }
        } catch (SecurityException ignore) {
        }
        return false;
    }

    public void stopUpdate() {
        try {
            // If execute never reached requestLocationUpdates, mLocationManager is null and the
            // failure is logged as "Location Remove".
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            ArbGlobal.addError("Location Remove", e);
        }
    }

    public void setOnLocation(OnLocation listener) {
        this.mOnLocation = listener;
    }

    public void setCurrentLocation(ArbClass.ArbTLocation tLocation) {
        // Called with no null check, so a missing listener throws; inside onLocationChanged that
        // exception is swallowed.
        mOnLocation.onLocation(tLocation);
    }

    public void setOnPermission(OnPermission listener) {
        this.mOnPermission = listener;
    }

    public void setCurrentPermission() {
        mOnPermission.onPermission();
    }
}

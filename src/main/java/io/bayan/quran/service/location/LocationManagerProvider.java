/*
 * Gets the device location through the yayandroid LocationManager library and reverse-geocodes it
 * with Android's Geocoder into country, state and city. It reports the outcome to a ValueCallback,
 * either as a GeoLocation or as a typed exception with a localized message. Each requestLocation
 * call builds a new configuration and manager, stores it in the shared locationManager field, and
 * then starts the flow by checking or requesting permission. The anonymous listener turns library
 * results into callback calls: on success it geocodes and builds a GeoLocation, and on failure it
 * maps the library's integer error code to an exception type and message.
 */
package io.bayan.quran.service.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.teldatec.core.app.BayanQuranApplication;
import com.yayandroid.locationmanager.listener.LocationListener;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.service.location.AccessException;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.service.location.LocationException;
import io.bayan.common.service.location.LocationProvider;
import io.bayan.common.service.location.ParseException;
import io.bayan.common.service.location.ServiceException;
import io.bayan.quran.resource.Strings;

import java.io.IOException;
import java.util.List;

/**
 * There is a single shared instance, reached through getInstance, and it serves as the app's
 * LocationProvider.
 */
public final class LocationManagerProvider implements LocationProvider
{
    /**
     * Created eagerly when the class loads. The private constructor stops other classes from
     * making more instances.
     */
    private static LocationManagerProvider instance = new LocationManagerProvider();

    public static LocationManagerProvider getInstance()
    {
        return instance;
    }

    private LocationManagerProvider()
    {
    }

    /**
     * Holds the manager built by the most recent requestLocation call. Each call overwrites it, so
     * a new request replaces the reference to the earlier one.
     */
    public com.yayandroid.locationmanager.LocationManager locationManager;

    @Override
    public final void requestLocation(final ValueCallback<GeoLocation> callback)
    {
        // The listener captures the caller's callback, and every result of this request is
        // delivered through it.
        LocationListener listener = new LocationListener()
        {
            @Override
            public final void onLocationChanged(Location location)
            {
                // With a null callback a new location is ignored entirely, so no geocoding is
                // done.
                if (callback != null)
                {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    GeoLocation geoLocation;
                    String countryName = null;
                    String stateName = null;
                    String cityName = null;

                    // This flag starts true. It is cleared when the Geocoder throws or returns no
                    // address, and in either case the request ends in an error instead of a
                    // GeoLocation.
                    boolean haveCountry = true;

                    // Attempt to get Country, State and City
                    List<Address> addresses = null;
                    try
                    {
                        // Uses the application context and the application's locale, so the
                        // returned place names follow that locale.
                        Geocoder geocoder = new Geocoder(BayanApplication.getInstance(), BayanApplication.getInstance().locale);
                        // Asks for at most one address. Geocoder.getFromLocation runs
                        // synchronously and can throw IOException when the network or the
                        // geocoding service is unavailable.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    }
                    catch (IOException e1)
                    {
                        Logger.errorException(e1);
                        haveCountry = false;
                    }
                    // If the lookup threw, addresses is still null here. If it matched nothing,
                    // the list is empty. Both leave haveCountry false.
                    if (CollectionUtils.isEmpty(addresses))
                    {
                        haveCountry = false;
                    }
                    else
                    {
                        // Country, state and city are the parts of the first match; missing parts
                        // give null fields, not an error.
                        countryName = addresses.get(0).getCountryName();
                        stateName = addresses.get(0).getAdminArea();
                        cityName = addresses.get(0).getLocality();
                    }

                    // Final check
                    // Without an address we don't have a valid location
                    if (!haveCountry)
                    {
                        if (callback != null)
                        {
                            callback.onError(new AccessException("Can not get (Country, State, City)!"));
                        }
                    }
                    else
                    {
                        // Build GeoLocation
                        geoLocation = new GeoLocation(longitude, latitude, countryName, stateName, cityName);
                        if (callback != null)
                        {
                            callback.onSuccess(geoLocation);
                        }
                    }
                }
            }

            @Override
            public final void onLocationFailed(int errType)
            {
                // Each error code from the library picks an exception type and a localized
                // message; the log line only records the reason.
                switch (errType)
                {
                    // Code -1 is a general failure and reports a ServiceException with the generic
                    // location error message.
                    case -1:
                        Logger.error("Ops! Something went wrong when geting location!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    // Code 2 means permission was refused and is the only case that reports a
                    // ParseException. It is also reached from this class when failed(2) is called
                    // because permission could not be requested.
                    case 2:
                        Logger.error("Couldn't get location, because user didn't give permission!");
                        if (callback != null)
                        {
                            callback.onError(new ParseException(Strings.Prayer.LOCATION_DENIED_NOTICE_MESSAGE.value()));
                        }
                        break;

                    // Code 3 is the only case that reports a LocationException, carrying the
                    // location-disabled notice.
                    case 3:
                        Logger.error("Couldn't get location, because network is not accessible!");
                        if (callback != null)
                        {
                            callback.onError(new LocationException(Strings.Prayer.LOCATION_DISABLED_NOTICE_MESSAGE.value()));
                        }
                        break;

                    // Code 4 is the only case that uses the Google Play Services unavailable
                    // message.
                    case 4:
                        Logger.error("Couldn't get location, because Google Play Services not available!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.value()));
                        }
                        break;

                    // Codes 5 through 9 differ only in the logged text. Each reports a
                    // ServiceException with the same generic error message as -1.
                    case 5:
                        Logger.error("Couldn't get location, because Google Play Services connection failed!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    case 6:
                        Logger.error("Couldn't display settingsApi dialog!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    case 7:
                        Logger.error("Couldn't get location, because user didn't activate providers via settingsApi!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    case 8:
                        Logger.error("Couldn't get location, because in the process view was detached!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    case 9:
                        Logger.error("Couldn't get location, because view was not sufficient enough to fulfill given configuration!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;

                    // Any other code, including 1, is logged as a timeout and reported with the
                    // generic error message.
                    default:
                        Logger.error("Couldn't get location, and timeout!");
                        if (callback != null)
                        {
                            callback.onError(new ServiceException(Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
                        }
                        break;
                }
            }
        };

        // Create some simple dialog texts to use in case of no permission or not enabled location
        String permissionMessage = Strings.Prayer.LOCATION_PERMISSION_MESSAGE.value() + " " + Strings.Prayer.LOCATION_PERMISSION_REQUEST_MESSAGE.value();
        String locationServiceMessage = Strings.Prayer.LOCATION_PERMISSION_MESSAGE.value() + " " + Strings.Prayer.LOCATION_GPS_ENABLE_REQUEST_MESSAGE.value();

        // Create the configurations to use in the flow
        com.yayandroid.locationmanager.configuration.LocationConfiguration.Builder configurationBuilder = new com.yayandroid.locationmanager.configuration.LocationConfiguration.Builder();
        com.yayandroid.locationmanager.configuration.PermissionConfiguration.Builder permissionBuilder = new com.yayandroid.locationmanager.configuration.PermissionConfiguration.Builder();
        permissionBuilder.rationaleMessage = permissionMessage;
        configurationBuilder.permissionConfiguration = permissionBuilder.build();
        com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration.Builder googlePlayServicesBuilder = new com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration.Builder();
        // The Google Play Services configuration is built with the library's default settings.
        configurationBuilder.googlePlayServicesConfiguration = googlePlayServicesBuilder.build();
        com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration.Builder defaultProviderBuilder = new com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration.Builder();
        defaultProviderBuilder.gpsMessage = locationServiceMessage;
        // Show a dialog with the GPS message when none is set
        if (defaultProviderBuilder.gpsDialogProvider == null && com.yayandroid.locationmanager.helper.StringUtils.isNotEmpty(defaultProviderBuilder.gpsMessage))
        {
            defaultProviderBuilder.gpsDialogProvider = new com.yayandroid.locationmanager.providers.dialogprovider.SimpleMessageDialogProvider(defaultProviderBuilder.gpsMessage);
        }
        configurationBuilder.defaultProviderConfiguration = defaultProviderBuilder.build();
        // At least one provider configuration must exist. Otherwise the IllegalStateException
        // propagates out of requestLocation to its caller, and no callback is invoked.
        if (configurationBuilder.googlePlayServicesConfiguration == null && configurationBuilder.defaultProviderConfiguration == null)
        {
            throw new IllegalStateException("You need to specify one of the provider configurations. Please see GooglePlayServicesConfiguration and DefaultProviderConfiguration");
        }
        // If no permission configuration were present, a stub permission provider would stand in
        // so the manager can still be built.
        if (configurationBuilder.permissionConfiguration == null)
        {
            com.yayandroid.locationmanager.configuration.PermissionConfiguration.Builder fallbackPermissionBuilder = new com.yayandroid.locationmanager.configuration.PermissionConfiguration.Builder();
            fallbackPermissionBuilder.permissionProvider = new com.yayandroid.locationmanager.providers.permissionprovider.StubPermissionProvider();
            configurationBuilder.permissionConfiguration = fallbackPermissionBuilder.build();
        }
        com.yayandroid.locationmanager.configuration.LocationConfiguration configuration = configurationBuilder.build();

        // The manager is built from the application context, tied to the activity currently shown,
        // and given the listener that was built above.
        com.yayandroid.locationmanager.LocationManager.Builder managerBuilder = new com.yayandroid.locationmanager.LocationManager.Builder(BayanQuranApplication.getContext());
        managerBuilder.configuration = configuration;
        com.yayandroid.locationmanager.LocationManager.Builder activityBuilder = managerBuilder.activity(BayanQuranApplication.getQuranInstance().getCurrentActivity());
        activityBuilder.listener = listener;
        // Storing the manager in the field keeps it reachable after this method returns, while the
        // request is still running.
        this.locationManager = activityBuilder.build();

        // Start the flow, asking for permission when it is missing
        com.yayandroid.locationmanager.LocationManager manager = this.locationManager;
        // There are three paths. If permission is already held, the flow starts at once. If a
        // request could be shown, the result arrives later through the permission provider. If
        // neither works, failed(2) sends the denied-permission error to the callback.
        if (manager.permissionProvider.hasPermission())
        {
            manager.permissionGranted(true);
        }
        else if (manager.permissionProvider.requestPermissions())
        {
            com.yayandroid.locationmanager.helper.LogUtils.logI("Waiting until we receive any callback from PermissionProvider...");
        }
        else
        {
            com.yayandroid.locationmanager.helper.LogUtils.logI("Couldn't get permission, Abort!");
            manager.failed(2);
        }
    }

}

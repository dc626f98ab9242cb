/*
 * Starts LocationService and checks what reaches the screens. A simulated GPS fix,
 * reverse-geocoded by the service's own Geocoder, must end up in private fields of live
 * HomeActivity and IncidentActivity instances. With GPS disabled, starting the service must lead
 * HomeActivity to show the enable-GPS dialog. The activities are built before the service so their
 * receivers exist when it reports.
 */
package com.renmerix.mobile.android.expressway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renmerix.mobile.android.expressway.service.LocationService;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** A fix and GPS off reach HomeActivity's and IncidentActivity's receivers. */
public class LocationServiceTest extends ApiTestBase {
	/**
	 * Shadow of the app's LocationManager, used to feed fixes and switch providers off.
	 */
	private final ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

	private static ServiceController<LocationService> startService() {
		// Creates the service and runs onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
	}

	@Test
	public void fixReachesTheReceivers() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		IncidentActivity incident = Robolectric.buildActivity(IncidentActivity.class).setup().get();
		LocationService service = startService().get();
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Suan Mai");
		address.setAddressLine(1, "Bangkok");
		// The shadow of the service's private geocoder answers every lookup with this one address.
		shadowOf(ApiTestBase.<Geocoder>field(service, "geocoder")).setFromLocation(Arrays.asList(address));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.75);
		fix.setLongitude(100.5);
		gps.simulateLocation(fix);
		// Runs the queued main-thread work so the activities receive the fix before their fields
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Coordinates are stored as strings, so 13.75 becomes "13.75".
		assertEquals("13.75", field(home, "latitude"));
		assertEquals("100.5", field(home, "longitude"));
		// The two address lines are expected to be joined with a comma and space.
		assertEquals("Suan Mai, Bangkok", field(home, "address_text"));
		assertEquals("13.75", field(incident, "latitude"));
	}

	@Test
	public void gpsOffOpensTheSettingDialog() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Switched off before the service starts, so its first check already sees GPS off.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startService();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.enable_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}

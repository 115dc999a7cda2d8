/*
 * Checks that HistoryActivity lists the brands grabbed by the device whose uid is set on the app,
 * newest grab first, and reads the titles through HomeTest.listed.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import com.lorvarex.togoapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class HistoryTest {

	@Test
	public void listsTheBrandsThisDeviceGrabbedLatestFirst() {
		// The device id the splash would have set; the seed holds two grabs of this device.
		UserTestSupport.app().setUid("seed-device");
		// The uid must be set before setup because the history is loaded for that device.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(Arrays.asList("Greenleaf Tea", "Acme Cola"),
				HomeTest.listed(history.findViewById(R.id.historyListView), 2, R.id.brandItemContentTitleText));
	}
}

package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class AmbassadorNinjasTest {

	private static List<String> list(AmbassadorNinjasDetailActivity.UserDetailType type, String header) throws Exception {
		Intent intent = new Intent().putExtra("type", type.ordinal()).putExtra("userId", 1);
		AmbassadorNinjasDetailActivity activity = Robolectric.buildActivity(AmbassadorNinjasDetailActivity.class, intent).setup().get();
		assertEquals(header, ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.ambassadorNinjasDetailListView);
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((JSONObject) list.getAdapter().getItem(i)).getString("name"));
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.brandItemContentTitleText);
			assertEquals(names.get(i), title.getText().toString());
		}
		return names;
	}

	@Test
	public void theAmbassadorAndNinjaListsOfAUser() throws Exception {
		assertEquals(Arrays.asList("Acme Cola", "Greenleaf Tea"), list(AmbassadorNinjasDetailActivity.UserDetailType.Ambassador, "AMBASSADOR"));
		assertEquals(Arrays.asList("Bluebird Air", "Greenleaf Tea"), list(AmbassadorNinjasDetailActivity.UserDetailType.Ninjas, "NINJAS"));
	}
}

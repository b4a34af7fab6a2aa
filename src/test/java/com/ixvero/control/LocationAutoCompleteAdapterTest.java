/*
 * Checks the location suggestions against the local server's city data. FetchResults gives null
 * for fewer than three letters or when nothing matches, and otherwise gives the names in the
 * server's order. getLocation maps an index into the last list that was not null.
 */
package com.ixvero.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvero.ExitApplication;
import com.ixvero.test.AppTest;

import java.util.Arrays;

import org.junit.Test;

/** The rules under the sign-up's location suggestions. */
public class LocationAutoCompleteAdapterTest extends AppTest {

	private final LocationAutoCompleteAdapter adapter =
			new LocationAutoCompleteAdapter(ExitApplication.getAppContext(), android.R.layout.simple_list_item_1);

	@Test
	public void suggestionsNeedThreeLettersAndMapByIndexToTheirLocations() {
		// Two letters give null and leave no locations, so index 0 is null as well.
		assertNull(adapter.FetchResults("Ne"));
		assertNull(adapter.getLocation(0));

		assertEquals(Arrays.asList("Newcastle,NSW,Australia", "New York,NY,United States",
				"Newcastle upon Tyne,ENG,United Kingdom"), adapter.FetchResults("New"));
		assertEquals(10, adapter.getLocation(1).getCityId());
		assertEquals(2, adapter.getLocation(1).getCountryId());
		assertNull(adapter.getLocation(3));

		// A query with no match returns null but keeps the earlier list, so index 1 still holds
		// city 10.
		assertNull(adapter.FetchResults("Xyz"));
		assertEquals(10, adapter.getLocation(1).getCityId());
	}

	@Test
	public void theFilterFillsAndEmptiesTheDropdown() {
		adapter.getFilter().filter("Syd");
		// idle lets the main looper deliver the filter's results before the count is read.
		idle();
		assertEquals(1, adapter.getCount());
		assertEquals("Sydney,NSW,Australia", adapter.getItem(0));

		adapter.getFilter().filter("Sy");
		idle();
		assertEquals(0, adapter.getCount());
	}
}

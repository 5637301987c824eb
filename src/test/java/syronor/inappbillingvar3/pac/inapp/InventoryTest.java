/*
 * Checks that Inventory turns a comma-separated server answer into per-sku states and owned skus,
 * and that an error or empty answer leaves it empty.
 */
package syronor.inappbillingvar3.pac.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InventoryTest {

	@Test
	public void serverListGivesStatesAndOwnedSkus() {
		Inventory inventory = new Inventory("a=120=5,b=240=0");

		assertEquals(5, inventory.skuStates.get("a"));
		// Only a is owned here; b, whose last field is 0, is left out.
		assertArrayEquals(new String[] { "a" }, inventory.getOwnedSkus());
	}

	@Test
	public void errorOrEmptyAnswerGivesAnEmptyInventory() {
		assertTrue(new Inventory("ERR").isEmpty());
		assertTrue(new Inventory("").isEmpty());
	}
}

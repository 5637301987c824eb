package syronor.inappbillingvar3.pac.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds item states parsed from a comma-separated list of
 * "="-separated entries, keyed by sku.
 * 
 */
public final class Inventory {

	/** Item states keyed by sku. */
	Map skuStates;

	/** Parses the given comma-separated entries. */
	public Inventory(String itemList) {
		skuStates = new HashMap();
		
		String[] items = itemList.split(",");
		if (items.length > 0 && !items[0].equals("") && !items[0].contains("ERR"))
		{
			for (String d:items)
			{
				String[] entry = d.split("=");
				if (entry.length > 0 && !entry[0].equals(""))
					skuStates.put(entry[0],Integer.parseInt(entry[2]));
			}
		}
	}

	/** Returns whether the inventory has no entries. */
	public final boolean isEmpty() {
		return skuStates.size() == 0;
	}

	/** Returns the skus with a non-zero state, as an array. */
	public final String[] getOwnedSkus() {
		List<String> result = new ArrayList<String>();
		for (Iterator ii = skuStates.entrySet().iterator(); ii.hasNext(); ) {
			Map.Entry item = (Map.Entry) ii.next();
			int temp = (Integer)item.getValue();
			if (temp != 0)
				result.add((String)item.getKey());
		}
		String[] resultArray = result.toArray(new String[0]);
		return resultArray;
	}
}

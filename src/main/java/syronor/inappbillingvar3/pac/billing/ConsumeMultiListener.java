package syronor.inappbillingvar3.pac.billing;

import java.util.List;

/**
 * Receives the purchases and their results, paired by index.
 */
public interface ConsumeMultiListener {
	void onConsumeMultiFinished(List purchases, List results);
}

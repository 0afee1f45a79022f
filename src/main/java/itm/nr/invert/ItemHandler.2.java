/*
 * Callback taking a $315 item with its URL, plus finish.
 */
package itm.nr.invert;

import itm.nr.util.$315;

public interface ItemHandler {
	void handle($315 doc, String url) throws Exception;
	void finish();
}

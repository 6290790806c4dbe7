/*
 * Callback for a selection that ends confirmed with a JSON value or cancelled.
 */
package com.fr.android.report.event;

import org.json.JSONObject;

public interface SelectListener {
	void onOK(JSONObject value);
	void onCancel();
}

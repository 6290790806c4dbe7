/*
 * Base for hyperlink actions: it keeps the Android context, Rhino context and scope, session id
 * and options for subclasses and reads the link type from the "type" key. Subclasses implement
 * doHyperlink; updateParas is an empty hook for taking new parameters.
 */
package com.fr.android.script;

import android.content.Context;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public abstract class IFHyperlink {
	protected Context context;
	protected org.mozilla.javascript.Context jsCx;
	protected Scriptable scope;
	protected JSONObject options;
	protected String type;
	protected String sessionid;

	public JSONObject getOptions() {
		return options;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	public IFHyperlink(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, String sessionid, JSONObject options) {
		this.context = context;
		this.jsCx = jsCx;
		this.scope = scope;
		this.options = options;
		this.sessionid = sessionid;
		// options must be non-null here, since optString is called on it directly.
		this.type = options.optString("type");
	}

	// sub class should override this method to do different job
	public abstract void doHyperlink();

	public void updateParas(JSONObject paras) {
	}

	public String getType() {
		return this.type;
	}
}

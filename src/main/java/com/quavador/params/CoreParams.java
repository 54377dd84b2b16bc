package com.quavador.params;

import com.quavador.JsonUtils;

import org.json.JSONObject;

/**
 * 
 *         abstract CoreParams
 */
public abstract class CoreParams {

	/**
	 * Subclasses write into this shared object from their getParams, so keys persist between calls
	 * unless removed.
	 */
	protected JSONObject params = new JSONObject();
	protected String name;
	/**
	 * Both flags default to true and live outside params, so they never appear in the JSON.
	 */
	private boolean enabled = true;
	private boolean syncEnabled = true;

	public void setCoreName(String coreType) {
		JsonUtils.putSafely(params, "coreType", coreType);
	}

	/**
	 * Writes the request coreType as setCoreName does; a subclass may take it for another coreType.
	 */
	public void setCoreType(String coreType) {
		setCoreName(coreType);
	}

	/**
	 * 设置software enabled, default enabled
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * put version
	 * 
	 * @param v
	 *            version
	 */
	public void setVersion(String v) {
		JsonUtils.putSafely(params, "version", v);
	}

	public final void setSyncEnabled(boolean status) {
		this.syncEnabled = status;
	}

	public final boolean isSyncEnabled() {
		return syncEnabled;
	}

	public String getName() {
		return name;
	}

	public final void setRes(String res) {
		JsonUtils.putSafely(params, "res", res);
	}

	public JSONObject getParams() {
		return params;
	}

	/**
	 * set the params name, which getName returns
	 */
	protected final void setName(String name) {
		this.name = name;
	}

    @Override
    public String toString() {
        // Goes through getParams, so subclass overrides refresh their keys before output.
        return getParams().toString();
    }
}

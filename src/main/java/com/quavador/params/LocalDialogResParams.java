/*
 * Local dialog resource request typed cn.dlgres that carries an address book object, written into
 * params when getParams runs.
 */
package com.quavador.params;

import com.quavador.JsonUtils;
import com.quavador.common.LogConfig;
import com.quavador.speech.SpeechRequestParams;

import org.json.JSONObject;

/**
 * 本地语义补充参数
 * 
 */

public final class LocalDialogResParams extends SpeechRequestParams {

	private JSONObject addressBook;

	public LocalDialogResParams() {
		setCoreType("cn.dlgres");
		setCoreProvideType("native");
		setName("LocalDialogResParams");
		setRecording(false);
	}

	/**
	 * 设置通讯录
	 * 
	 * @param json
	 *            通讯录
	 */
	public final void setAddressBook(JSONObject json) {
		// A null book is only logged at debug level and the previously set book is kept.
		if (json == null) {
			LogConfig.d("LocalDialogResParams", "Invalid addressBook Json");
		} else {
			this.addressBook = json;
		}
	}

	@Override
	public final JSONObject getParams() {
		JsonUtils.putSafely(this.params, "addressBook", addressBook);
		return super.getParams();
	}
}

// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer, carried in Intent extras under the keys below.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Unlike the SDK's BaseResp, this stub declares no abstract checkArgs(), so subclasses here never
 * validate their fields.
 */
public abstract class BaseResp {
	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	public static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String KEY_ERRSTR = "_wxapi_baseresp_errstr";
	public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String KEY_OPENID = "_wxapi_baseresp_openId";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putInt(KEY_ERRCODE, errCode);
		bundle.putString(KEY_ERRSTR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
		bundle.putString(KEY_OPENID, openId);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERRCODE);
		errStr = bundle.getString(KEY_ERRSTR);
		transaction = bundle.getString(KEY_TRANSACTION);
		openId = bundle.getString(KEY_OPENID);
	}
}

package com.zenlalia.simplesdk.pay;

public interface PayListener {
	void onSuccess(String transaction_id);
	/**
	 * transaction_id is passed on failure too, so the caller can match the failed order.
	 */
	void onFail(String transaction_id, String error_desc);
}

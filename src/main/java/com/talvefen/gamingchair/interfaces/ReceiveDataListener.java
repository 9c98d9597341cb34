/*
 * Callback contract through which an implementer receives raw byte arrays.
 */
package com.talvefen.gamingchair.interfaces;

public interface ReceiveDataListener {
	/**
	 * 回调的参数
	 * */
	public void receiveData(byte[] data);
	
}

package com.calreto.util;

/**
 * Answer of a confirm or notify dialog. onClickNO does nothing unless a caller overrides it.
 */
public abstract class DialogCallback {
	public abstract void onClickOK();

	public void onClickNO() {
	}
}

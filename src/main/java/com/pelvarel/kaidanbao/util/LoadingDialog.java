/*
 * Creates and dismisses a blocking loading dialog; callers keep the returned Dialog and pass it
 * back to dismiss it.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Dialog;
import android.content.Context;

import com.pelvarel.kaidanbao.R;

public class LoadingDialog {
	
	/**
	 * 获取加载框
	 * @param context
	 * @return
	 */
	public static Dialog getLoadingDialog(Context context) {
		Dialog dialog = null;
		if (context != null) {
			dialog = new Dialog(context, R.style.dialog);
			dialog.getWindow().setContentView(R.layout.common_loading);
			// Neither the back key nor a tap outside closes it, so it closes only through an
			// explicit dismiss.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		return dialog;
	}
	
	/**
	 * 关闭加载框
	 * @param dialog
	 */
	public static void setLoadingDialogDismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}

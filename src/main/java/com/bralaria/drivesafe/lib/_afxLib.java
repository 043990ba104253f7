package com.bralaria.drivesafe.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class _afxLib {

	/**
	 * The OK button has no listener, so it only closes the dialog, and icon 0 shows no icon.
	 */
	public static void AfxMessageBox(String lMessage, Context lContext)
	{
		new AlertDialog.Builder(lContext)
    	.setTitle("Alert")
    	.setMessage(lMessage)
    	.setPositiveButton("OK", null)
    	.setIcon(0)
		.show();
	}

	public static void AfxMessageBox(Activity actv, String title, String msg) {
		AfxMessageBox(actv, title, msg, null, null);
	}
	
	public static void AfxMessageBox(Context context, String title, String msg,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		yesNoMessageBox(msg, context, title, positive, negative);
	}
	
	/**
	 * Yes runs the positive listener and No the negative; a null listener just dismisses the
	 * dialog.
	 */
	private static void yesNoMessageBox(String msgStr, Context cxt, String title, DialogInterface.OnClickListener lPositive, DialogInterface.OnClickListener lNegative)  
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setTitle(title)
			.setMessage(msgStr)
			.setPositiveButton("Yes", lPositive)
			.setIcon(R.drawable.ic_launcher)
			.setNegativeButton("No",lNegative)
			.show();
	}
}

/*
 * The loading dialog an app may hand to the SDK through ValvanoSDK.SDKLoadingDialog. The SDK's own
 * LoadingDialog shows it in place of its built-in one while a request runs, and dismisses it after.
 */
package com.valvano.reader.Dialog;

import android.app.Activity;

public abstract class XCustomDialog {

    public abstract void showDialog(Activity activity);

    public abstract void dismissDialog();
}

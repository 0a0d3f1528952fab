/*
 * Closes the SDK's loading dialog for callers that only end a wait.
 */
package dialog;

public class LoadingDialogHelper {

    public static void dismiss() {
        LoadingDialog.dismiss();
    }
}

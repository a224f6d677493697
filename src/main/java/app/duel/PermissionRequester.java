package app.duel;

import app.invite.InviteType;

public interface PermissionRequester {
    void init();
    void requestPermission(InviteType inviteType, String permission);
    void showMessage(String msg, int msgId);
    void onPermissionsResult(String[] permissions, int[] grantResults);
    void cancel();
    void confirm();
    void dismiss();

    interface PermissionCallback {
        void onGranted(String permission);
        void onDenied(String permission);
        void onRationale(String permission);
        void onError(String permission);
        void onCancel(String permission);
    }
}

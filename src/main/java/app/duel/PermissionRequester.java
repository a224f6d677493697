/*
 * Controls a friends-and-invites view: the game pushes invites and friend statuses in, and
 * PermissionCallback reports the user's choices back by nickname.
 */
package app.duel;

import app.invite.InviteType;

public interface PermissionRequester {
    void close();
    void onInvite(InviteType inviteType, String nickname);
    void setFriendStatus(String nickname, int status);
    void setFriends(String[] nicknames, int[] statuses);
    void showBattle();
    void showFriends();
    void dismiss();

    interface PermissionCallback {
        void accept(String nickname);
        void invite(String nickname);
        void refuse(String nickname);
        void addFriend(String nickname);
        void removeFriend(String nickname);
    }
}

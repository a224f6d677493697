/*
 * Contract for a login dialog read by polling: isActive tells whether it is still open,
 * isConfirmed whether the user submitted, and the getters give the entered values. Platform
 * extends Provider, and LoginOptions carries optional display texts.
 */
package app.duel;

public interface LoginHandle {
    boolean isConfirmed();
    String getAccount();
    String getPassword();
    void dismiss3();
    boolean isActive();

    /**
     * What a sign-in needs from the platform: the dialog, the saved credentials and the sign-in
     * server.
     */
    interface Provider {
        LoginHandle createLogin(String account, String password);
        Credentials loadCredentials();
        void saveCredentials(Credentials credentials);
        ServerInfo getServerInfo();
    }

    class LoginOptions {
        public String title;
        public String accountLabel;
        public String passwordLabel;
        public String note;

        public LoginOptions() {

        }

        /**
         * A null source leaves every field null, which gives the dialog its defaults.
         */
        public LoginOptions(LoginOptions options) {
            if (options!=null) {
                this.title = options.title;
                this.accountLabel = options.accountLabel;
                this.passwordLabel = options.passwordLabel;
                this.note=options.note;
            }
        }
    }
}

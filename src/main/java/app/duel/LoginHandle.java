package app.duel;

public interface LoginHandle {
    boolean isConfirmed();
    String getAccount();
    String getPassword();
    void dismiss3();
    boolean isActive();

    class LoginOptions {
        public String title;
        public String accountLabel;
        public String passwordLabel;
        public String note;

        public LoginOptions() {

        }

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

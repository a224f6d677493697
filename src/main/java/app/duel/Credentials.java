/*
 * Pairs an account with its plain-text password for saving and loading.
 */
package app.duel;

public class Credentials {
    public String account;
    public String password;

    public Credentials(String account, String password) {
        super();
        this.account = account;
        this.password = password;
    }
}

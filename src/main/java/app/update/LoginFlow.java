package app.update;

import app.duel.Credentials;
import app.duel.LoginHandle;
import app.duel.ServerInfo;
import app.login.HttpLogin;

import java.io.IOException;

/**
 * Signs in as a state machine polled through poll(): opens the sign-in dialog through the
 * provider, filled from the saved credentials, signs in with HttpLogin off the game's thread,
 * saves the credentials and yields the token. A refused sign-in (an HTTP status other than 200)
 * opens the dialog again with what was typed.
 */
public class LoginFlow
{
    // 0 idle, 1 begun, 2 waiting for input, 3 logging in
    private int state = 0;
    private final LoginHandle.Provider provider;
    private LoginHandle dialog;
    private Attempt attempt;
    private String account;
    private String password;
    private String code;

    public LoginFlow( LoginHandle.Provider provider )
    {
        this.provider = provider;
    }

    /**
     * Starts over from the saved credentials; nothing may be showing or running.
     */
    public void reset()
    {
        this.dialog = null;
        this.attempt = null;
        this.code = null;
        this.state = 1;
    }

    /**
     * Drops a showing dialog or a running sign-in, then starts over.
     */
    public void restart()
    {
        cancel();
        reset();
    }

    public void cancel()
    {
        if ( this.state == 2 ) this.dialog.dismiss3();
        this.dialog = null;
        // A sign-in still running is left to finish; its result is no longer read.
        this.attempt = null;
        this.state = 0;
    }

    public int getState()
    {
        return this.state;
    }

    public String getCode()
    {
        return this.code;
    }

    /**
     * Returns 0 while pending, -1 when the dialog was closed without signing in, and 1 once
     * getCode() holds the token. A sign-in that fails other than by refusal throws.
     */
    public int poll() throws IOException
    {
        if ( this.state == 0 ) throw new UnsupportedOperationException();
        if ( this.state == 1 ) {
            Credentials saved = this.provider.loadCredentials();
            this.dialog = this.provider.createLogin( saved.account, saved.password );
            this.state = 2;
        }
        if ( this.state == 2 ) {
            if ( this.dialog.isActive() ) return 0;
            LoginHandle closed = this.dialog;
            this.dialog = null;
            if ( closed.isConfirmed() == false ) {
                this.state = 0;
                return -1;
            }
            this.account = closed.getAccount();
            this.password = closed.getPassword();
            ServerInfo server = this.provider.getServerInfo();
            this.attempt = new Attempt( server.authHost, server.authPort, this.account, this.password );
            this.attempt.start();
            this.state = 3;
        }
        if ( this.attempt.done == false ) return 0;
        Attempt finished = this.attempt;
        this.attempt = null;
        if ( finished.error == null ) {
            this.provider.saveCredentials( new Credentials( this.account, this.password ) );
            this.code = finished.token;
            this.state = 0;
            return 1;
        }
        String msg = finished.error.getMessage();
        if ( msg != null && msg.startsWith( "HTTP response code" ) ) {
            // Refused: the dialog asks again, filled with what was typed.
            this.dialog = this.provider.createLogin( this.account, this.password );
            this.state = 2;
            return 0;
        }
        this.state = 0;
        throw finished.error;
    }

    private static class Attempt extends Thread
    {
        private final String host;
        private final int port;
        private final String account;
        private final String password;
        volatile String token;
        volatile IOException error;
        volatile boolean done;

        Attempt( String host, int port, String account, String password )
        {
            this.host = host;
            this.port = port;
            this.account = account;
            this.password = password;
        }

        @Override
        public void run()
        {
            try {
                this.token = HttpLogin.login( this.host, this.port, this.account, this.password, 10000, 15000 );
            } catch ( IOException e ) {
                this.error = e;
            }
            this.done = true;
        }
    }
}

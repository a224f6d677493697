/*
 * Implements Platform on Android by handing each dialog factory a Handler bound to the main looper
 * and returning the handle objects they build. Credentials are kept in private SharedPreferences,
 * with the password passed through AesCipher under a key built in code; the static initializer
 * sets AesCipher.provider before any of these calls. Server and client settings are read as
 * properties files, and a test server file in the app's external files directory takes precedence
 * over the bundled one.
 */
package app.duel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.util.AesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PlatformService implements Platform {
    private final ConnectivityManager connectivity;
    private final Handler handler;
    private final Context context;

    /**
     * The preferences file name and both keys are rebuilt from char arrays on every call;
     * loadCredentials and saveCredentials must get the same strings, or stored values are not
     * found.
     */
    private static String getPrefsName() {
        char[] chars = {'U','s','e','r','I','n','f','o'};
        final String prefsName = new String(chars);
        return prefsName;
    }

    private static String getAccountKey() {
        char[] chars = {'a','c','c','o','u','n','t'};
        final String accountKey = new String(chars);
        return accountKey;
    }

    private static String getPasswordKey() {
        char[] chars = {'p','a','s','s','w','o','r','d'};
        final String passwordKey = new String(chars);
        return passwordKey;
    }

    /**
     * Both encrypt and decrypt use this key, so changing it makes earlier saved passwords fail to
     * decrypt, which loadCredentials turns into an empty password.
     */
    private static String getSecretKey() {
        char[] chars = {'P','L','A','C','E','H','O','L','D','E','R','_','K','E','Y','!'};
        final String secretKey = new String(chars);
        return secretKey;
    }

    /**
     * The Handler is bound to the main looper whatever thread builds the service, so every posted
     * dialog and toast runs on the UI thread.
     */
    public PlatformService(Context context, boolean updateMode) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Credentials loadCredentials() {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        String account = prefs.getString(getAccountKey(), "");
        String encrypted = prefs.getString(getPasswordKey(), "");
        String password;
        if (encrypted.length()>0) {
            try {
                password = AesCipher.decrypt(getSecretKey(), encrypted);
            } catch (Exception e) {
                e.printStackTrace();
                password = "";
            }
        } else {
            password = encrypted;
        }
        return new Credentials(account, password);
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void saveCredentials(Credentials credentials) {
        String encrypted;
        try {
            encrypted = AesCipher.encrypt(getSecretKey(), credentials.password);
        } catch (Exception e) {
            e.printStackTrace();
            encrypted = "";
        }
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getAccountKey(), credentials.account);
        editor.putString(getPasswordKey(), encrypted);
        editor.commit();
    }

    @Override
    public void showToast(final String message) {
        // Posted because a Toast must be shown from a Looper thread; this lets showToast be called
        // from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    @Override
    public Prompt createHtmlMessage(String message) {
        return MessageDialog.show(this.handler, this.context, message, true);
    }

    @Override
    public Prompt createMessage(String message) {
        return MessageDialog.show(this.handler, this.context, message);
    }

    @Override
    public Loader createLoader(String message){
        return ConfirmDialog.show(this.handler, this.context, message);
    }

    @Override
    public ProgressView createProgressView(final String message, final float maxProgress, final float progress, final boolean replayButton) {
        return new ProgressController(this.handler, this.context, message, maxProgress, progress, replayButton);
    }

    @Override
    public PromptHandle createPrompt(final String text, final String message, final int maxInt) {
        return PromptDialogHandle.create(this.handler, this.context, text, message, maxInt);
    }

    @Override
    public PromptHandle createPrompt(final String text, final String message) {
        return PromptDialogHandle.create(this.handler, this.context, text, message);
    }

    @Override
    public LoginHandle createLogin(final String account, final String password) {
        LoginHandle.LoginOptions options = new LoginHandle.LoginOptions();
        return LoginDialogHandle.create(this.handler, this.context, account, password, options);
    }

    @Override
    public LoginHandle createLogin(final String account, final String password, final LoginHandle.LoginOptions options) {
        return LoginDialogHandle.create(this.handler, this.context, account, password, options);
    }

    @Override
    public PermissionRequester createPermissionRequester(PermissionRequester.PermissionCallback callback) {
        return new InviteDialogController(this.handler, this.context, callback);
    }

    @Override
    public Ticker createTicker(engine.runtime.core.resource.ResourceSource resourceSource, String path, float height) {
        return new HtmlController(this.handler, this.context, resourceSource, path, height);
    }

    /**
     * A test-server-info.txt in the app's external files directory overrides the bundled
     * data/ServerInfo.txt, and a toast announces when the override is read.
     */
    @Override
    public ServerInfo getServerInfo() {
        Properties prop = new Properties();
        InputStream is = null;
        try {
            File testConfigFile = new File(context.getExternalFilesDir(null), "test-server-info.txt");
            if (testConfigFile.exists()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "read test-server-info.txt", Toast.LENGTH_SHORT).show();
                    }
                });
                is = new FileInputStream(testConfigFile);
            } else {
                is = b.a.a.f.d.b("data/ServerInfo.txt").j();
            }
            // Any read failure becomes a RuntimeException; the finally block closes the stream
            // either way.
            prop.load(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        final ServerInfo si = new ServerInfo();
        // Keys must match exactly as spelled here. A missing host stays null, but a missing
        // AuthePort or GamePort makes Integer.parseInt throw NumberFormatException; for example,
        // AuthePort=9000 gives authPort 9000.
        si.authHost = prop.getProperty("AutheHost");
        si.authPort = Integer.parseInt(prop.getProperty("AuthePort"));
        si.gameHost = prop.getProperty("GameHost");
        si.gamePort = Integer.parseInt(prop.getProperty("GamePort"));
        return si;
    }

    @Override
    public Boolean isNetworkAvailable() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network the result is false rather than null.
        return info != null ? info.isAvailable() : false;
    }

    @Override
    public ClientInfo getClientInfo() {
        ClientInfo clientInfo = new ClientInfo();
        Properties buildBean = new Properties();
        InputStream inStream = null;
        try {
            inStream = b.a.a.f.d.b("data/ClientInfo.txt").j();
            buildBean.load(inStream);
        } catch (IOException e) {
            throw new Error(e);
        } finally {
            if (inStream!=null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        clientInfo.clientType = buildBean.getProperty("ClientType");
        clientInfo.clientVersion = buildBean.getProperty("ClientVersion");
        return clientInfo;
    }

    static {
        // Set during class initialization, so it is in place before any AesCipher call from
        // loadCredentials or saveCredentials.
        AesCipher.provider = "Crypto";
    }
}

/*
 * Device services the game uses: dialogs, progress and ticker views, toasts, links, clipboard,
 * network check, server and client info, and credential storage. Each create method returns a
 * handle that callers poll or close. PlatformService is the Android implementation, and it builds
 * every dialog on its main-thread Handler.
 */
package app.duel;

public interface Platform extends LoginHandle.Provider {
    Loader createLoader(String message);
    ProgressView createProgressView(String message, float maxProgress, float progress, boolean replayButton);
    PromptHandle createPrompt(String text, String message, int maxInt);
    PromptHandle createPrompt(String text, String message);
    LoginHandle createLogin(String account, String password, LoginHandle.LoginOptions options);
    LoginHandle createLogin(String account, String password);
    Prompt createHtmlMessage(String message);
    Prompt createMessage(String message);
    PermissionRequester createPermissionRequester(PermissionRequester.PermissionCallback callback);
    Ticker createTicker(engine.runtime.core.resource.ResourceSource resourceSource, String path, float height);
    void showToast(String message);
    void openUrl(String url);
    Boolean isNetworkAvailable();
    void copyToClipboard(String text);

    ServerInfo getServerInfo();
    ClientInfo getClientInfo();
    void saveCredentials(Credentials credentials);
    Credentials loadCredentials();
}

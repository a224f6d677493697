package app.duel;

public interface Platform extends LoginHandle.Provider {
    Loader createLoader(String message);
    ProgressView createProgressView(String title, float value, float maxValue, boolean backable);
    PromptHandle createPrompt(String text, String message, int maxInt);
    PromptHandle createPrompt(String text, String message);
    LoginHandle createLogin(String account, String password, LoginHandle.LoginOptions options);
    LoginHandle createLogin(String account, String password);
    Prompt createPage(String url);
    Prompt createPage2(String msg);
    PermissionRequester createPermissionRequester(PermissionRequester.PermissionCallback callback);
    Ticker createTicker(engine.runtime.core.resource.ResourceSource resourceSource, String message, float volume);
    void showToast(String message);
    void openUrl(String url);
    Boolean isNetworkAvailable();
    void copyToClipboard(String text);

    ServerInfo getServerInfo();
    ClientInfo getClientInfo();
    void saveCredentials(Credentials credentials);
    Credentials loadCredentials();
}

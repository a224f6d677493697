/*
 * Auth and game server addresses parsed by PlatformService.getServerInfo.
 */
package app.duel;

public class ServerInfo {
    public String authHost;
    public int authPort;
    public String gameHost;
    public int gamePort;
}

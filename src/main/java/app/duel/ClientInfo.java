/*
 * Holds the client type and version read by PlatformService.getClientInfo.
 */
package app.duel;

public class ClientInfo {
    public String clientType;
    public String clientVersion;
}

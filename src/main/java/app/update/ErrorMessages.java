/*
 * Maps a fixed set of disconnect reason codes to Chinese user-facing messages; any other code,
 * including null, is returned unchanged.
 */
package app.update;

public class ErrorMessages
{
    public static String toMessage( final String str )
    {
        if ( "line_occupied".equals( str ) ) return "同一账号从其它地方发起连接，本连接断开。";
        if ( "silent_timeout".equals( str ) ) return "因用户长期未操作，本连接断开。";
        if ( "internal_error".equals( str ) ) return "内部错误，连接断开";
        if ( "system_stop".equals( str ) ) return "系统停止，连接断开";
        return str;
    }

}

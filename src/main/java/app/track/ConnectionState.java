/*
 * Connection phases shown by ConnectionPanel; StatusLabels gives a label to every value except
 * online and wait_input.
 */
package app.track;

/**
 * 连接状态
 */
public enum ConnectionState {
    online,
    logining,
    unable_to_login,
    connecting,
    connect_paused,
    connect_failed,
    refused,
    exited,
    need_login,
    need_upgrade,
    need_resources,
    survey_resources,
    download_resources,
    wait_input,
    error;
}

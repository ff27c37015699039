/*
 * App and link settings: app name, key, version and channel, a host with its protocol, a scheme
 * and path name, a notification switch and an extra string. setHost splits the protocol off the
 * given host and, for protocols not starting with "http", also strips the scheme prefix and the
 * last dot-suffix from the stored host.
 */
package unnamed;

public class UrlConfig extends BaseRecord {
    // 应用名
    private String appName;
    private String appKey;
    // 主机地址
    private String host;
    // scheme 名字
    private String scheme;
    // 路径名字
    private String pathName;
    // 协议
    private String protocol = "";
    // 应用版本
    private String appVersion;
    // 渠道
    private String channel;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setHost(String host) {
        // protocol is reset on each call, so a host without a separator leaves protocol "" even if
        // an earlier host had set it.
        protocol = "";
        if (host != null && !"".equals(host)) {
            int idx = host.indexOf("://");
            if (idx == -1) {
                // Also accepts a colon followed by two backslashes, which has the same
                // three-character length as "://".
                idx = host.indexOf(":\\\\");
            }
            if (idx != -1) {
                protocol = host.substring(0, idx);
                if (!protocol.startsWith("http")) {
                    idx += 3;
                    String rest = host.substring(idx);
                    int dot = rest.lastIndexOf(".");
                    host = dot != -1 ? rest.substring(0, dot) : rest;
                }
            }
        }
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Returns the value passed to setScheme.
     */
    public String getScheme() {
        return scheme;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    // "true" shows the download's progress in notifications
    private String showNotification;
    /**
     * extra starts as "" while showNotification starts null, so isShowNotification can return
     * null.
     */
    private String extra = "";

    public String isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(String showNotification) {
        this.showNotification = showNotification;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}

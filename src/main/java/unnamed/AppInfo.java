/*
 * Public-field holder for an app's ids, token, package name and device id; status starts as the
 * string "0".
 */
package unnamed;

public class AppInfo {
    public String appId;
    public String clientId;
    public String status;
    public String token;
    public String packageName;
    public String deviceId;

    public AppInfo() {
        super();
        this.status = "0";
    }
}

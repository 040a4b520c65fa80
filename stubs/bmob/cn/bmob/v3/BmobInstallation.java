// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3;

public class BmobInstallation extends BmobObject {
    private final String installationId;

    BmobInstallation(String installationId) {
        this.installationId = installationId;
        setObjectId(installationId.substring(0, 10));
    }

    public String getInstallationId() {
        return installationId;
    }
}

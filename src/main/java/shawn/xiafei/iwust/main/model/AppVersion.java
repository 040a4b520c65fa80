/*
 * Bmob-stored record of one app release: version, notes, download link or file, and release flag.
 */
package shawn.xiafei.iwust.main.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class AppVersion extends BmobObject {
    public Integer versionCode;

    public String versionName;

    public String description;

    public String apkLink;

    public BmobFile apkFile;

    public Boolean released;
}

/*
 * Bmob record of a verification code: hash, value, error flag, bytes.
 */
package shawn.xiafei.iwust.main.model;

import cn.bmob.v3.BmobObject;

public class VerifyCode extends BmobObject {
    public String md5;

    public String value;

    public boolean error;

    public byte[] bytes;
}

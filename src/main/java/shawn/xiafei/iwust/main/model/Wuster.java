/*
 * Represents the app's Bmob user, whose username is fixed at construction and also drives
 * encryption. The account password is stored as its MD5 hash. The three service passwords are
 * AES-encrypted with a key made from the MD5 of the username, so their setters encrypt and their
 * getters decrypt. signOrLogin first tries sign-up and falls back to login when the server reports
 * that the username already exists, then passes the final result to the caller's listener.
 */
package shawn.xiafei.iwust.main.model;

import android.text.TextUtils;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import shawn.xiafei.core.crypto.AesCrypto;
import shawn.xiafei.core.crypto.Md5Util;
import shawn.xiafei.core.log.Logger;

public class Wuster extends BmobUser {

    private String pwdEdu;

    private String pwdLib;

    private String pwdCard;

    private String realName;

    /**
     * Bmob error code the sign-up callback checks to decide that the account exists and a login
     * should follow instead.
     */
    private static final int ERROR_CODE_EXISTS = 202;

    /**
     * Rejects a null or empty name before anything else, since the encryption key is derived from
     * the username.
     */
    public Wuster(String username) {
        if (TextUtils.isEmpty(username))
            throw new IllegalStateException("Username is Required.");
        super.setUsername(username);
    }

    /**
     * Overridden to ignore changes, so the username set by the constructor, and with it the
     * encryption key, cannot change afterward.
     */
    @Deprecated
    @Override
    public void setUsername(String username) {
        //Do nothing.
    }

    /**
     * Derived again on every call rather than cached. Values encrypted under one username decrypt
     * only under that same username.
     */
    private String getEncryptKey() {
        return Md5Util.md5(getUsername());
    }

    public String encrypt(String source) {
        return AesCrypto.encrypt(getEncryptKey(), source);
    }

    public String decrypt(String source) {
        return AesCrypto.decrypt(getEncryptKey(), source);
    }

    @Override
    public void setPassword(String password) {
        // Hashes before handing the value to the base class, so sign-up and login send the MD5 of
        // the plain password. Passing an already hashed value would hash it twice.
        super.setPassword(Md5Util.md5(password));
    }

    public void setPwdEdu(String pwdEdu) {
        this.pwdEdu = encrypt(pwdEdu);
    }

    public String getPwdEdu() {
        return decrypt(pwdEdu);
    }

    public String getPwdLib() {
        return decrypt(pwdLib);
    }

    public void setPwdLib(String pwdLib) {
        this.pwdLib = encrypt(pwdLib);
    }

    public String getPwdCard() {
        return decrypt(pwdCard);
    }

    public void setPwdCard(String pwdCard) {
        this.pwdCard = encrypt(pwdCard);
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * 先注册；若用户名已存在，则改为登录。
     */
    public final void signOrLogin(final SaveListener<Wuster> listener) {
        signUp(new SaveListener<Wuster>() {
            @Override
            public void done(Wuster wuster, BmobException e) {
                Logger.log("111");
                // Only the exists error leads to a login attempt. Success and every other error go
                // straight to the listener.
                if (e != null && ERROR_CODE_EXISTS == e.getErrorCode()) {
                    Logger.log("112");
                    // The inner parameters shadow the outer ones, so the listener receives the
                    // login result rather than the sign-up error.
                    login(new SaveListener<Wuster>() {
                        @Override
                        public void done(Wuster wuster, BmobException e) {
                            Logger.log("113");
                            if (listener != null) {
                                Logger.log("114");
                                listener.done(wuster, e);
                            }
                        }
                    });
                } else {
                    Logger.log("115");
                    if (listener != null) {
                        Logger.log("116");
                        listener.done(wuster, e);
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        return "Wuster{" +
                "Username=" + getUsername() +
                ",RealName=" + realName +
                ",CreatedAt=" + getCreatedAt() +
                ",}";
    }

    /**
     * The copy carries only the username and object id. Every other field, including the encrypted
     * passwords, stays unset.
     */
    public Wuster cloneWithId() {
        final Wuster clone = new Wuster(getUsername());
        clone.setObjectId(getObjectId());
        return clone;
    }

    public static Wuster getCurrentUser() {
        // Returns Bmob's current logged-in user, typed as Wuster.
        return BmobUser.getCurrentUser(Wuster.class);
    }
}

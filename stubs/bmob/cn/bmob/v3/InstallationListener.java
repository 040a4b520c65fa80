// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;

public interface InstallationListener<T> {
    void done(T installation, BmobException e);
}

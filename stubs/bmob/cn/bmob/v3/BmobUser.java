// Stand-in for the account service SDK (not served by any registry here): only the members the app calls.
package cn.bmob.v3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

/**
 * Users are kept in this process: sign-up stores one (an existing user name fails with 202),
 * log-in checks the stored password (101 when it or the user name is wrong), and either makes the
 * user the current one.
 */
public class BmobUser extends BmobObject {
    private static final Map<String, BmobUser> USERS = new HashMap<>();
    private static BmobUser currentUser;

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @SuppressWarnings("unchecked")
    public final <T> void signUp(SaveListener<T> listener) {
        BmobException error = null;
        synchronized (USERS) {
            if (USERS.containsKey(username)) {
                error = new BmobException(202, "username '" + username + "' already taken.");
            } else {
                setObjectId(UUID.randomUUID().toString().substring(0, 10));
                setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                USERS.put(username, this);
                currentUser = this;
            }
        }
        // The listener is called before signUp returns, on the caller's thread, with no server
        // involved, while the real SDK answers from its server later.
        listener.done(error == null ? (T) this : null, error);
    }

    @SuppressWarnings("unchecked")
    public final <T> void login(SaveListener<T> listener) {
        BmobException error = null;
        synchronized (USERS) {
            BmobUser stored = USERS.get(username);
            if (stored == null || stored.password == null || !stored.password.equals(password)) {
                error = new BmobException(101, "username or password incorrect.");
            } else {
                setObjectId(stored.getObjectId());
                setCreatedAt(stored.getCreatedAt());
                currentUser = this;
            }
        }
        listener.done(error == null ? (T) this : null, error);
    }

    public static <T> T getCurrentUser(Class<T> userClass) {
        return userClass.isInstance(currentUser) ? userClass.cast(currentUser) : null;
    }
}

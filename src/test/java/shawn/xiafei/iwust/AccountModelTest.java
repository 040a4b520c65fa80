package shawn.xiafei.iwust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shawn.xiafei.core.crypto.AesCrypto;
import shawn.xiafei.core.crypto.Md5Util;
import shawn.xiafei.core.log.UnicodeUtil;
import shawn.xiafei.iwust.main.model.Wuster;

/** The account model, and the crypto and text rules the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class AccountModelTest {

    /** Runs signOrLogin, whose listener this stand-in calls at once. */
    private static Object[] signOrLogin(Wuster wuster) {
        Object[] outcome = new Object[2];
        wuster.signOrLogin(new SaveListener<Wuster>() {
            @Override
            public void done(Wuster result, BmobException e) {
                outcome[0] = result;
                outcome[1] = e;
            }
        });
        return outcome;
    }

    @Test
    public void signOrLoginSignsUpThenLogsInAndRefusesAWrongPassword() {
        Wuster first = new Wuster("wuster-" + System.nanoTime());
        first.setPassword("secret");
        Object[] signedUp = signOrLogin(first);
        assertNull(signedUp[1]);
        assertSame(first, Wuster.getCurrentUser());

        Wuster again = new Wuster(first.getUsername());
        again.setPassword("secret");
        Object[] loggedIn = signOrLogin(again);
        assertNull(loggedIn[1]);
        assertSame(again, Wuster.getCurrentUser());
        assertEquals(first.getObjectId(), again.getObjectId());

        Wuster wrong = new Wuster(first.getUsername());
        wrong.setPassword("guess");
        Object[] refused = signOrLogin(wrong);
        assertEquals(101, ((BmobException) refused[1]).getErrorCode());
        assertSame(again, Wuster.getCurrentUser());
    }

    @Test
    public void passwordsAreStoredEncryptedWithTheUsersKey() {
        Wuster wuster = new Wuster("201713137001");
        wuster.setPwdEdu("edu-pass");
        wuster.setPwdLib("lib-pass");
        wuster.setPwdCard("card-pass");
        assertEquals("edu-pass", wuster.getPwdEdu());
        assertEquals("lib-pass", wuster.getPwdLib());
        assertEquals("card-pass", wuster.getPwdCard());

        String stored = wuster.encrypt("edu-pass");
        assertNotEquals("edu-pass", stored);
        assertNotEquals("edu-pass", new Wuster("someone-else").decrypt(stored));
    }

    @Test
    public void aesRoundTripsOnlyWithTheSameKey() {
        String encrypted = AesCrypto.encrypt("USERNAME", "201713137001");
        assertEquals("201713137001", AesCrypto.decrypt("USERNAME", encrypted));
        assertNotEquals("201713137001", AesCrypto.decrypt("PASSWORD", encrypted));
        assertNull(AesCrypto.decrypt("USERNAME", null));
    }

    @Test
    public void md5AndUnicodeDecoding() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("武汉abc\"", UnicodeUtil.decode("\\u6b66\\u6c49abc\\u0022"));
    }
}

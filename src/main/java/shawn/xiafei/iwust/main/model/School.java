/*
 * Serializable school entry pairing a display name with the base URL of its academic system.
 */
package shawn.xiafei.iwust.main.model;

import java.io.Serializable;

public class School implements Serializable {

    public String name;

    public String baseUrl;
    //eg. http://jwxt.wust.edu.cn/whkjdx

    public boolean contains(String searchNeedle) {
        // Containment is checked both ways: name "ABC" matches needle "AB" and also needle "ABCD".
        return name.contains(searchNeedle)
                || searchNeedle.contains(name)
                || baseUrl.contains(searchNeedle)
                || searchNeedle.contains(baseUrl);
        //相当于 str.contains(needle) or needle.contains(str)
    }
}

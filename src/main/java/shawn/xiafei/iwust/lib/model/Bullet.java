/*
 * A Serializable entry whose title and date BulletAdapter displays.
 */
package shawn.xiafei.iwust.lib.model;

import java.io.Serializable;

public class Bullet implements Serializable {
    public String date;
    public String title;
    public String id;
    public String href;
}

/*
 * One named, coded entry with an integer count, as listed in Facet.
 */
package shawn.xiafei.iwust.lib.model;

public class Info {
    public String name;
    public String code;
    public int count;
}

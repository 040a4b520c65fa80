/*
 * One record whose fields ExceedAdapter shows; unlike Book, it is not Serializable.
 */
package shawn.xiafei.iwust.lib.model;

public class Exceed {
    public String reader;
    public String unit;
    public String book;
    public String barcode;
    public String date;
}

/*
 * One catalogue record as public, Serializable fields; BookListAdapter shows num, title, author
 * and callNo, while BookAdapter shows callNo, barcode, location and state.
 */
package shawn.xiafei.iwust.lib.model;

import java.io.Serializable;

public class Book implements Serializable {

    public int num;
    public String marcRecNo;
    public String callNo;
    public String title;
    public String author;
    public String pubYear;
    public String barcode;
    public String location;
    public String state;

    public String category;
    public String docTypeName;
    public String isbn;

    public String publisher;
}

/*
 * A page of Book results, with total, cost and an error flag and message.
 */
package shawn.xiafei.iwust.lib.model;

import java.util.List;

public class SearchResult {
    public int total;
    public List<Book> content;
    public float cost;
    public boolean err = false;
    public String errMsg;
}

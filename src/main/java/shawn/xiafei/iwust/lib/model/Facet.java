/*
 * A labelled group whose package-private facetList holds Info entries.
 */
package shawn.xiafei.iwust.lib.model;

import java.util.List;

public class Facet {
    public String label;
    public String id;
    List<Info> facetList;
}

/*
 * Builds the same search body as SearchParams with plain classes instead of JSON trees:
 * searchWords holds one FieldList with one Field, setFieldValue edits that Field, and toJson emits
 * the object through JsonUtil.
 */
package shawn.xiafei.iwust.lib.model;

import java.util.ArrayList;
import java.util.List;

import shawn.xiafei.core.log.JsonUtil;

public class SearchParams1 {
    private String sortField = "relevance";
    private String sortType = "desc";
    private int pageSize = 20;
    private int pageCount = 1;
    private String locale = "zh_CN";
    private boolean first = true;
    private List<FieldList> searchWords = new ArrayList<>(1);
    /**
     * The same Field instance as the one inside searchWords, so setFieldValue changes what toJson
     * emits for the search word.
     */
    private transient Field field = new Field();
    private List filters;
    private List limiter;

    public SearchParams1() {
        FieldList fieldList = new FieldList();
        fieldList.fieldList.add(field);
        searchWords.add(fieldList);

        filters = new ArrayList();
        limiter = new ArrayList();
    }

    public void setFieldValue(String fieldValue) {
        field.fieldValue = fieldValue;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }

    /**
     * FieldList and Field are inner, non-static classes, so each instance holds a reference to its
     * enclosing SearchParams1.
     */
    class FieldList {
        List<Field> fieldList = new ArrayList<>(1);
    }

    class Field {
        public String fieldCode = "";
        public String fieldValue = "";
        public String $$hashKey = "01Z";
    }
}

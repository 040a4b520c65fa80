/*
 * Builds the JSON body for a book search: the constructor nests one field item inside searchWords,
 * the setters change paging and that item's fieldValue, and toJson serializes the object through
 * JsonUtil. Sort, locale and first keep their initial values, since no setter touches them.
 */
package shawn.xiafei.iwust.lib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;

import shawn.xiafei.core.log.JsonUtil;

public class SearchParams implements Serializable {
    private String sortField = "relevance";
    private String sortType = "desc";
    private int pageSize = 20;
    private int pageCount = 1;
    private String locale = "zh_CN";
    private boolean first = true;
    private JsonArray searchWords;
    private JsonArray filters;
    private JsonArray limiter;
    /**
     * The same object that sits inside searchWords, kept so setFieldValue can reach it; transient
     * leaves it out of Java serialization as a separate field.
     */
    private transient JsonObject fieldListItem = new JsonObject();

    public SearchParams() {
        fieldListItem.addProperty("fieldCode", "");
        fieldListItem.addProperty("fieldValue", "");
        fieldListItem.addProperty("$$hashKey", "01Z");

        JsonArray fieldArray = new JsonArray();
        fieldArray.add(fieldListItem);

        JsonObject searchWord = new JsonObject();
        searchWord.add("fieldList", fieldArray);

        searchWords = new JsonArray();
        searchWords.add(searchWord);

        filters = new JsonArray();
        limiter = new JsonArray();
    }

    public void setFieldValue(String fieldValue) {
        // addProperty replaces the existing "fieldValue" key, so only the last value set is sent.
        fieldListItem.addProperty("fieldValue", fieldValue);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String toJson() {
        return JsonUtil.toJson(this);
    }
}

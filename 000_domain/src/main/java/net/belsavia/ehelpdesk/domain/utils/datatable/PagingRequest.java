/*
 * Mutable holder for a paged table request: three int values, a list of Order entries and one
 * Search. It is filled only through the no-arg constructor and the setters, and nothing here
 * checks the values.
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

import java.util.ArrayList;
import java.util.List;

public class PagingRequest {

    private int start;

    private int length;

    private int draw;

    /**
     * Starts as an empty list, so getOrder is non-null until setOrder is given null. The list
     * itself is returned, so callers can add to it directly.
     */
    private List<Order> order = new ArrayList<>();

    /**
     * Likewise starts as an empty Search rather than null.
     */
    private Search search = new Search();

    public PagingRequest() {
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }

    public List<Order> getOrder() {
        return order;
    }

    public void setOrder(List<Order> order) {
        this.order = order;
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }
}

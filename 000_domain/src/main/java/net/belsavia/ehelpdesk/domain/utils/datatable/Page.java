/*
 * One page of rows, sent along with two record counts and a draw number.
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

import java.util.List;

public class Page<T> {

    private List<T> data;

    private int recordsFiltered;

    private int recordsTotal;

    private int draw;

    /**
     * Stores the given list as is; the counts and draw stay 0 until their setters are called.
     */
    public Page(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public int getRecordsFiltered() {
        return recordsFiltered;
    }

    public void setRecordsFiltered(int recordsFiltered) {
        this.recordsFiltered = recordsFiltered;
    }

    public int getRecordsTotal() {
        return recordsTotal;
    }

    public void setRecordsTotal(int recordsTotal) {
        this.recordsTotal = recordsTotal;
    }

    public int getDraw() {
        return draw;
    }

    public void setDraw(int draw) {
        this.draw = draw;
    }
}

/*
 * One sort instruction: a column index and a direction, both boxed and null until set.
 */
package net.belsavia.ehelpdesk.domain.utils.datatable;

public class Order {

    private Integer column;

    private Direction dir;

    public Order() {
    }

    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public Direction getDir() {
        return dir;
    }

    public void setDir(Direction dir) {
        this.dir = dir;
    }
}

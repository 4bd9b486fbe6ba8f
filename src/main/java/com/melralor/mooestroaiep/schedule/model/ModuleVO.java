/*
 * Serializable pair: cellId, matched against each class's moduleId when the grid is filled, and
 * the name shown in the first cell of the row.
 */
package com.melralor.mooestroaiep.schedule.model;

import java.io.Serializable;

public class ModuleVO implements Serializable {

    private static final long serialVersionUID = 2297796508285859701L;

    private String cellId;
    private String name;

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

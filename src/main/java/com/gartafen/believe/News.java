/*
 * Plain record of three text fields, all null until set; adapters show itemDetail1, and a
 * non-empty itemDetail13 makes the form adapter treat a row as picker-filled.
 */
package com.gartafen.believe;

public class News {
    private String itemDetail1, itemDetail2, itemDetail13;

    public String getItemDetail1() {
        return itemDetail1;
    }

    public void setItemDetail1(String itemDetail1) {
        this.itemDetail1 = itemDetail1;
    }

    public void setItemDetail2(String itemDetail2) {
        this.itemDetail2 = itemDetail2;
    }

    public String getItemDetail13() {
        return itemDetail13;
    }

    public void setItemDetail13(String itemDetail13) {
        this.itemDetail13 = itemDetail13;
    }
}

/*
 * Serializable name-id-type triple built through its three-argument constructor. Unlike the other
 * beans it has no no-argument constructor, so a mapper that needs one cannot create it.
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

public class IntensionType implements Serializable {
    private String name;
    private int id;
    private int type;

    /**
     * The arguments go name, id, type. Swapping id and type still compiles, since both are int.
     */
    public IntensionType(String name, int id, int type) {
        this.name = name;
        this.id = id;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

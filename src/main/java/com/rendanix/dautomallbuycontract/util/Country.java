/*
 * Plain bean holding a code and a name; getCapital and setCapital read and write the code field.
 */
package com.rendanix.dautomallbuycontract.util;

public class Country {
    String code;
    String name;
    public String getCapital() {
        return code;
    }
    public void setCapital(String capital) {
        this.code = capital;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds up to three credit name strings. Each is set and read on its own through plain accessors,
 * and toString renders all three as one comma-separated line.
 */
package com.weltavan.ResellContract;

public class CreditTypes {

    private String creditName;
    private String creditName2;
    private String creditName3;

    public void setCreditName(String creditName) {
        this.creditName = creditName;
    }

    public String getCreditName() {
        return creditName;
    }

    public void setCreditName2(String creditName2) {
        this.creditName2 = creditName2;
    }

    public void setCreditName3(String creditName3) {
        this.creditName3 = creditName3;
    }

    @Override
    public String toString() {

        String[] values={creditName,creditName2,creditName3};

        // The output always has three fields and two commas. A field that was never set prints as
        // null, so setting only creditName to "A" gives A,null,null.
        return creditName+","+creditName2+","+creditName3;
    }

    public String getCreditName2() {
        return creditName2;
    }

    public String getCreditName3() {
        return creditName3;
    }
}

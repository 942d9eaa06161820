// Stand-in for the barcode scanner's IntentResult.
package com.a.a.e.a;

public class b {
    private final String contents;

    b(String contents) {
        this.contents = contents;
    }

    /** The scanned text, null when nothing was scanned. */
    public String a() {
        return contents;
    }
}

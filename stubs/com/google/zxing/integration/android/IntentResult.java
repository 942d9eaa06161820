// Stand-in for the barcode scanner's IntentResult.
package com.google.zxing.integration.android;

public class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /** The scanned text, null when nothing was scanned. */
    public String getContents() {
        return contents;
    }
}

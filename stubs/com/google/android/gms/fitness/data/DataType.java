// Stand-in for Google Fit's com.google.android.gms.fitness.data.DataType (play-services-fitness is
// not served here). A data type names its OAuth scopes for read and write access.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType(
            "https://www.googleapis.com/auth/fitness.activity.read",
            "https://www.googleapis.com/auth/fitness.activity.write");

    private final String readScope;
    private final String writeScope;

    private DataType(String readScope, String writeScope) {
        this.readScope = readScope;
        this.writeScope = writeScope;
    }

    /** The OAuth scope that grants the access; write is true for write access. */
    public String getScope(boolean write) {
        return write ? writeScope : readScope;
    }
}

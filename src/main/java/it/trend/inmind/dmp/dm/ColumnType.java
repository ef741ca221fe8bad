/*
 * Column formats read from the "formato" element. The first six suit both database and file
 * output; the rest, built with (false, true), are accepted only for file output.
 */
package it.trend.inmind.dmp.dm;

public enum ColumnType {
    ID,
    TX,
    DT,
    NM,
    BL,
    DC,
    TXS(false, true),
    TXD(false, true),
    CMP(false, true),
    CM3(false, true),
    ZND(false, true),
    ZDX(false, true),
    VDX(false, true),
    DSP(false, true);
    
    private boolean db;

    public boolean isDbColumnType() {
        return db;
    }

    public boolean isFileColumnType() {
        return file;
    }
    private boolean file;

    ColumnType(boolean db, boolean file) {
        this.db = db;
        this.file = file;
    }
    
    ColumnType() {
        this.db = true;
        this.file = true;
    }
    
}

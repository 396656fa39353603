/*
 * Holds the fields of the package's version.json; NesPkgTask parses timestamp as a long.
 */
package com.melsavio.nes.bean;

public class VersionInfo {
    public String timestamp;
    public String time;
}

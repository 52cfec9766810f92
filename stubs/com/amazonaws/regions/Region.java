/*
 * Stand-in for the AWS SDK's Region: one per region name.
 */
package com.amazonaws.regions;

public final class Region {
    final Regions name;

    private Region(final Regions name) {
        this.name = name;
    }

    public static Region getRegion(final Regions name) {
        return new Region(name);
    }
}

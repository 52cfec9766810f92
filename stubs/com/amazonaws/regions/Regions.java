/*
 * Stand-in for the AWS SDK's region names.
 */
package com.amazonaws.regions;

/**
 * The SDK lists many more regions.
 */
public enum Regions {
    US_EAST_1,
    US_WEST_2
}

/*
 * Stand-in for the ad service's placements: the ad service is not rebuilt here (see README).
 */
package com.ixlerel.dev930234.app1016005.ads;

public enum AdPlacements {
    CONTENT
}

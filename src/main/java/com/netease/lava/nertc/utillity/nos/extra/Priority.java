/*
 * Integer priority levels from -2, lowest, to 2, highest, with normal, 0, as default.
 */
package com.netease.lava.nertc.utillity.nos.extra;

public interface Priority {

    int PRIORITY_LOWEST = -2;

    int PRIORITY_LOWER = -1;

    int PRIORITY_NORMAL = 0;

    int PRIORITY_HIGHER = 1;

    int PRIORITY_HIGHEST = 2;


    int DEFAULT_PRIORITY = PRIORITY_NORMAL;


}

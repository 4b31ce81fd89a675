package com.ixlerel.dev930234.app1016005;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Finds the screen above an activity among the names its getParentClassNamesArray() gives.
 */
public class ParentNavigator {

    public boolean isReachable(AndromoActivity activity, String navigationStyle) {
        return findParent(activity) != null;
    }

    /**
     * Returns the first parent name that is another activity declared in this app, or null.
     */
    static String findParent(AndromoActivity activity) {
        for (String className : activity.getParentClassNamesArray()) {
            if (className.equals(activity.getClass().getName())) {
                continue;
            }
            try {
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, className), 0);
                return className;
            } catch (PackageManager.NameNotFoundException e) {
                // Not declared here: try the next name.
            }
        }
        return null;
    }
}

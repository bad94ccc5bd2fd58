package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions (not served by any registry): the answer to a permission request.
 */
public interface OnPermission {

    /** granted: the permissions held; isAll: every requested one is held. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: at least one was denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}

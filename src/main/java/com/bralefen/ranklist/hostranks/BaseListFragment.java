/*
 * Requires each concrete list fragment to implement a refresh for a given type.
 */
package com.bralefen.ranklist.hostranks;

import com.bralefen.base.BaseFragment;

public abstract class BaseListFragment extends BaseFragment {

    public abstract void refreshList(String type, boolean needUpdateList);

}

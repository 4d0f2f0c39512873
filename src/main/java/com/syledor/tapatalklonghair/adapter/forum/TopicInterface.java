package com.syledor.tapatalklonghair.adapter.forum;

/**
 * A screen that stacks forum adapters: setTabAdapter pushes the current one for Back and shows the
 * given one.
 */
public interface TopicInterface {
	public void setTabAdapter(ForumRootAdapter adapter);
}

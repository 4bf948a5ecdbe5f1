// Stand-in for the pull-to-refresh library's labels: the texts shown while pulling, once the
// pull is far enough to let go, while refreshing, and the last-updated line under them.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);
}

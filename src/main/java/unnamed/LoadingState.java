/*
 * Names the stages a refresh header or a load-more footer goes through.
 */
package unnamed;

/** The states of a pull-to-refresh header or of a list's "load more" footer. */
public interface LoadingState {
	enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
	}
}

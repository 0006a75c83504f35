package unnamed;

/** The loading states under the name the refresh header uses. */
public interface PullToRefreshBase extends LoadingState {
}

package callback;

/**
 * Calls that views make on the screens that host them.
 */
public interface RemoteCallbacks {
    /**
     * Calls from the floating button into RemoteActivity.
     */
    interface RemoteActivityCallback {
        /** Shows the control panel popup. */
        void showControlPanel();

        /** Shows the menu popup. */
        void showMenu();
    }
}

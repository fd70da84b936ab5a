package event;

/**
 * What the remote screen's view model tells the screen: a prompt to show in a dialog, a toast, or
 * nothing to do.
 */
public class RemoteEvent {
    /**
     * Public and not final, so it can still be changed after the event is set.
     */
    public String message;

    public RemoteEvent(String message) {
        this.message = message;
    }

    public static class Prompt extends RemoteEvent {
        public Prompt(String message) {
            super(message);
        }
    }

    public static class ToastMessage extends RemoteEvent {
        public ToastMessage(String message) {
            super(message);
        }
    }

    public static class Idle extends RemoteEvent {
        public Idle() {
            // Idle carries a null message, so check the event type before reading message.
            super(null);
        }
    }
}

// Stand-in for the Minecraft server's (Paper) API, written for this project: something that
// happened on the server, handed to listeners.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }

    /** Public through Cancellable, which the events that can be stopped implement. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

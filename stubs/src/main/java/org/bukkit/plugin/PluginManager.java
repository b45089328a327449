// Stand-in for the Minecraft server's (Paper) API, written for this project: registers listeners
// and hands each event to their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, settings));
        }
        // A stable sort: within one priority, handlers run in the order they were registered.
        handlers.sort(Comparator.comparing(handler -> handler.settings().priority()));
    }

    /** Only PlaceholderAPI, which this stand-in server provides, and loaded plug-ins are enabled. */
    public boolean isPluginEnabled(String name) {
        return "PlaceholderAPI".equals(name) || Bukkit.getServer().getPlugin() != null && Bukkit.getServer().getPlugin().getName().equals(name);
    }

    /**
     * Each event class has its own handlers, as on a real server: a handler of PlayerTeleportEvent
     * is not called for a PlayerPortalEvent. A cancelled event skips handlers that ignore
     * cancelled events.
     */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.method().getParameterTypes()[0] != event.getClass()) continue;
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getEventName() + " to " + handler.method(), e.getCause() == null ? e : e.getCause());
            }
        }
        if (event instanceof Cancellable cancellable && cancellable.isCancelled()) Bukkit.getServer().print("cancelled: " + event.getEventName());
    }
}

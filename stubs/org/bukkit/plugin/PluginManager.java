// Stand-in for the Bukkit server API, not a server: hands events to the listeners that were registered.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** Calls each @EventHandler method that takes this kind of event. */
	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (method.isAnnotationPresent(EventHandler.class) && types.length == 1 && types[0].isInstance(event)) {
					// A handler's exception reaches the caller here, while Bukkit logs it instead.
					method.invoke(listener, event);
				}
			}
		}
	}
}

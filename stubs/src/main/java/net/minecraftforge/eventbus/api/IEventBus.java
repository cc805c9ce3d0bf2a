// Stand-in for Forge's event bus interface: addListener takes a typed consumer, post delivers an
// event to every listener whose event type it is an instance of.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    boolean post(Event event);
}

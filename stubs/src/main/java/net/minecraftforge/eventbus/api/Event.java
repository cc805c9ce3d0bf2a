// Stand-in for Forge's event base class (net.minecraftforge.eventbus.api.Event): the stand-in
// client's buses deliver any subclass to the listeners registered for its type.
package net.minecraftforge.eventbus.api;

public class Event {
}

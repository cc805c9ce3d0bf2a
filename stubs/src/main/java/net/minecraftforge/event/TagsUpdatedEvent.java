// Stand-in for Forge's TagsUpdatedEvent: posted when a world's tags are synced.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}

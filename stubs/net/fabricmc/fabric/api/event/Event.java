// Stand-in for the Fabric loader and API, which no registry serves here: only what this mod and the console host use.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * A hook that listeners register to; the game calls invoker(), which asks the listeners in the
 * order they registered.
 *
 * @param <T> the listener type
 */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** @param combiner builds the invoker over the live list of listeners */
    public Event(Function<List<T>, T> combiner) {
        this.invoker = combiner.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}

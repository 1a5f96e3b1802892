package app.reactive;

public interface PollableQueue<U> extends SimpleQueue<U> {
    @Override
    U poll();
}

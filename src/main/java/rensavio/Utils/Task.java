package rensavio.Utils;

/**
 * Work that reports its result once done: an Exception on failure, anything else on success.
 */
public class Task {

    public interface Callback { void taskCallback(Object result); }
}
